/*
 * Serializable message envelope pairing a header with an arbitrary payload; RMQUtil fills it, then
 * serializes it to JSON inside another wrapper before publishing.
 */
package com.selrerio.client.rabbitmq.vo;

import java.io.Serializable;

public class MsgBody implements Serializable {

    private static final long serialVersionUID = -8915600394463690775L;
    private MsgHeadInfo msgHeadInfo;
    private Object msg;

    public MsgHeadInfo getMsgHeadInfo() {
        return msgHeadInfo;
    }

    public void setMsgHeadInfo(MsgHeadInfo msgHeadInfo) {
        this.msgHeadInfo = msgHeadInfo;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }
}
