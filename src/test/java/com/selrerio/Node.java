package com.selrerio;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.selrerio.client.conf.ClientConfig;
import com.selrerio.config.DebugConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The client started once in this JVM as ClientMain starts it, and the central server's side of RabbitMQ.
 */
public class Node {
    public static Channel server;

    public static synchronized void start() throws Exception {
        if (server == null) {
            ClientMain.main(new String[]{"1"});
            server = new ConnectionFactory().newConnection().createChannel();
            server.queuePurge(conf("rabbitmq.queue_name"));
        }
    }

    public static String conf(String key) {
        return ClientConfig.inst().getConfig(key);
    }

    /** Sends a command as the central server does. */
    public static void send(int code, Object msg) throws IOException {
        JSONObject body = new JSONObject();
        body.put("msgHeadInfo", Collections.singletonMap("code", code));
        body.put("msg", msg);
        sendContent(body.toJSONString());
    }

    public static void sendContent(String content) throws IOException {
        String envelope = new JSONObject(Collections.singletonMap("content", content)).toJSONString();
        server.basicPublish(conf("rabbitmq.exchange_name"), "route_" + conf("ip.txt").trim(), null,
                envelope.getBytes(StandardCharsets.UTF_8));
    }

    /** The next reply with this code (others are passed over), or null after the given seconds. */
    public static JSONObject reply(int code, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            GetResponse response = server.basicGet(conf("rabbitmq.queue_name"), true);
            if (response == null) {
                Thread.sleep(100);
                continue;
            }
            String content = JSON.parseObject(new String(response.getBody(), StandardCharsets.UTF_8)).getString("content");
            JSONObject body = JSON.parseObject(content);
            if (body.getJSONObject("msgHeadInfo").getIntValue("code") == code) {
                return body;
            }
        }
        return null;
    }

    /** Release mode as a release build has it; the code has no other switch than DebugConfig.isDebug. */
    public static void release(boolean release) throws Exception {
        Field isDebug = DebugConfig.class.getDeclaredField("isDebug");
        isDebug.setAccessible(true);
        isDebug.setBoolean(null, !release);
    }

    public static boolean await(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }

    /** Serves body at path on this machine; the URL is "http://localhost:" + port. */
    public static HttpServer serve(String path, byte[] body) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http;
    }

    /** The outermost folder of path that does not exist yet: what a test makes there, and removes at its end. */
    public static Path outermostNew(Path path) {
        Path p = path.toAbsolutePath();
        while (!Files.exists(p.getParent())) {
            p = p.getParent();
        }
        return p;
    }

    public static void delete(Path... paths) throws IOException {
        for (Path path : paths) {
            if (Files.exists(path)) {
                try (Stream<Path> tree = Files.walk(path)) {
                    for (Path p : (Iterable<Path>) tree.sorted(Comparator.reverseOrder())::iterator) {
                        Files.delete(p);
                    }
                }
            }
        }
    }
}
