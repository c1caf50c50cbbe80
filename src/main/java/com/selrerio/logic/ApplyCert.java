/*
 * Handles a certificate request from a JSON message: it runs a local ssl.sh script for the listed
 * domains, polls the process list until the script ends or a wait limit passes, then reads a
 * result marker and the key and chain files for the first domain into an ApplyCertRe that is sent
 * back over RabbitMQ. Only one script run at a time is allowed, detected by looking for "sh
 * ssl.sh" in ps output, and /tmp/ssl.pid is used to clear or kill a leftover run. Each failure
 * path in requestCertificate sets state 1 and an error message on the reply.
 */
package com.selrerio.logic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selrerio.common.LocalRunCmd;
import com.selrerio.common.ObjUtils;
import com.selrerio.common.RMQUtil;
import com.selrerio.logic.modle.ApplyCertRe;
import com.selrerio.service.ctscode.CToSCode;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplyCert {
    private Logger logger = LoggerFactory.getLogger(ApplyCert.class);

    /**
     * Absolute directories read by createCerKeyFile: one holds the script's output file and the
     * other the per-domain certificate folder, both named by the first domain.
     */
    private static String readNohupPath = "/data/baixun_ext/nohup/";
    private static String readCertPath = "/etc/letsencrypt/live/";
    private static final String runShellResult = "init success";
    /**
     * The wait limit is 600000, compared against differences of ObjUtils.getCurMillis in isRunSsh.
     */
    private static long certWaitTime = 1000 * 60 * 10;

    public void proc(JSONObject jsonObject){
        try {
            logger.info("apply cert ......");

            long startTime = ObjUtils.getCurMillis();
            logger.info("apply cert startTime:{}",startTime);

            String certId = jsonObject.getString("certId");
            String cname = jsonObject.getString("cname");
            String realmNames = jsonObject.getString("realmNames");
            // getInteger is unboxed to int, so a missing isRenew throws; like any failure here, it
            // is only logged and no reply is sent.
            int isRenew = jsonObject.getInteger("isRenew");

            ApplyCertRe applyCertRe = new ApplyCertRe(certId);
            int ret = requestCertificate( cname,  realmNames,  isRenew,  startTime, applyCertRe);
            logger.info("apply cert ret:{}", ret);

            String jsonMsg = JSON.toJSONString(applyCertRe);
            RMQUtil.getInit().sendMsg(CToSCode.CTS_APPLY_CERT_RE.getReqCode(), jsonMsg);
        } catch(Exception e){
            logger.error("", e);
        }
    }

    public int requestCertificate( String cname, String realmNames, int isRenew, long starttime, ApplyCertRe applyCertRe) {
        // runSslFile returns 1 when a script run is already in progress or ssl.sh is absent.
        if( 1  == runSslFile(cname, realmNames, isRenew)){
            applyCertRe.setState(1);
            applyCertRe.setErrMsg("申请证书文件没找到，请与管理员沟通");
            return 1;
        }
        logger.info("申请证书 等待中 {} ......", certWaitTime);
        int result = 0;
        // isRunSsh returns 1 on timeout, 2 while the script still runs (after a short sleep) and 0
        // once it has gone, so the loop exits only with 0 and the following check always passes.
        do {
            result = isRunSsh(starttime);
            if (1 == result) {
                applyCertRe.setState(1);
                applyCertRe.setErrMsg("申请证书等待超时，请与管理员沟通");
                return 1;
            }
        } while (0 != result);

        if (0 == result) {
            logger.info("申请证书  完成  starttime:{}  waitTime:{}  curTime:{}", starttime, certWaitTime, ObjUtils.getCurMillis());
            if (createCerKeyFile(realmNames, applyCertRe)) {
                return 0;
            }
        }

        // Reached when createCerKeyFile fails; its more specific message is replaced by this
        // generic one.
        applyCertRe.setState(1);
        applyCertRe.setErrMsg("申请证书失败，请与管理员沟通");
        return 1;
    }

    // 将参数包在单引号中，避免被 shell 解释
    static String shellQuote(String value) {
        // Each embedded quote becomes '\'' (close, escaped quote, reopen), so a'b yields 'a'\''b';
        // null becomes 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    // 判断 name 拼接到 base 目录后是否仍位于该目录之下
    static boolean isInsideFolder(String base, String name) {
        try {
            Path basePath = Paths.get(base).toAbsolutePath().normalize();
            Path resolved = basePath.resolve(String.valueOf(name)).normalize();
            // Rejects names that normalise to the base itself, such as an empty name or ".", and
            // any that leave it, such as "../x" or an absolute path; invalid path syntax also
            // returns false.
            return !resolved.equals(basePath) && resolved.startsWith(basePath);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    private int runSslFile(String cname, String realmNames, int isRenew) {
        /**
         * 调用 申请证书脚本 阻塞
         */
        if( 1 == enterSsh() ){
            return 1;
        } else {
            String[] domain = realmNames.split(" ");

            StringBuffer temp = new StringBuffer();
            // For cname c and realmNames "a.com b.com" this builds " --dirname='c'
            // --domain='a.com' --domain='b.com'"; a doubled space in realmNames yields an empty
            // --domain=''.
            for(int j=0; j<domain.length; j++){
                if( j == 0){
                    temp.append(" --dirname=" + shellQuote(cname));
                }
                temp.append(" --domain=");
                temp.append(shellQuote(domain[j]));
            }

            String print = "开始申请证书脚本执行";
            if( 1 == isRenew ){
                temp.append(" --bu=");
                temp.append(1);
                print = "开始更新证书脚本执行";
            }
            logger.info("申请证书  " +print+"  "+ temp);

            if( !LocalRunCmd.folderExists("./nohup/")  ) {
                LocalRunCmd.creatFolder("./nohup/");
            }
            if( LocalRunCmd.fileExists("ssl.sh") ) {
                LocalRunCmd.runLocalShellCommand("sh ssl.sh "+temp);
                logger.info("申请证书已经命令执行");

                return 0;
            }else{
                String pwd = LocalRunCmd.runLocalShellCommand("pwd");
                logger.info("没有当前脚本 ssl.sh  当前路径:{}", pwd);

                return 1;
            }
        }
    }

    private int enterSsh(){
        String result = LocalRunCmd.runLocalShellCommand(" ps aux | grep ssl");
        if( result.contains("sh ssl.sh") ) {
            logger.info("申请证书  isRunSsh ssl 运行中...");
            return 1;  // 正在执行 阻塞 当前命令
        }else{
            // A pid file with no matching process is treated as left over and removed before a new
            // run.
            if(LocalRunCmd.fileExists("/tmp/ssl.pid")){
                String resultP = LocalRunCmd.runLocalShellCommand("cat /tmp/ssl.pid");
                logger.info("申请证书  isRunSsh /tmp/ssl.pid 文件存在! error:{}", resultP);

                LocalRunCmd.runLocalShellCommand("rm -rf /tmp/ssl.pid");
            }
        }
        return 0;
    }

    private int isRunSsh(long starttime){
        long curTime = ObjUtils.getCurMillis();
        // When elapsed time passes the limit, the script is killed via killSSL and a timeout is
        // reported.
        if( curTime - starttime  > certWaitTime ) {
            logger.info("申请证书  isRunSsh 操作超时  waitTime:{}  curTime:{}  starttime:{}", certWaitTime, curTime, starttime);  // 异常退出
            killSSL();
            return 1;
        }else{
            String result = LocalRunCmd.runLocalShellCommand(" ps aux | grep ssl");
            if( result.contains("sh ssl.sh") ) {   //正在执行 阻塞 当前命令
                ObjUtils.sleep(5);
                return 2;
            }else {
                return 0;  // 执行完成
            }
        }
    }

    public void killSSL(){
        // The pid file's content is passed to kill -9 as is, then the file is removed.
        if(LocalRunCmd.fileExists("/tmp/ssl.pid")){
            String resultP = LocalRunCmd.runLocalShellCommand("cat /tmp/ssl.pid");
            LocalRunCmd.runLocalShellCommand("kill -9 "+ resultP);
            LocalRunCmd.runLocalShellCommand("rm -rf /tmp/ssl.pid");
        }
    }

    public boolean createCerKeyFile( String realmNames, ApplyCertRe applyCertRe){
        boolean bFlag = true;
        String[] certRealmName = realmNames.split(" ");
        // Only the first domain is checked and used; it must resolve strictly inside both
        // directories before any file is read.
        if( !isInsideFolder(readNohupPath, certRealmName[0]) || !isInsideFolder(readCertPath, certRealmName[0]) ){
            String result = "申请证书失败，域名无效:" + certRealmName[0];
            logger.info(result);

            applyCertRe.setState(1);
            applyCertRe.setErrMsg(result);
            return false;
        }
        String readShellResult = LocalRunCmd.runLocalShellCommand("cat " + readNohupPath + shellQuote(certRealmName[0]));
        // Success is judged by the script's output file for that domain containing "init success".
        if( !readShellResult.contains(runShellResult) ){
            String result = "申请证书失败，失败信息文件:"+readNohupPath + certRealmName[0];
            logger.info(result);

            applyCertRe.setState(1);
            applyCertRe.setErrMsg(result);
            bFlag = false;
        }else{
            // The private key and full chain are read as text from the domain's folder under
            // readCertPath and stored on the reply.
            String resultP = LocalRunCmd.runLocalShellCommand("cat " + readCertPath + shellQuote(certRealmName[0]) + "/privkey.pem");
            String resultF = LocalRunCmd.runLocalShellCommand("cat " + readCertPath + shellQuote(certRealmName[0]) + "/fullchain.pem");
            logger.info("申请证书  得到证书数据!!!  {}", readCertPath + certRealmName[0]);

            applyCertRe.setFullchain(resultF);
            applyCertRe.setPrivkey(resultP);
        }
        return bFlag;
    }

}
