package com.selrerio.common.actor;

/**
 * 把 Runnable 包装成 IRunner
 */
public class RunnableRunner implements IRunner {
    private final Runnable runnable;

    public RunnableRunner(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public Object run() {
        runnable.run();
        return null;
    }
}
