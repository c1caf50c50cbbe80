package com.selrerio.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.selrerio.Node;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MessageHandleTest {

    @BeforeAll
    static void start() throws Exception {
        Node.start();
    }

    static JSONObject site(String uuid) {
        return JSONObject.parseObject("{\"sId\":3,\"nId\":4,\"userId\":5,\"dId\":\"d-9\",\"uuid\":\"" + uuid + "\"}");
    }

    @Test
    void deployUpstreamIsAnsweredWith102() throws Exception {
        Node.send(100102, site("upstream-1"));
        JSONObject re = Node.reply(102, 20).getJSONObject("msg");
        assertEquals(3, re.getIntValue("sId"));
        assertEquals(4, re.getIntValue("nId"));
        assertEquals("upstream-1", re.getString("uuid"));
        assertEquals(5L, re.getLongValue("userId"));
        assertEquals(0, re.getIntValue("retValue"));
    }

    @Test
    void addDomainIsAnsweredWith110() throws Exception {
        Node.send(100201, site("domain-1"));
        JSONObject re = Node.reply(110, 20).getJSONObject("msg");
        assertEquals("domain-1", re.getString("uuid"));
        assertEquals("d-9", re.getString("dId"));
        assertEquals(0, re.getIntValue("retValue"));
    }

    @Test
    void unknownCodeAndBrokenPacketsAreDroppedAndTheNextCommandAnswered() throws Exception {
        Node.send(123456, site("unknown"));
        Node.sendContent("not json");
        Node.sendContent("{\"msg\":{}}");
        Node.send(100102, site("after"));
        assertEquals("after", Node.reply(102, 20).getJSONObject("msg").getString("uuid"));
    }
}
