/*
 * Contract for a manager that can be started, reporting success, and can describe its status.
 */
package com.selrerio.common.actor;

public interface IActorManager {
    boolean start();

    String getStatus();
}
