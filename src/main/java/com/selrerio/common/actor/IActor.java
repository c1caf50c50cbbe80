package com.selrerio.common.actor;

/**
 * 执行任务的线程组
 */
public interface IActor {
    boolean start();

    void stop();

    /**
     * 投递任务，key 选择执行的线程
     */
    void put(int key, ActorTask task);
}
