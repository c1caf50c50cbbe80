package com.selrerio.client.common;

import com.selrerio.client.conf.ClientConfig;
import com.selrerio.common.LocalRunCmd;
import com.selrerio.common.ObjUtils;
import com.selrerio.config.DebugConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientInit {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private static ClientInit instance;

    private ClientInit(){
    }

    public static synchronized ClientInit inst() {
        if (null == instance) {
            instance = new ClientInit();
        }
        return instance;
    }

    /**
     * 初始化 log4j
     */
    public void initLog4j() {
        String fileName = "log4j2.xml";
        ConfigurationSource source = null;
        InputStream fileInputStream = null;
        try {
            fileInputStream = getClass().getClassLoader().getResourceAsStream(fileName);
            source = new ConfigurationSource(fileInputStream);
            Configurator.initialize(null, source);
        } catch (FileNotFoundException e) {
            logger.error("初始化log4j失败", e);
            System.exit(-1);
        } catch (IOException e) {
            logger.error("初始化log4j失败", e);
            System.exit(-1);
        }

        logger.info("初始化log4j成功");
    }

    public boolean initClient(String[] args) {
        // 判断用户id 或操作序列
        if (isUserId(args)) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * 判断输入
     */
    private boolean isUserId(String[] args) {
        if (DebugConfig.getInit().isDebug()){
            return true;
        }
        String userId = null;
        if (null != args && 0 < args.length) {
            userId = args[0];
            writeLine("/data/baixun_ext/user_id", userId);
        } else {
            if (!LocalRunCmd.fileExists("/data/baixun_ext/user_id")) {
                logger.error("没有 user_id 参数，也没有 user_id 文件，请与客服联系!!!");
                return false;
            }
            userId = LocalRunCmd.runLocalShellCommand("cat /data/baixun_ext/user_id").replaceAll("\\n", "");
            if (0 >= userId.length()){
                logger.info("读取操作用户ID错误，请与客服联系!!!  userId:{}",userId);
                return false;
            }
        }

        logger.info("创建当前节点的UID:{}", userId);
        // 存放配置池
        ClientConfig.inst().setConfig("user_id", userId);

        return true;
    }

    /**
     * 创建机器码ID
     */
    public void createMachineCode() {
        String ip = ClientConfig.inst().getConfig("ip.txt");
        ip = ip.replaceAll("\\.","_");
        String result ="" ;
        if (System.getProperty("os.name").contains("Win")) {
            // windows
            String[] winStr = System.getProperty("os.name").split(" ");
            result = winStr[0]+winStr[1]+"-"+ip;
        }else{
            if (LocalRunCmd.fileExists("/data/baixun_ext/machine_code_id.txt")){
                result = LocalRunCmd.runLocalShellCommand("cat /data/baixun_ext/machine_code_id.txt",false);
            }else{
                result = ObjUtils.getUuid()+"-"+ip;
                writeLine("/data/baixun_ext/machine_code_id.txt", result);
            }
        }

        // 存放配置池
        ClientConfig.inst().setConfig("machine_code_id.txt", result);
        logger.info("createMachineCode finish  machine_code_id:{}",result);
    }

    /**
     * 加载主机外网IP
     */
    public void loadIp() {
        String ip;

        if (System.getProperty("os.name").contains("Win")) {
            // windows
            try {
                ip = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                logger.info("", e);
                ip = "127.0.0.1";
            }
        }else{
            if (LocalRunCmd.fileExists("/data/baixun_ext/ip.txt")){
                ip = LocalRunCmd.runLocalShellCommand("cat /data/baixun_ext/ip.txt",false);
            }else{
                ip = LocalRunCmd.runLocalShellCommand("curl " + ClientConfig.inst().getConfig("ip.url") + " --ipv4",false);
                ip = ip.replaceAll(" ","").replaceAll("\\n","");
                writeLine("/data/baixun_ext/ip.txt", ip);
            }
        }

        // 存放配置池
        ClientConfig.inst().setConfig("ip.txt", ip);
        logger.info("loadIp finish ip:{}", ip);
    }

    /**
     * 将一行文本写入文件
     */
    private void writeLine(String path, String content) {
        try {
            Files.write(Paths.get(path), (content + "\n").getBytes());
        } catch (IOException e) {
            logger.error("", e);
        }
    }

    /**
     * 获得当前客户端的版本并写入文件
     */
    public void clientVersion() {
        String ver = ClientConfig.inst().getConfig("cur.version");
        ver = ver.replaceAll("\\n","");

        if (!System.getProperty("os.name").contains("Win")) {
            if (LocalRunCmd.fileExists("/data/baixun_ext/update_ver.txt")) {
                ver = LocalRunCmd.runLocalShellCommand("cat /data/baixun_ext/update_ver.txt", false);
            }else{
                LocalRunCmd.runLocalShellCommand("echo " + ver + " > /data/baixun_ext/update_ver.txt", false);
            }
        }

        // 存放配置池
        ClientConfig.inst().setConfig("update_ver.txt", ver);
        logger.info("cur version:{}", ver);
    }
}
