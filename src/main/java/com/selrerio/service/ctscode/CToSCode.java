/*
 * Lists the client-to-server message codes, each pairing a numeric request code with a
 * description. Only getReqCode exposes a value. The numbers are not in declaration order: 110
 * comes before 103.
 */
package com.selrerio.service.ctscode;

public enum CToSCode {
    /**
     * 发送S端节点docker和myNginx的状态
     */
    CTS_INFORM_DOCKER_AND_MY_NGINX_STATE(99,"告知S端节点docker和myNginx的状态"),
    /**
     * 客户端注册
     */
    CTS_CLIENT_REG(100,"通知服务器客户端注册"),

    /**
     * 服务器部署Upstream信息确认
     */
    CTS_DEPLOYUPSTREAM_RE(102,"服务器部署upstream信息"),

    /**
     * 服务器部署域名信息确认
     */
    CTS_DEPLOYDOMAIN_RE(110,"服务器部署域名信息"),

    /**
     * 删除信息
     */
    CTS_DEL_INFO(103,"服务器删除信息"),

    /**
     * 封IP
     */
    CTS_BAN_IP_INFO(106,"日志ip封禁消息"),

    /**
     * 版本更新
     */
    CTS_UPDATE_VERSION(113,"版本更新消息"),

    /**
     * Has no Javadoc, unlike the other constants; its description is the same as that of the
     * server-side certificate code.
     */
    CTS_APPLY_CERT_RE(114,"申请证书"),

    /**
     * Ends the constant list so that fields and the constructor can follow.
     */
    ;

    int reqCode;
    String desc;

    public int getReqCode() {
        return reqCode;
    }

    CToSCode(int reqCode, String desc) {
        this.reqCode = reqCode;
        this.desc = desc;
    }
}
