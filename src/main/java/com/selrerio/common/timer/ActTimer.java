package com.selrerio.common.timer;

import com.selrerio.common.actor.ActorTask;
import com.selrerio.common.actor.IActor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时器: 到时把任务交给 actor 执行
 */
public class ActTimer {
    private Logger logger = LoggerFactory.getLogger(ActTimer.class);

    private final String name;
    private ScheduledExecutorService timer;

    public ActTimer(String name) {
        this.name = name;
    }

    public void start() {
        timer = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, name));
    }

    public void stop() {
        timer.shutdownNow();
    }

    /**
     * 固定频率执行
     *
     * @param delay  首次延迟 毫秒
     * @param period 间隔 毫秒
     * @param key    actor 中执行的线程
     */
    public void registerFixRate(long delay, long period, int key, Runnable runnable, IActor actor, String desc) {
        logger.info("registerFixRate {} delay:{} period:{}", desc, delay, period);
        timer.scheduleAtFixedRate(() -> actor.put(key, new ActorTask(runnable)), delay, period, TimeUnit.MILLISECONDS);
    }
}
