/*
 * Lists the server-to-client message codes that MessageHandle maps to handlers through getReqCode.
 * Every constant here has a registered handler. The numbers must stay unique, because a repeated
 * number would replace the earlier handler.
 */
package com.selrerio.service.stccode;

public enum SToCCode {

    /**
     * Unlike the other constants, it uses a small number (99) instead of a six-digit one.
     */
    STC_PING(99,"PING"),

    STC_CLIENT_REG_RE(100100,"返回通知服务器客户端注册"),

    /**
     * 通知客户端新增站点
     */
    STC_DEPLOYUPSTREAM_INFO(100102,"通知客户端新增站点"),

    /**
     * 通知客户端删除站点
     */
    STC_CLIENT_SITE_DEL(100103,"通知客户端删除站点"),

    /**
     * 通知客户端新增域名
     */
    STC_CLIENT_DOMAIN_ADD(100201,"通知客户端新增域名"),

    /**
     * 清除缓存
     */
    STC_CLEAR_CACHE_INFO(100106,"清除缓存"),

    /**
     * 版本更新
     */
    STC_UPDATE_VERSION(100113,"版本更新消息"),

    /**
     * 申请证书
     */
    STC_APPLY_CERT(100114,"申请证书"),



    /**
     * Closes the constant list.
     */
    ;


    int reqCode;
    String desc;

    public int getReqCode() {
        return reqCode;
    }

    SToCCode(int reqCode, String desc) {
        this.reqCode = reqCode;
        this.desc = desc;
    }
}
