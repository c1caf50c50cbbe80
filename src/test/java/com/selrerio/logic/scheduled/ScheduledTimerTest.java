package com.selrerio.logic.scheduled;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrerio.ClientMain;
import com.selrerio.Node;
import com.selrerio.common.LocalRunCmd;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ScheduledTimerTest {

    /** stubs/ is first on PATH: docker's mynginx is this machine's nginx. */
    @Test
    void watchdogReportsAGoodNginxAndRestartsIt() throws Exception {
        Node.start();
        ScheduledTimer.checkDocker();
        assertNotNull(Node.reply(99, 10));
        try {
            assertTrue(LocalRunCmd.restartNginx());
        } finally {
            LocalRunCmd.execCommand("nginx -s stop");
        }
    }

    @Test
    void closeFileEndsTheClient() throws Exception {
        Path dir = Files.createTempDirectory("node");
        Process client = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ClientMain.class.getName(), "1")
                .directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            Files.createFile(dir.resolve("close"));
            assertTrue(client.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, client.exitValue());
            assertFalse(Files.exists(dir.resolve("close")));
        } finally {
            client.destroyForcibly();
            Node.delete(dir);
        }
    }
}
