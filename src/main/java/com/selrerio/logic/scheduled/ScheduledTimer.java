/*
 * Runs the client's main service loop on the calling thread. Each pass feeds queued messages to
 * MessageHandle and checks for a shutdown marker file. Once more than 25 seconds have passed since
 * the last check, it also checks the nginx container. The container check takes the same MutexLock
 * as version updates, so their reloads do not run together. An exception that escapes any step
 * leaves the loop and ends run after it is logged.
 */
package com.selrerio.logic.scheduled;

import com.selrerio.common.LocalRunCmd;
import com.selrerio.common.Pair;
import com.selrerio.common.RMQUtil;
import com.selrerio.common.ScheduledTimerUtil;
import com.selrerio.common.lock.MutexLock;
import com.selrerio.service.MessageHandle;
import com.selrerio.service.ctscode.CToSCode;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduledTimer {

    private static Logger logger = LoggerFactory.getLogger(ScheduledTimer.class);

    /**
     * Milliseconds that must pass between container checks in run.
     */
    private static long waitTime =25000;

    public static synchronized void fifteenTask(){
        closeSystem();
    }

    /**
     * A file named "close" in the working directory requests shutdown. It is deleted first so the
     * next start does not exit at once, then the broker connection and scheduled tasks are closed
     * before System.exit(0).
     */
    private static void closeSystem(){
        //关闭系统服务
        try {
            File closeFile = new File("close");
            if(closeFile != null && closeFile.exists()){
                closeFile.delete();
                RMQUtil.getInit().closeRMQ();
                ScheduledTimerUtil.getInit().closeAll();
                logger.info("程序正常退出 =======================================");
                System.exit(0);
            }
        } catch (Exception e) {
            logger.error("",e);
        }
    }

    /**
     * Tries an nginx reload, and on failure the error text picks the repair. Container-missing or
     * daemon messages restart docker and the nginx container; "failed" or "not running" restarts
     * nginx only; any other text skips repair. One more reload follows in every failure case, and
     * the state text is reported only when a reload succeeds.
     */
    public static void checkDocker() {
        try {
            MutexLock.getInit().lockMutex();
            Pair<Boolean,String> result = LocalRunCmd.reloadDockerNginx();
            if (!result.getLeft()){
                if (result.getRight().contains("rpc error:code = 2 desc=containerd:container not found") ||
                        result.getRight().contains("Is the docker daemon running?") ||
                        result.getRight().contains("No such container")){
                    //获取不到容器服务
                    logger.info("docker容器未启动");
                    LocalRunCmd.restartDockerAndMynginx();
                }else if(result.getRight().contains("failed") || result.getRight().contains("not running")){
                    //服务未启动
                    logger.info("myNginx未启动");
                    LocalRunCmd.restartNginx();
                }
                result = LocalRunCmd.reloadDockerNginx();
            }
            if (result.getLeft()){
                RMQUtil.getInit().sendMsg(CToSCode.CTS_INFORM_DOCKER_AND_MY_NGINX_STATE.getReqCode(), result.getRight());
            }

        } catch (IOException e) {
            // Only IOException is caught here. Other exceptions pass up to run, and finally still
            // releases the mutex.
            logger.info("",e);
        } finally {
            MutexLock.getInit().unLockMutex();
        }
    }

    public static void run() {

        logger.info("queueConfThread 线程启动,,,,,,");
        long currentTime = System.currentTimeMillis();
        try {
            while (true){
                ConcurrentLinkedQueue<String> linkedList = MsgHandleList.getLinkedList();
                // The queue is drained until empty before the shutdown and container checks, so a
                // long backlog delays them.
                while (linkedList.size()>0){
                    String msg = linkedList.poll();
                    MessageHandle.getInit().runMsgList(msg);
                }

                fifteenTask();

                long tmpTime = System.currentTimeMillis();
                // With the last check at 0 and the time now 25001, the difference exceeds 25000,
                // so the check runs and the baseline moves to 25001.
                if((tmpTime - currentTime) > waitTime){
                    checkDocker();
                    currentTime = tmpTime;
                }
            }
        } catch (Exception e) {
            logger.error("",e);
        }
    }


}
