/*
 * Opens a RabbitMQ connection for sending client messages to the centre: init declares a durable
 * queue and binds it to the configured exchange with the configured routing key, and sendMsg
 * publishes to that exchange and key. The exchange, queue and key names are read from ClientConfig
 * when the object is constructed, so that config must be loaded before creation, and sendMsg and
 * closeRMQ need init to have run.
 */
package com.selrerio.config;

import com.selrerio.client.conf.ClientConfig;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端向中心发送的消息
 */
public class RMQProviderConfig {
    private Logger logger = LoggerFactory.getLogger(RMQProviderConfig.class);
    private static final String RabbitmqHost = "rabbitmq.host";
    private static final String RabbitmqPort = "rabbitmq.port";
    private static final String RabbitmqUsername = "rabbitmq.username";
    private static final String RabbitmqPwd = "rabbitmq.pwd";
    private static final String EXCHANGE_NAME = "rabbitmq.exchange_name";
    private static final String QUEUE_NAME = "rabbitmq.queue_name";
    private static final String Route_Key = "rabbitmq.route_name";

    private Connection connection;
    private Channel channel;

    /**
     * These are read once at construction; later config changes are not picked up.
     */
    String exchangeName = ClientConfig.inst().getConfig(EXCHANGE_NAME);
    String queueName = ClientConfig.inst().getConfig(QUEUE_NAME);
    String routtingKey = ClientConfig.inst().getConfig(Route_Key);

    public void init() throws IOException, TimeoutException {
        String host = ClientConfig.inst().getConfig(RabbitmqHost);
        // Throws NumberFormatException if the port setting is missing or not numeric.
        int port = Integer.valueOf(ClientConfig.inst().getConfig(RabbitmqPort));
        String un = ClientConfig.inst().getConfig(RabbitmqUsername);
        String pwd = ClientConfig.inst().getConfig(RabbitmqPwd);

        ConnectionFactory connectionFactory = new ConnectionFactory();
        connectionFactory.setHost(host);
        connectionFactory.setPort(port);
        connectionFactory.setUsername(un);
        connectionFactory.setPassword(pwd);

        connection = connectionFactory.newConnection();
        channel = connection.createChannel();
        channel.queueDeclare(queueName, true, false, false, null); //声明队列，如果队列已存在则绑定到该队列
        channel.queueBind(queueName, exchangeName, routtingKey);    // 绑定队列到交换机，指定routingKey

        logger.info("RMQProviderConfig init host:{} - port:{} - un:{} - exchangeName:{} - queueName:{} - routtingKey:{}",
                host, port, un, exchangeName, queueName, routtingKey);
    }

    public void sendMsg(String msg) throws IOException {
        logger.info("sendMsg:{}", msg);
         // No message properties are set, and the text is encoded with the platform default
         // charset.
         channel.basicPublish(exchangeName, routtingKey, null, msg.getBytes());
    }

    public void closeRMQ() throws IOException, TimeoutException {
            channel.close();
            connection.close();
    }
}
