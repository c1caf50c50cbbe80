/*
 * Reads an update manifest and applies it locally. readFileContent loads a UTF-8 file as a list of
 * lines; cpFile takes such lines, backs up and replaces each named file with shell commands from
 * LocalRunCmd, then runs a script or records the path in a caller's map according to each line's
 * flag.
 */
package com.selrerio.common;

import com.selrerio.client.conf.ClientConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class FileUtil {

    /**
     * A missing or unreadable file is only logged, so the caller gets an empty or partial list
     * rather than an exception.
     */
    public static List<String> readFileContent(String fileName, final Logger logger) {
        List<String> dataList = new ArrayList<>();
        BufferedReader bufferedReader = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fileName);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String str = null;
            while ((str = bufferedReader.readLine()) != null) {
                dataList.add(str);
            }
        } catch (FileNotFoundException e) {
            logger.info("FileNotFoundException:", e);
        } catch (IOException e) {
            logger.info("IOException:", e);
        } finally {
            try {
                if (ObjUtils.isNotNull(inputStream)) {
                    inputStream.close();
                }
                if (ObjUtils.isNotNull(bufferedReader)) {
                    bufferedReader.close();
                }
            } catch (IOException e1) {
                logger.info("close IOException:", e1);
            }
        }
        return dataList;
    }

    /**
     * Each line is expected as directory|name1,name2|flag|delay, for example
     * "/opt/app|run.sh,app.jar|1|5": both names are copied into /opt/app, then run.sh is executed
     * with sh and followed by ObjUtils.sleep(5), while app.jar gets no action because flag 1
     * applies only to names containing .sh.
     */
    public static void cpFile(final List<String> dataList, final String updateVerNum, final Map<Integer, String> resultMap, final Logger logger) {
        //移动文件
        //版本文件路径
        final String updateFolder = ClientConfig.inst().getConfig("update.folder");
        dataList.forEach(d -> {
            logger.info("cpFile:{}", d);
            final String[] strData = d.split("\\|");
            final List<String> cpFileNames = Arrays.asList(strData[1].split(","));
            cpFileNames.forEach(fn -> {
                final String fileName = strData[0].trim() + File.separator + fn.trim();
                //cp 复制文件
                try {
                    boolean fileExists = LocalRunCmd.fileExists(fileName);
                    if (fileExists) {
                        //文件已存在则先备份
                        String cmd = "cp " + fileName + " " + fileName + ".bak";
                        LocalRunCmd.execCommand(cmd);
                    }
                    // The source joins updateVerNum and the update.folder setting with no
                    // separator, then the name; the target is the directory, so the name is kept.
                    String cmd = "cp " + updateVerNum + updateFolder + File.separator + fn.trim() + " " + strData[0].trim();
                    LocalRunCmd.execCommand(cmd);

                    if (ObjUtils.isNotNull(strData[2])) {
                        switch (Integer.valueOf(strData[2].trim())) {
                            case 1:
                                if (fn.contains(".sh")) {
                                    LocalRunCmd.execCommand("sh " + fileName);
                                    if (Integer.valueOf(strData[3]) > 0) {
                                        ObjUtils.sleep(Integer.valueOf(strData[3]));
                                    }
                                }
                                break;
                            case 2:
                            case 3:
                            case 4:
                                // Flags 2 to 4 only record the full path keyed by flag, so a later
                                // name with the same flag replaces an earlier one.
                                resultMap.put(Integer.valueOf(strData[2].trim()), strData[0].trim() + File.separator + fn.trim());
                                break;
                            default:
                                logger.info("======  server update error flag:{} ", strData[2]);
                                break;
                        }
                    }
                } catch (Throwable e) {
                    // An exception for one name, such as a missing or non-numeric flag, is logged
                    // and the loop moves on; the copy already made stays.
                    logger.error("cpFile 备份源文件出错 ", e);
                }

            });
        });
    }


}
