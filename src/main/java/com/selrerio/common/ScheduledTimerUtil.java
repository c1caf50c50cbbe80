/*
 * Owns the timer and the actor that run periodic work through a lazily created singleton. init
 * starts both, then registers ScheduledTimer::run to fire on the timer and execute on the actor;
 * closeAll stops them and needs init to have run first.
 */
package com.selrerio.common;

import com.selrerio.common.actor.Actor;
import com.selrerio.common.actor.IActor;
import com.selrerio.common.timer.ActTimer;
import com.selrerio.logic.scheduled.ScheduledTimer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduledTimerUtil {

    private Logger logger = LoggerFactory.getLogger(ScheduledTimerUtil.class);

    private static ScheduledTimerUtil scheduledTimerUtil = null;
    //定时器
    ActTimer actTimer = null;

    IActor taskActor = null;

    public static ScheduledTimerUtil getInit() {
        if (scheduledTimerUtil == null) {
            scheduledTimerUtil = new ScheduledTimerUtil();
        }
        return scheduledTimerUtil;
    }

    public void init() {
        // The timer starts before the actor exists; tasks are attached only after both are up, in
        // registerCronTask.
        actTimer = new ActTimer("scheduled_tasks");
        actTimer.start();
        taskActor = new Actor("logic_actor_pool", 1);
        // If the actor fails to start, no task is registered, and the already started timer is not
        // stopped.
        if (!taskActor.start()) {
            logger.error("logic_actor_pool run error!!!");
            return;
        }
        logger.info("线程池启动成功 +++++++++++++++++++++++++++++++++++++++++++++");
        registerCronTask();
    }

    /**
     * 注册定时任务
     */
    public void registerCronTask() {
        // 每5秒执行一次
        getActTimer().registerFixRate(5 * 1000L, 5 * 1000L, 0, ScheduledTimer::run, getTaskActor(), "5s 定时任务");
        logger.info("线程池定时任务启动成功 +++++++++++++++++++++++++++++++++++++++++++++");
    }

    public ActTimer getActTimer() {
        return actTimer;
    }

    public IActor getTaskActor() {
        return taskActor;
    }

    public void closeAll() {
        actTimer.stop();
        taskActor.stop();

    }

}
