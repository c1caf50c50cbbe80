package com.selrerio;

import com.selrerio.client.common.ClientInit;
import com.selrerio.client.conf.ClientConfig;
import com.selrerio.client.logic.RegClientInfo;
import com.selrerio.common.RMQUtil;
import com.selrerio.common.ScheduledTimerUtil;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientMain {
    private static Logger logger = LoggerFactory.getLogger(ClientMain.class);

    public static void main(String[] args) {
        try{
            // 初始化log4j
            ClientInit.inst().initLog4j();
            // 读取客户端配置文件
            ClientConfig.inst().init();
            // 执行客户端初始化操作
            boolean isInit = ClientInit.inst().initClient(args);
            if (isInit){
                // 创建客户端版本数据文件
                ClientInit.inst().clientVersion();
                // 记载ip数据文件
                ClientInit.inst().loadIp();
                // 创建机器码ID文件
                ClientInit.inst().createMachineCode();
                // 初始化定时器组件 init
                ScheduledTimerUtil.getInit().init();
                // 初始化 rmq
                RMQUtil.getInit().init();
                // 并检测并完成节点的初始化工作
                RegClientInfo.inst().initNode();
            }
        }catch (IOException e) {
            logger.error("", e);
        }catch (TimeoutException e){
            logger.error("", e);
        }catch (Exception e) {
            logger.error("", e);
        }
    }
}
