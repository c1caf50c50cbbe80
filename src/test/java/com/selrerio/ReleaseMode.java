package com.selrerio;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Jobs that show nothing in debug mode run in release mode, working in /data/baixun_ext as a node does. */
public abstract class ReleaseMode {

    @BeforeEach
    void release() throws Exception {
        Node.start();
        Node.release(true);
    }

    @AfterEach
    void debug() throws Exception {
        Node.release(false);
    }
}
