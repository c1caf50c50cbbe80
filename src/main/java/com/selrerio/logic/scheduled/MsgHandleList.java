/*
 * Holds one process-wide queue of message strings that any thread may add to and that
 * ScheduledTimer.run drains.
 */
package com.selrerio.logic.scheduled;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MsgHandleList {

    private static ConcurrentLinkedQueue<String> linkedList = new ConcurrentLinkedQueue<>();

    public static ConcurrentLinkedQueue<String> getLinkedList(){
        return linkedList;
    }

    public static void addList(String msg){
        linkedList.add(msg);
    }

}
