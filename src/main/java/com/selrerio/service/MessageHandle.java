/*
 * Turns incoming message strings into calls on SiteProc and ApplyCert. proc unwraps a queue
 * message into MQMessageVo and hands only its content to MsgHandleList, while runMsgList takes a
 * JSON string, reads msgHeadInfo.code and calls the handler stored in funMap under that number.
 * The private constructor fills funMap once, so every handler is in place before getInit returns
 * the shared instance. Handlers get the whole message object, and most pass on only its "msg"
 * field.
 */
package com.selrerio.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selrerio.client.rabbitmq.vo.MQMessageVo;
import com.selrerio.common.ObjUtils;
import com.selrerio.logic.ApplyCert;
import com.selrerio.logic.SiteProc;
import com.selrerio.logic.scheduled.MsgHandleList;
import com.selrerio.service.stccode.SToCCode;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageHandle {
    interface IActionHandler {
        void doAction(JSONObject jsonObj);
    }

    private Logger logger = LoggerFactory.getLogger(MessageHandle.class);
    /**
     * Keyed by SToCCode.getReqCode(); two codes with the same number would leave only the later
     * handler.
     */
    Map<Integer, IActionHandler> funMap = new HashMap<>();
    private static MessageHandle mh = null;
    ApplyCert applyCert = new ApplyCert();
    SiteProc siteProc = new SiteProc();

    /**
     * Builds the instance on first call and returns that same object afterwards, so funMap and the
     * two processors are shared by all callers.
     */
    public static MessageHandle getInit() {
        if (mh == null) {
            mh = new MessageHandle();
        }
        return mh;
    }

    /**
     * HashMap.put replaces any handler already stored under the same request code.
     */
    private void funRegister(SToCCode responseCode, IActionHandler iActionHandler) {
        funMap.put(responseCode.getReqCode(), iActionHandler);

    }

    /**
     * 处理消息
     *
     * @param objMsg
     */
    public void proc(String objMsg) {
        // Only the content of the message object goes on to MsgHandleList; the other MQMessageVo
        // fields are dropped here.
        MQMessageVo mqMessageVo = JSONObject.toJavaObject(JSONObject.parseObject(objMsg), MQMessageVo.class);
        MsgHandleList.addList(mqMessageVo.getContent());
    }

    /**
     * 消息处理
     *
     * @param objMsg 消息
     */
    public void runMsgList(String objMsg) {
        // Each failure below is logged and ends the call without throwing, so one bad message does
        // not stop the caller.
        try {
            if (ObjUtils.isNull(objMsg)) {
                logger.info("objMsg is null");
                return;
            }
            JSONObject msgJsonObj = JSON.parseObject(objMsg);
            if (ObjUtils.isNull(msgJsonObj)) {
                logger.info("msgJsonObj 消息协议包解析失败 {}", objMsg);
                return;
            }
            JSONObject headInfo = msgJsonObj.getJSONObject("msgHeadInfo");
            if (ObjUtils.isNull(headInfo)) {
                logger.info("headInfo 消息协议包解析失败 {}", objMsg);
                return;
            }
            // The code arrives as text and is converted below, e.g. "100102" becomes 100102 and
            // selects deployUpstreamInfo.
            String code = headInfo.getString("code");
            if (ObjUtils.isNull(code)) {
                logger.info("code 字段错误 {}", objMsg);
                return;
            }
            // A code that is not a number, such as "abc", makes Integer.valueOf throw
            // NumberFormatException, which the catch below logs.
            IActionHandler iActionHandler = funMap.get(Integer.valueOf(code));
            if (null == iActionHandler) {
                logger.info("消息协议不能处理 code:{}", code);
                return;
            }
            // The handler gets the full message, head included, not just the payload.
            iActionHandler.doAction(msgJsonObj);

        } catch (Exception e) {
            // Logs the stack trace with an empty message text.
            logger.error("", e);
        }
    }


    private MessageHandle() {
        // Eight handlers, one for each SToCCode constant.
        funRegister(SToCCode.STC_PING, this::actionPing);
        funRegister(SToCCode.STC_CLIENT_REG_RE, this::actionReClientReg);
        funRegister(SToCCode.STC_DEPLOYUPSTREAM_INFO, this::deployUpstreamInfo);
        funRegister(SToCCode.STC_CLIENT_SITE_DEL, this::delSiteInfo);
        funRegister(SToCCode.STC_CLIENT_DOMAIN_ADD, this::deployDomainInfo);
        funRegister(SToCCode.STC_CLEAR_CACHE_INFO, this::clearCacheInfo);
        funRegister(SToCCode.STC_UPDATE_VERSION, this::updateVersion);
        funRegister(SToCCode.STC_APPLY_CERT, this::actionApplyCert);
    }

    /**
     * Empty, but registered so that code 99 counts as handled and is not logged as an unknown
     * protocol.
     */
    private void actionPing(JSONObject jsonObject) {
    }

    private void deployDomainInfo(JSONObject jsonObject) {
        // Passes the whole message object, unlike the handlers that take only "msg".
        siteProc.deployDomainInfo(jsonObject);
    }

    /**
     * 服务器 返回注册结果
     *
     * @param jsonObj json消息
     */
    private void actionReClientReg(JSONObject jsonObj) {
        logger.info("服务器 返回注册结果 {}", jsonObj);
    }

    /**
     * 删除站点信息
     *
     * @param jsonObj json消息
     */
    private void delSiteInfo(JSONObject jsonObj) {
        // Read as a string here, while the other handlers read "msg" as a JSON object.
        String msg = jsonObj.getString("msg");
        siteProc.procDelFile(msg);
    }

    /**
     * 部署upstream信息
     *
     * @param jsonObj json消息
     */
    private void deployUpstreamInfo(JSONObject jsonObj) {
        siteProc.procDeployUpstreamInfo(jsonObj);
    }

    /**
     * 清除缓存
     *
     * @param jsonObj json消息
     */
    private void clearCacheInfo(JSONObject jsonObj) {
        JSONObject msg = jsonObj.getJSONObject("msg");
        siteProc.procClearCache(msg);
    }

    /**
     * 版本更新
     *
     * @param jsonObj json消息
     */
    private void updateVersion(JSONObject jsonObj) {
        JSONObject msg = jsonObj.getJSONObject("msg");
        siteProc.procUpdateVersion(msg);
    }

    /**
     * action 申请证书
     *
     * @param jsonObj json消息
     */
    private void actionApplyCert(JSONObject jsonObj) {
        JSONObject msg = jsonObj.getJSONObject("msg");
        applyCert.proc(msg);
    }


}
