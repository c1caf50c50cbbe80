/*
 * Receives the untyped result produced by running a task's runner.
 */
package com.selrerio.common.actor;

/**
 * 接收执行结果的回调
 */
public interface ICallback {
    void onResult(Object o);
}
