package com.selrerio.common.actor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Actor implements IActor {
    private Logger logger = LoggerFactory.getLogger(Actor.class);

    private final String name;
    // 每个线程一个任务队列，同一 key 的任务按顺序执行
    private final ExecutorService[] workers;

    public Actor(String name, int threads) {
        this.name = name;
        this.workers = new ExecutorService[threads];
    }

    @Override
    public boolean start() {
        for (int i = 0; i < workers.length; i++) {
            String threadName = name + "-" + i;
            workers[i] = Executors.newSingleThreadExecutor(r -> new Thread(r, threadName));
        }
        return workers.length > 0;
    }

    /**
     * 不等待线程结束: 可以在本 actor 的线程里调用
     */
    @Override
    public void stop() {
        for (ExecutorService worker : workers) {
            worker.shutdownNow();
        }
    }

    @Override
    public void put(int key, ActorTask task) {
        workers[Math.abs(key % workers.length)].execute(() -> {
            try {
                task.runner.run();
            } catch (Throwable e) {
                logger.error("", e);
            }
        });
    }
}
