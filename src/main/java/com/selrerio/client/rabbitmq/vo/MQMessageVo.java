package com.selrerio.client.rabbitmq.vo;

/**
 * 消息信封: content 为 MsgBody 的 JSON
 */
public class MQMessageVo {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
