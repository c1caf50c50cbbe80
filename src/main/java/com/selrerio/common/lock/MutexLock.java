/*
 * Process-wide mutual exclusion built on a lazily created shared instance that holds a one-permit
 * semaphore; callers obtain it through getInit, then pair lockMutex with unLockMutex.
 */
package com.selrerio.common.lock;

import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MutexLock {
    private static Logger logger = LoggerFactory.getLogger(MutexLock.class);
    private static MutexLock mutexLock = null;
    private Semaphore sem = new Semaphore(1);

    public static MutexLock getInit() {
        if(null == mutexLock) {
            mutexLock = new MutexLock();
        }
        return mutexLock;
    }

    public void lockMutex(){
        try {
            // Uses the shared instance's semaphore, not this object's, so getInit must have run
            // first; an interrupted wait is logged and returns without the permit.
            mutexLock.sem.acquire();
        } catch(InterruptedException e) {
            logger.info("", e);
        }
    }

    public void unLockMutex(){
        mutexLock.sem.release(1);
    }
}
