package com.selrerio.client.logic;

import com.selrerio.client.conf.ClientConfig;
import com.selrerio.client.enum_type.E_RegState;
import com.selrerio.common.LocalRunCmd;
import com.selrerio.common.ObjUtils;
import com.selrerio.common.RMQUtil;
import com.selrerio.config.DebugConfig;
import com.selrerio.service.ctscode.CToSCode;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 注册客户端信息
 */
public class RegClientInfo {

    private Logger logger = LoggerFactory.getLogger(RegClientInfo.class);

    private static RegClientInfo instance = null;

    private RegClientInfo(){

    }

    public static synchronized RegClientInfo inst(){
        if (null == instance){
            instance = new RegClientInfo();
        }
        return instance;
    }

    /**
     * 检测当前节点(本机器)是否已经被配置好集群信息并完成集群部署
     */
    public boolean initNode() throws IOException {
        try {
            boolean isInit = checkNode();
            if (isInit) {
                return true;
            }
            // 发送服务器注册操作标志信息 让服务器端保留节点注册状态
            sendNodeReg(E_RegState.ERS_STATE_2);
            String result = LocalRunCmd.runLocalShellCommand("ps aux | grep init");
            if (result.contains("init.sh")) {
                logger.info("正在初始化中， 请稍等");
                return false;
            } else {
                // 下载客户端的集群初始化文件
                boolean flag = LocalRunCmd.fileExists("init.sh");
                if (!flag) {
                    String downUrl = "wget " + ClientConfig.inst().getConfig("download.url") + ClientConfig.inst().getConfig("download.path") + "init.sh";
                    result = LocalRunCmd.runLocalShellCommand(downUrl);
                    if (result.contains("command not found")) {
                        LocalRunCmd.runLocalShellCommand("yum install -y wget");
                        LocalRunCmd.runLocalShellCommand(downUrl);
                    }
                }
                LocalRunCmd.runLocalShellCommand("nohup sh init.sh > /dev/null 2>&1 &");
            }

            // 每5秒检测一次集群是否初始化成功，直到成功为止
            do {
                ObjUtils.sleep(5);
            } while (!procCheckNode());
        }catch (Exception e){

            sendNodeReg(E_RegState.ERS_STATE_4);
            return false;
        }

        return true;
    }

    private boolean procCheckNode(){
        try {
            boolean isCheckNode = checkInitNode();
            if (!isCheckNode) {
                return false;
            }
            sendNodeReg(E_RegState.ERS_STATE_3);
        }catch (Exception e){
            logger.error("{}",e);
            return false;
        }

        return true;
    }

    /**
     * 检查下载文件是否成功并初始化
     */
    private boolean checkNode() throws IOException {
        // 调试模式下跳过检测
        if (DebugConfig.getInit().isDebug()){
            return true;
        }
        // 检测集群是否初始化成功
        if (!LocalRunCmd.fileExists("/data/baixun_ext/init_ok")) {
            logger.info("还在初始化中，请求等待。。。");
            return false;
        }
        logger.info("初始化成功 ============================================");
        sendNodeReg(E_RegState.ERS_STATE_3);
        return true;
    }

    private boolean checkInitNode(){
        String result = LocalRunCmd.runLocalShellCommand("docker images");
        if (result.contains("nginx")) {
            result = LocalRunCmd.runLocalShellCommand("cd /data/docker/nginx; bash & ls");
            if (!result.contains("ssl") || !result.contains("conf") || !result.contains("logs")) {
                logger.error("文件夹初始化失败");
                return false;
            } else {
                logger.info("初始化部署，与文件成功 !!!!!");
                LocalRunCmd.runLocalShellCommand("touch init_ok");
            }
        } else {
            logger.error("docker初始化失败");
            return false;
        }

        return true;
    }

    public void sendNodeReg(E_RegState eRegState) throws IOException {
        // 发送服务器注册操作标志信息 让服务器端保留节点注册状态
        String state = eRegState.getKey() + "";
        RMQUtil.getInit().sendMsg(CToSCode.CTS_CLIENT_REG.getReqCode(),state);
    }
}
