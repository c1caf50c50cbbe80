package com.selrerio.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selrerio.Node;
import com.selrerio.ReleaseMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** ssl.sh and its nohup/ folder live in the working directory. */
class ApplyCertTest extends ReleaseMode {
    static final String DOMAIN = "cert-test.example";

    static JSONObject apply(String certId) throws Exception {
        Node.send(100114, Map.of("certId", certId, "cname", "site", "realmNames", DOMAIN + " www." + DOMAIN, "isRenew", 0));
        return JSON.parseObject(Node.reply(114, 30).getString("msg"));
    }

    @Test
    void certificateAndKeyAreSentAfterSslShRan() throws Exception {
        Path ssl = Paths.get("ssl.sh");
        Path nohup = Paths.get("/data/baixun_ext/nohup").resolve(DOMAIN);
        Path live = Paths.get("/etc/letsencrypt/live").resolve(DOMAIN);
        Path madeNohup = Node.outermostNew(nohup);
        Path madeLive = Node.outermostNew(live);
        try {
            Files.writeString(ssl, "exit 0\n");
            Files.createDirectories(nohup.getParent());
            Files.writeString(nohup, "init success\n");
            Files.createDirectories(live);
            Files.writeString(live.resolve("fullchain.pem"), "CERTIFICATE\n");
            Files.writeString(live.resolve("privkey.pem"), "PRIVATE KEY\n");

            JSONObject re = apply("cert-1");
            assertEquals("cert-1", re.getString("certId"));
            assertEquals(0, re.getIntValue("state"));
            assertEquals("CERTIFICATE\n", re.getString("fullchain"));
            assertEquals("PRIVATE KEY\n", re.getString("privkey"));
        } finally {
            Node.delete(ssl, madeNohup, nohup, madeLive, live);
        }
    }

    @Test
    void withoutSslShTheReplySaysSo() throws Exception {
        Path madeNohup = Node.outermostNew(Paths.get("nohup/x"));
        try {
            JSONObject re = apply("cert-2");
            assertEquals(1, re.getIntValue("state"));
            assertEquals("申请证书文件没找到，请与管理员沟通", re.getString("errMsg"));
        } finally {
            Node.delete(madeNohup);
        }
    }
}
