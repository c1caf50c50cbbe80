package com.selrerio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selrerio.config.RMQCosumerConfig;

import org.junit.jupiter.api.Test;

class ClientMainTest {

    @Test
    void startedClientConsumesItsQueue() throws Exception {
        Node.start();
        assertEquals(1, Node.server.queueDeclarePassive(new RMQCosumerConfig().queueName()).getConsumerCount());
    }
}
