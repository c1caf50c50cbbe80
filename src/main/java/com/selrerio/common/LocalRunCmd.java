/*
 * Runs shell commands through /bin/bash -c and turns their text output into strings, then builds
 * file checks, folder creation, removal and container restarts on top of that. The two
 * runLocalShellCommand forms and execCommand differ in which streams they read and in logging;
 * fileExists and folderExists parse the output of the one-argument form, while the remaining
 * helpers go through execCommand. Some methods return fixed values in debug mode from DebugConfig
 * without starting a process.
 */
package com.selrerio.common;

import com.selrerio.config.DebugConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalRunCmd {


    private static Logger logger = LoggerFactory.getLogger(LocalRunCmd.class);

    /**
     * Reads only standard output, so error text is dropped; with isEnter false lines are joined
     * with no separator, for example "a" and "b" become "ab". Any IOException is logged and the
     * text read so far is returned.
     */
    public static String runLocalShellCommand(String command, boolean isEnter) {
        StringBuffer b = new StringBuffer();

        try {
            ProcessBuilder p = new ProcessBuilder("/bin/bash", "-c", command);
            Process process = p.start();
            BufferedInputStream bis = new BufferedInputStream(process.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
            String line;

            while ((line = br.readLine()) != null) {
                b.append(line);
                if (isEnter) {
                    b.append(GVar.ENTER);
                }
            }

            bis.close();
            br.close();
        } catch (IOException e) {
            logger.info("", e);
        }

        return b.toString();
    }

    public static String runLocalShellCommand(String command) {

        // In debug mode no process is started and the result is empty, which fileExists and
        // folderExists never reach because they check debug mode first.
        if (DebugConfig.getInit().isDebug()) {
            return "";
        }
        logger.info("runLocalShellCommand:{}", command);
        StringBuffer b = new StringBuffer();
        try {
            ProcessBuilder p = new ProcessBuilder("/bin/bash", "-c", command);
            Process process = p.start();
            BufferedInputStream bis = new BufferedInputStream(process.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
            String line;
            // Standard output is read to its end before standard error, so the result lists all
            // output lines first, then all error lines.
            while ((line = br.readLine()) != null) {
                b.append(line).append(GVar.ENTER);
            }
            BufferedInputStream error = new BufferedInputStream(process.getErrorStream());
            BufferedReader brError = new BufferedReader(new InputStreamReader(error));
            while ((line = brError.readLine()) != null) {
                b.append(line).append(GVar.ENTER);
            }

            bis.close();
            br.close();
            error.close();
            brError.close();
        } catch (IOException e) {
            logger.info("", e);
        }

        return b.toString();
    }

    /**
     * 执行linux命令行 需要带返回结果
     */
    public static String execCommand(String cmd) {
        logger.info("命令行内容：{}", cmd);
        StringBuffer buffer = new StringBuffer();
        BufferedReader br = null;
        SequenceInputStream bis = null;
        Process process = null;
        try {
            ProcessBuilder p = new ProcessBuilder("/bin/bash", "-c", cmd);
            process = p.start();
            // SequenceInputStream drains standard output completely before it starts on standard
            // error, giving one combined text in that order.
            bis = new SequenceInputStream(process.getInputStream(), process.getErrorStream());
            br = new BufferedReader(new InputStreamReader(bis));
            String line;
            while ((line = br.readLine()) != null) {
                buffer.append(line).append(GVar.ENTER);
            }
        } catch (Exception e) {
            logger.error("命令执行失败,失败原因", e);
        } finally {
            try {
                if (ObjUtils.isNotNull(bis)) {
                    bis.close();
                }
                if (ObjUtils.isNotNull(br)) {
                    br.close();
                }

                if (ObjUtils.isNotNull(process)) {
                    // destroy runs after the output has been read, ending the process if it is
                    // still alive.
                    process.destroy();
                }
            } catch (Exception e) {
                logger.error("流关闭异常", e);
            }
        }
        logger.info("result:{}", buffer.toString());
        return buffer.toString();
    }


    /**
     * 判断文件存在不存在
     */
    public static boolean fileExists(String file) {

        if (DebugConfig.getInit().isDebug()) {
            return true;
        }
        try {
            StringBuffer buffer = new StringBuffer();
            // The script prints false or true; the check looks for the substring true, so any
            // output lacking it, including an empty result, counts as missing.
            buffer.append("if [ ! -f ").append(file).append(" ];then echo \"false\"; else echo \"true\"; fi");
            String result = runLocalShellCommand(buffer.toString());
            if (!result.contains("true")) {
                //文件不存在
                return false;
            } else {
                //文件存在
                return true;
            }
        } catch (Exception e) {
            logger.info("", e);
        }
        return false;
    }

    /**
     * 判断文件夹存在不存在
     */
    public static boolean folderExists(String filePath) {
        if (DebugConfig.getInit().isDebug()) {
            return true;
        }
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("if [ ! -d ").append(filePath).append(" ];then echo \"false\"; else echo \"true\"; fi");
            String result = runLocalShellCommand(buffer.toString());
            if (!result.contains("true")) {
                //文件夹不存在
                return false;
            } else {
                //文件夹存在
                return true;
            }
        } catch (Exception e) {
            logger.info("", e);
        }
        return false;
    }

    /**
     * 创建文件夹
     */
    public static boolean creatFolder(String filePath) {
        try {

            StringBuffer buffer = new StringBuffer();
            // mkdir -p runs only when the directory is absent and also creates missing parents;
            // otherwise the script just prints ok. The method returns true whatever the command
            // did.
            buffer.append("if [ ! -d ").append(filePath).append(" ];then\n")
                    .append("mkdir -p ").append(filePath).append("\n")
                    .append("else\n")
                    .append("echo \"ok\"\n")
                    .append("fi");
            execCommand(buffer.toString());
        } catch (Exception e) {
            logger.error("删除文件失败", e);
        }
        return true;
    }

    /**
     * 删除本地文件
     */
    public static Boolean rmFile(String filePath) {
        try {
            StringBuffer cmd = new StringBuffer();
            // rm -rf deletes directories recursively and reports nothing for a missing path; the
            // method's result is always false regardless of outcome.
            cmd.append("rm -rf ").append(filePath);
            execCommand(cmd.toString());
        } catch (Exception e) {
            logger.error("删除文件失败", e);
        }

        return false;
    }

    /**
     * 重载docker nginx
     *
     * @return 成功 (true, "")，失败 (false, 检查输出)
     */
    public static Pair<Boolean, String> reloadDockerNginx() {
        // nginx -t is run inside the mynginx container first, and reload is issued only when its
        // output contains test is successful; otherwise the check output is returned for the
        // caller to show.
        String result = execCommand("docker exec -t mynginx bash -c 'nginx -t'");
        if (result.contains("test is successful")) {
            execCommand("docker exec -t mynginx bash -c 'nginx -s reload'");
            return new Pair<>(true, "");
        } else {
            //配置检查失败
            return new Pair<>(false, result);
        }
    }

    /**
     * 重启docker 和 mynginx
     *
     * @return success true faile false
     */
    public static Boolean restartDockerAndMynginx() {
        try {
            execCommand("service docker restart");
            // The result of restartNginx is not checked, so this returns false only if an
            // exception escapes the two calls.
            LocalRunCmd.restartNginx();
        } catch (Exception e) {
            logger.error("重启docker,重启mynginx", e);
            return false;
        }
        return true;
    }

    /**
     * 重启nginx
     *
     * @return boolean 成功 true 失败 false
     */
    public static boolean restartNginx() {
        try {
            String result = execCommand("docker restart mynginx");
            // docker restart prints the container name on success, so anything other than exactly
            // mynginx after trimming, such as an error message, yields false.
            if (!"mynginx".equals(result.trim())) {
                return false;
            }
        } catch (Exception e) {
            logger.error("重启nginx服务失败");
            return false;
        }
        return true;
    }
}
