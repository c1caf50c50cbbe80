package com.selrerio.client.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrerio.Node;
import com.selrerio.ReleaseMode;
import com.selrerio.client.conf.ClientConfig;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class RegClientInfoTest extends ReleaseMode {

    /** stubs/docker is first on PATH. */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void nodeInitRunsInitShReportsStatesAndTouchesInitOk() throws Exception {
        String init = "mkdir -p /data/docker/nginx/ssl /data/docker/nginx/conf /data/docker/nginx/logs\n";
        HttpServer http = Node.serve("/download/init.sh", init.getBytes(StandardCharsets.UTF_8));
        ClientConfig.inst().setConfig("download.url", "http://localhost:" + http.getAddress().getPort() + "/");
        ClientConfig.inst().setConfig("download.path", "download/");
        Path nginx = Paths.get("/data/docker/nginx");
        Path made = Node.outermostNew(nginx);
        Path initSh = Paths.get("init.sh");
        Path initOk = Paths.get("/data/baixun_ext/init_ok");
        try {
            assertTrue(RegClientInfo.inst().initNode());
            assertEquals("1", Node.reply(100, 5).getString("msg"));
            assertEquals("2", Node.reply(100, 5).getString("msg"));
            assertEquals(init, Files.readString(initSh));
            assertTrue(Files.exists(initOk));
        } finally {
            http.stop(0);
            Node.delete(initSh, initOk, made);
        }
    }
}
