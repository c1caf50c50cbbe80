/*
 * Handles site commands that arrive as JSON. It runs local shell scripts to deploy sites, delete
 * site files, clear per-domain cache folders and install version packages, then reports the
 * outcome over RMQUtil. The deploy handlers build a SiteUpstreamNo reply from the nested "msg"
 * object, change its retValue from 0 to 1 if the script step throws, and still try to send the
 * reply. Version updates download, checksum and unzip a package and copy its files. They reload
 * nginx under MutexLock when needed, and afterwards may restart the client or launch a script.
 * Values taken from the message are passed through ApplyCert.shellQuote before they go into a
 * command.
 */
package com.selrerio.logic;

import com.alibaba.fastjson.JSONObject;
import com.selrerio.client.conf.ClientConfig;
import com.selrerio.common.FileUtil;
import com.selrerio.common.LocalRunCmd;
import com.selrerio.common.ObjUtils;
import com.selrerio.common.RMQUtil;
import com.selrerio.common.lock.MutexLock;
import com.selrerio.logic.no.SiteUpstreamNo;
import com.selrerio.service.ctscode.CToSCode;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiteProc {

    private Logger logger = LoggerFactory.getLogger(SiteProc.class);


    /**
     * Runs w_create_site.sh with the whole "msg" object serialized as one quoted argument, then
     * replies with CTS_DEPLOYUPSTREAM_RE. copySuNo runs before the try, so a missing or malformed
     * "msg" throws to the caller and no reply is sent.
     */
    public void procDeployUpstreamInfo(JSONObject jsonObject) {

        SiteUpstreamNo suNo = copySuNo(jsonObject);
        try {

            JSONObject msgJsonObj = jsonObject.getJSONObject("msg");

            String cmd = "cd /data/baixun_ext/script/my_shell/; sh w_create_site.sh " + ApplyCert.shellQuote(msgJsonObj.toString());
            LocalRunCmd.runLocalShellCommand(cmd);

        } catch (Exception e) {
            logger.error("",e);
            // Marks the reply as failed, but the reply is still sent below.
            suNo.setRetValue(1);
        }
        // Sending has its own try, so a broker error is only logged and is not thrown to the
        // caller.
        try {
            RMQUtil.getInit().sendMsg(CToSCode.CTS_DEPLOYUPSTREAM_RE.getReqCode(), suNo);
        } catch (Exception e) {
            logger.error("",e);
        }
    }

    /**
     * The raw message string becomes a single quoted argument to the delete script; nothing is
     * parsed or checked here.
     */
    public void procDelFile(String msg){
        String cmd = "sh /data/baixun_ext/script/my_shell/w_del_site_info.sh " + ApplyCert.shellQuote(msg);
        LocalRunCmd.runLocalShellCommand(cmd);
    }

    /**
     * Deletes every directory below the domain's folder under the nginx conf.d path and leaves
     * plain files at that folder's top level. Failures, including a rejected domain, are only
     * logged.
     */
    public void procClearCache(JSONObject jsonObject) {

        try {
            String domainName = jsonObject.getString("domain");
            String confPath = "/data/docker/nginx/conf/conf.d/";
            // The containment check runs before the delete, so the domain value can only select a
            // folder inside confPath.
            if (!ApplyCert.isInsideFolder(confPath, domainName)) {
                throw new IllegalArgumentException("域名无效:" + domainName);
            }

            // find lists the directories at any depth under the domain folder, and xargs passes
            // them to rm -rf.
            LocalRunCmd.runLocalShellCommand("find  " + ApplyCert.shellQuote(confPath + domainName) + "/* -type d|xargs rm -rf");
        }catch (Exception e){
            logger.error("缓存清除失败",e);
        }
    }


    /**
     * Installs version versionNum. An older zip of the same version is first renamed to .bak and
     * its extracted folder removed. The new zip is fetched with wget, its md5 is compared with
     * md5Code, then it is unzipped and copied according to the list file named by update.filename.
     * The outcome is sent as a JSON map holding ResultStatus "1" or "0" and a ResultMsg.
     */
    public void procUpdateVersion(JSONObject jsonObject) {
        Map<String, String> resultMap = new HashMap<>();
        //3:更新工具文件 4:更新脚本
        Map<Integer, String> recvMap = new HashMap<Integer, String>();

        try {
            String updatePath = ClientConfig.inst().getConfig("update.path");
            if (!LocalRunCmd.folderExists(updatePath)) {
                LocalRunCmd.creatFolder(updatePath);
            }
            String versionNum = jsonObject.getString("versionNum");
            // update.path and versionNum are joined with nothing between them, so update.path must
            // end in a separator: "/opt/up/" and "2.1" give "/opt/up/2.1.zip".
            String cpFN = updatePath + versionNum + ".zip";
            if (LocalRunCmd.fileExists(ApplyCert.shellQuote(cpFN))) {
                String cmd = "mv " + ApplyCert.shellQuote(cpFN) + " " + ApplyCert.shellQuote(cpFN + ".bak");
                LocalRunCmd.execCommand(cmd);
                cmd = ApplyCert.shellQuote(updatePath + versionNum);
                LocalRunCmd.rmFile(cmd);
            }
            String fileUrl = jsonObject.getString("fileUrl");
            //下载新版本zip包
            String downLoadUrl = "cd " + updatePath + "; wget  " + ApplyCert.shellQuote(fileUrl);
            LocalRunCmd.execCommand(downLoadUrl);
            //计算md5
            String cmdResult = LocalRunCmd.execCommand("md5sum " + ApplyCert.shellQuote(cpFN) + "|cut -d\" \" -f1\n");
            String md5Code = jsonObject.getString("md5Code");
            if (!cmdResult.trim().equals(md5Code.trim())) {
                logger.error("md5sum:{} - {} - {}", updatePath, cmdResult, md5Code);
                // A missing md5Code makes trim throw. Either way the catch reports status "0".
                throw new RuntimeException("文件下载多次MD5比对失败");
            }
            //解压文件
            String resultMsg = LocalRunCmd.execCommand("unzip -o -d " + updatePath + " " + ApplyCert.shellQuote(updatePath + File.separator + versionNum + ".zip"));
            // Any output that mentions "unzip" is treated as an error message.
            if (resultMsg.contains("unzip")) {
                throw new RuntimeException("unzip解压失败");
            }
            String updateVerNum = updatePath + versionNum + File.separator;
            String updateFile = updateVerNum + ClientConfig.inst().getConfig("update.filename");

            // The entries cpFile leaves in recvMap drive the later steps: key 2 triggers an nginx
            // reload, key 3 a client restart, and key 4 a script launch using the stored value as
            // its path.
            List<String> listFile = FileUtil.readFileContent(updateFile,logger);
            FileUtil.cpFile(listFile, ApplyCert.shellQuote(updateVerNum),recvMap,logger);
            //重新加载nginx 文件变更过了
            if (ObjUtils.isNotNull(recvMap.get(2))) {
                //更新文件是nginx配置文件,需要重新load nginx
                MutexLock.getInit().lockMutex();
                // The mutex keeps this reload from running alongside ScheduledTimer.checkDocker. A
                // failed reload puts status "0" in resultMap, which skips the success block below.
                if(!LocalRunCmd.reloadDockerNginx().getLeft()){
                    resultMap.put("ResultStatus", "0");
                    resultMap.put("ResultMsg", "nginx 重启异常");
                }
            }
            // An empty map means no step recorded an error. Only then is status "1" set and
            // versionNum written to update_ver.txt.
            if (resultMap.isEmpty()) {
                //写状态
                resultMap.put("ResultStatus", "1");
                resultMap.put("ResultMsg", "");
                LocalRunCmd.runLocalShellCommand("echo " + ApplyCert.shellQuote(versionNum) + " > /data/baixun_ext/update_ver.txt");
            }
        } catch (Throwable e) {
            logger.error("版本更新异常" ,e);
            resultMap.put("ResultStatus", "0");
            resultMap.put("ResultMsg", "版本更新异常");
        }finally {
            MutexLock.getInit().unLockMutex();
            try {
                // The status is sent before any restart command runs. Key 3 wins over key 4, so
                // when both are set only restart_client.sh runs.
                String json = JSONObject.toJSONString(resultMap);
                RMQUtil.getInit().sendMsg(CToSCode.CTS_UPDATE_VERSION.getReqCode(), json);
                //当有工具下发自动更新时候  重启工具  每次更新一个
                String cmd = "";
                if (ObjUtils.isNotNull(recvMap.get(3))) {
                    cmd = "sh /data/baixun_ext/restart_client.sh";
                } else if (ObjUtils.isNotNull(recvMap.get(4))) {
                    // The script runs detached in the background with its output discarded, so
                    // this call does not wait for it.
                    cmd = "nohup sh " + recvMap.get(4) + " > /dev/null 2>&1 &";
                }
                if (ObjUtils.isNotNull(cmd)) {
                    LocalRunCmd.runLocalShellCommand(cmd);
                }
            } catch (Throwable e) {
                logger.info("",e);
            }
        }

    }

    /**
     * Runs the same script as procDeployUpstreamInfo but replies with CTS_DEPLOYDOMAIN_RE. The
     * reply also carries the message's dId, which is set only when the script call returns without
     * throwing.
     */
    public void deployDomainInfo(JSONObject jsonObject) {

        SiteUpstreamNo suNo = copySuNo(jsonObject);
        try {
            JSONObject msgJsonObj = jsonObject.getJSONObject("msg");
            String cmd = "cd /data/baixun_ext/script/my_shell/; sh w_create_site.sh " + ApplyCert.shellQuote(msgJsonObj.toString());
            LocalRunCmd.runLocalShellCommand(cmd);
            suNo.setdId(msgJsonObj.getString("dId"));
        } catch (Exception e) {
            logger.error("",e);
            suNo.setRetValue(1);
        }

        try {
            RMQUtil.getInit().sendMsg(CToSCode.CTS_DEPLOYDOMAIN_RE.getReqCode(), suNo);
        } catch (Exception e) {
            logger.error("",e);
        }
    }

    /**
     * Starts the reply at retValue 0 and copies userId, sId, nId and uuid from the nested "msg"
     * object; absent keys leave those fields null.
     */
    private SiteUpstreamNo copySuNo(JSONObject jsonObject){

        SiteUpstreamNo suNo = new SiteUpstreamNo();

        JSONObject msgJsonObj = jsonObject.getJSONObject("msg");
        suNo.setRetValue(0);
        suNo.setUserId(msgJsonObj.getLong("userId"));
        suNo.setsId(msgJsonObj.getInteger("sId"));
        suNo.setnId(msgJsonObj.getInteger("nId"));
        suNo.setUuid(msgJsonObj.getString("uuid"));
        return suNo;
    }

}
