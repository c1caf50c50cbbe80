/*
 * Wraps one message producer and one consumer behind a lazily created singleton. init must run
 * before the other methods: it starts the producer, then the consumer, and builds the header
 * reused for every message from configuration values. sendMsg stamps that shared header, nests the
 * body as a JSON string inside an MQMessageVo, and publishes the resulting JSON.
 */
package com.selrerio.common;

import com.alibaba.fastjson.JSONObject;
import com.selrerio.client.conf.ClientConfig;
import com.selrerio.client.rabbitmq.vo.MQMessageVo;
import com.selrerio.client.rabbitmq.vo.MsgBody;
import com.selrerio.client.rabbitmq.vo.MsgHeadInfo;
import com.selrerio.config.RMQCosumerConfig;
import com.selrerio.config.RMQProviderConfig;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class RMQUtil {

    private static RMQUtil rmqUtil = null;
    //消息提供者
    private static RMQProviderConfig rabbitMQPConfig = null;
    //消息消费者消费消息
    private static RMQCosumerConfig rabbitMQCConfig = null;
    //消息头文件
    MsgHeadInfo mhi;

    public static RMQUtil getInit() {
        if (rmqUtil == null) {
            rmqUtil = new RMQUtil();
        }
        return rmqUtil;
    }

    public void init() throws IOException, TimeoutException {
        //启动消息生产者
        rabbitMQPConfig = new RMQProviderConfig();
        rabbitMQPConfig.init();

        //启动消息消费者
        rabbitMQCConfig = new RMQCosumerConfig();
        rabbitMQCConfig.init();

        mhi = new MsgHeadInfo();
        mhi.setIp(ClientConfig.inst().getConfig(GVar.IP));
        mhi.setMachineId(ClientConfig.inst().getConfig(GVar.MCIDName));
        mhi.setUserId(ClientConfig.inst().getConfig(GVar.userName));
        mhi.setVersion(ClientConfig.inst().getConfig(GVar.updateName));
    }

    public synchronized void sendMsg(final int code, final Object msg) throws IOException {

        MsgBody msgBody = new MsgBody();
        // The header object is shared across calls and mutated here, which is why sendMsg is
        // synchronized; the time and code are written just before serialization captures them.
        mhi.setTime(ObjUtils.getCurMillis());      //时间戳
        mhi.setCode(code);      //消息类型
        msgBody.setMsgHeadInfo(mhi);
        msgBody.setMsg(msg);    //消息内容

        String jsonMsg = JSONObject.toJSONString(msgBody);

        MQMessageVo mqMessageVo = new MQMessageVo();
        mqMessageVo.setContent(jsonMsg);
        // The payload is encoded twice: the MsgBody JSON becomes a string field, and the wrapper
        // is serialized again for sending.
        jsonMsg = JSONObject.toJSONString(mqMessageVo);
        rabbitMQPConfig.sendMsg(jsonMsg);
    }

    /**
     * 删除消费者队列
     */
    public void delRMQQueue() throws IOException {
        rabbitMQCConfig.delRMQQueue();
    }

    /**
     * 关闭生产者和消费者连接
     */
    public void closeRMQ() throws IOException, TimeoutException {
        rabbitMQPConfig.closeRMQ();
        rabbitMQCConfig.closeRMQ();
    }


}
