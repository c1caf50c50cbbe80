/*
 * Connects to RabbitMQ with settings from ClientConfig, makes sure a per-machine queue exists and
 * is bound to the configured exchange, then consumes that queue and hands each message to
 * MessageHandle. init is the entry point: it runs initData, which builds the connection factory,
 * then initChannel, which opens the connection and channel that every later call uses. The queue
 * name, which also serves as the consumer tag, is "Q_" plus the machine_code_id.txt value, so
 * closeRMQ can cancel the consumer by that same name.
 */
package com.selrerio.config;

import com.selrerio.client.conf.ClientConfig;
import com.selrerio.service.MessageHandle;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 中心向客户端发送的消息
 */

public class RMQCosumerConfig {
    private Logger logger = LoggerFactory.getLogger(RMQCosumerConfig.class);

    private static final String RabbitmqHost = "rabbitmq.host";
    private static final String RabbitmqPort = "rabbitmq.port";
    private static final String RabbitmqUsername = "rabbitmq.username";
    private static final String RabbitmqPwd = "rabbitmq.pwd";
    private static final String EXCHANGE_NAME = "rabbitmq.exchange_name";

    private Connection connection;
    private Channel channel;
    private ConnectionFactory connectionFactory;

    /**
     * Must run before any other channel method, since connection and channel stay null until
     * initChannel has run after initData.
     */
    public void init() throws IOException, TimeoutException {
        initData();
        initChannel();

        try {
            // A passive declare only checks that the queue exists; if it is missing, the broker
            // fails the call and closes the channel, so the catch branch opens a new connection
            // and channel before declaring.
            channel.queueDeclarePassive(queueName());
            logger.info("re listen RMQCosumerConfig");
        } catch (Exception e){
            initChannel();
            String exchangeName = ClientConfig.inst().getConfig(EXCHANGE_NAME);
            String queueName = queueName();
            // The routing key is "route_" followed by the trimmed ip.txt config value.
            String routeName = "route_" + ClientConfig.inst().getConfig("ip.txt").trim();

            // The queue is durable, non-exclusive and not auto-deleted, so it outlives this
            // connection.
            channel.queueDeclare(queueName, true, false, false, null);
            channel.queueBind(queueName, exchangeName, routeName);

            logger.info("RMQCosumerConfig initQueue exchangeName:{} - queueName:{} - routtingKey:{}" , exchangeName , queueName , routeName);
        }

        recvRabbitMQ();
    }

    public void initData(){
        String host = ClientConfig.inst().getConfig(RabbitmqHost);
        // Integer.valueOf throws NumberFormatException if the port setting is missing or not
        // numeric.
        int port = Integer.valueOf(ClientConfig.inst().getConfig(RabbitmqPort));
        String un = ClientConfig.inst().getConfig(RabbitmqUsername);
        String pwd = ClientConfig.inst().getConfig(RabbitmqPwd);

        logger.info("RMQCosumerConfig initData host:{} - port:{} - un:{}" , host , port , un);

        connectionFactory = new ConnectionFactory();
        connectionFactory.setHost(host);
        connectionFactory.setPort(port);
        connectionFactory.setUsername(un);
        connectionFactory.setPassword(pwd);
    }

    public void initChannel() throws IOException, TimeoutException {
        connection = connectionFactory.newConnection();
        channel = connection.createChannel();
    }

    public void recvRabbitMQ(){
        try{
           Consumer consumer = new DefaultConsumer(channel) {
               @Override
               public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                   String msg = new String(body, "UTF-8");
                   logger.info("recvMsg:{}", msg);

                   MessageHandle.getInit().proc(msg);
               }
           };

            // Auto-acknowledge is on, so a message counts as delivered once it is handed over,
            // even if proc throws; the queue name doubles as the consumer tag that closeRMQ
            // cancels.
            channel.basicConsume(queueName(), true, queueName(), consumer);
        } catch (Exception e) {
            logger.error("", e);
        }
    }

    public void delRMQQueue() throws IOException {
        channel.queueDelete(queueName());
    }

    public void closeRMQ() throws IOException, TimeoutException {
        channel.basicCancel(queueName());
        channel.close();
        connection.close();
    }

    public String queueName(){
        return "Q_" + ClientConfig.inst().getConfig("machine_code_id.txt");
    }
}
