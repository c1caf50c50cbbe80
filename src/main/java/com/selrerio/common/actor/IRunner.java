/*
 * Business function wrapped by ActorTask; returns an untyped result.
 */
package com.selrerio.common.actor;

/**
 * 可执行业务函数
 */
public interface IRunner {
    Object run();
}
