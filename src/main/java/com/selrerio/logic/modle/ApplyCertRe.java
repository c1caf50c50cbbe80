/*
 * Holds the result of a certificate request for one certId: the fullchain and privkey text, an
 * error message and a state code.
 */
package com.selrerio.logic.modle;

public class ApplyCertRe {

    String certId ;
    //证书
    String fullchain ;
    //key
    String privkey;
    String errMsg;
    //申请状态, 初始为0
    int state;


    /**
     * The constructor sets state to 0, and the other fields stay null until they are set.
     */
    public ApplyCertRe(String certId) {
        this.certId = certId;
        this.state = 0;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getFullchain() {
        return fullchain;
    }

    public void setFullchain(String fullchain) {
        this.fullchain = fullchain;
    }

    public String getPrivkey() {
        return privkey;
    }

    public void setPrivkey(String privkey) {
        this.privkey = privkey;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
