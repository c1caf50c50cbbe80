/*
 * Shared constants: the base directory for local client data, file names kept under it, and shell
 * and script paths built from it.
 */
package com.selrerio.common;

public class GVar {

    public static final String ENTER = "\n";
    //基础信息目录
    public static final String baixunPath = "/data/example_ext/";
    //注册成功标识名
    public static final String initOK = "init_ok";
    //注册成功标志文件
    public static final String regSuccessfulFile = baixunPath + initOK;

    public static final String touch = "touch ";
    /**
     * Holds only the relative name init_ok after the touch command, unlike regSuccessfulFile,
     * which is the full path.
     */
    public static final String touchFile = touch + initOK;

    /**
     * userName, updateName, MCIDName and IP also serve as configuration keys in RMQUtil when the
     * message header is built.
     */
    public static final String userName = "user_id";

    public static final String userPath = baixunPath + userName;
    //机器版本信息标识
    public static final String updateName = "update_ver.txt";

    public static final String versionFile = baixunPath + updateName;

    public static final String MCIDName = "machine_code_id.txt";

    public static final String MCIDPath = baixunPath + MCIDName;

    public static final String IP = "ip.txt";

    public static final String IPPath = baixunPath + IP;

    public static final String RabbitMQ_RouttingKey = "RMQ_RK";
    //脚本存放路径
    public static final String ScriptPath = baixunPath + "script/";
    //部署脚本
    public static final String DeployScript = ScriptPath + "my_shell/";
    //初始化脚本
    public static final String InitSH = "init.sh";
    //关机标志文件名
    public static final String closeFileName = "close";

}
