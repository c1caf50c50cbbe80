/*
 * Bundles a function to run with an optional result callback and target actor; the one-argument
 * constructors leave callback and target null, so consumers must allow for both.
 */
package com.selrerio.common.actor;

/**
 * 对于要执行的函数，打包成任务
 */
public class ActorTask {
    public final IRunner runner;
    public final ICallback callback;
    public final IActor target;


    public ActorTask(IRunner runner, ICallback callback, IActor actor) {
        this.runner = runner;
        this.callback = callback;
        this.target = actor;
    }

    public ActorTask(IRunner runner) {
        this.runner = runner;
        this.callback = null;
        this.target = null;
    }

    public ActorTask(Runnable r) {
        this(new RunnableRunner(r));
    }
}
