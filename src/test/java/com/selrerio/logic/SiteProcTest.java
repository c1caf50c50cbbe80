package com.selrerio.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selrerio.Node;
import com.selrerio.ReleaseMode;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class SiteProcTest extends ReleaseMode {

    @Test
    void deleteSiteRunsTheDeleteScriptWithTheMessage() throws Exception {
        Path script = Paths.get("/data/baixun_ext/script/my_shell/w_del_site_info.sh");
        Path made = Node.outermostNew(script);
        Path out = script.resolveSibling("deleted.txt");
        try {
            Files.createDirectories(script.getParent());
            Files.writeString(script, "echo \"$1\" > " + out + "\n");
            Node.send(100103, Map.of("sId", 42));
            assertTrue(Node.await(() -> Files.exists(out), 20));
            assertEquals("{\"sId\":42}\n", Files.readString(out));
        } finally {
            Node.delete(made, out, script);
        }
    }

    @Test
    void deployScriptsGetTheMessageAsOneArgument() throws Exception {
        Path script = Paths.get("/data/baixun_ext/script/my_shell/w_create_site.sh");
        Path made = Node.outermostNew(script);
        Path out = script.resolveSibling("created.txt");
        try {
            Files.createDirectories(script.getParent());
            Files.writeString(script, "echo \"$1\" >> " + out + "\n");
            Map<String, Object> msg = Map.of("sId", 3, "nId", 4, "userId", 5, "uuid", "u", "dId", "d", "name", "Bob's shop");
            Node.send(100102, msg);
            Node.send(100201, msg);
            assertNotNull(Node.reply(110, 20));
            List<String> lines = Files.readAllLines(out);
            assertEquals(2, lines.size());
            for (String line : lines) {
                assertEquals("Bob's shop", JSON.parseObject(line).getString("name"));
            }
        } finally {
            Node.delete(made, out, script);
        }
    }

    @Test
    void clearCacheRemovesTheDomainsCacheFolders() throws Exception {
        Path site = Paths.get("/data/docker/nginx/conf/conf.d/cache-test.example");
        Path made = Node.outermostNew(site);
        try {
            Files.createDirectories(site.resolve("cache/a"));
            Files.writeString(site.resolve("site.conf"), "server {}\n");
            Node.send(100106, Map.of("domain", ""));
            Node.send(100106, Map.of("domain", "cache-test.example"));
            assertTrue(Node.await(() -> !Files.exists(site.resolve("cache")), 20));
            assertTrue(Files.exists(site.resolve("site.conf")));
        } finally {
            Node.delete(made, site);
        }
    }

    @Test
    void updateVersionChecksMd5AndCopiesTheListedFiles() throws Exception {
        Path update = Paths.get(Node.conf("update.path"));
        Path dest = Files.createTempDirectory("update-dest");
        Path version = Paths.get("/data/baixun_ext/update_ver.txt");
        boolean hadVersion = Files.exists(version);
        String ver = "9.9.9";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(ver + "/" + Node.conf("update.filename")));
            zip.write((dest + "|new.conf|2|0\n" + dest + "|new.conf,run.sh|4|0\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(ver + "/" + Node.conf("update.folder") + "/new.conf"));
            zip.write("listen 80;\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(ver + "/" + Node.conf("update.folder") + "/run.sh"));
            zip.write(("touch " + dest.resolve("ran") + "\n").getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = bytes.toByteArray();
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        HttpServer http = Node.serve("/" + ver + ".zip", body);
        String url = "http://localhost:" + http.getAddress().getPort() + "/" + ver + ".zip";
        Node.delete(update);
        try {
            Node.send(100113, Map.of("fileUrl", url, "md5Code", "0", "versionNum", ver));
            assertEquals("0", JSON.parseObject(Node.reply(113, 30).getString("msg")).getString("ResultStatus"));
            assertFalse(Files.exists(dest.resolve("new.conf")));

            Node.send(100113, Map.of("fileUrl", url, "md5Code", md5, "versionNum", ver));
            JSONObject re = JSON.parseObject(Node.reply(113, 30).getString("msg"));
            assertEquals("1", re.getString("ResultStatus"));
            assertEquals("listen 80;\n", Files.readString(dest.resolve("new.conf")));
            assertEquals(ver, Files.readString(version).trim());
            assertTrue(Node.await(() -> Files.exists(dest.resolve("ran")), 10));
        } finally {
            http.stop(0);
            Node.delete(update, dest, Paths.get(ver + ".zip"));
            if (!hadVersion) {
                Node.delete(version);
            }
        }
    }
}
