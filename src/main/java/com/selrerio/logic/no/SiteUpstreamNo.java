/*
 * Reply object that SiteProc fills from a deploy message and sends back through RMQUtil, carrying
 * the request's identifiers and a result code.
 */
package com.selrerio.logic.no;

public class SiteUpstreamNo {

    /**
     * All fields are boxed types, so any that are not copied from the message stay null rather
     * than 0.
     */
    Integer sId;
    Integer nId;
    String dId;
    String uuid;
    Integer source_load_type;
    Long userId;
    /**
     * SiteProc sets retValue to 0 before running a deploy script and to 1 if that step throws.
     */
    Integer retValue;

    public Integer getsId() {
        return sId;
    }

    public void setsId(Integer sId) {
        this.sId = sId;
    }

    public Integer getnId() {
        return nId;
    }

    public void setnId(Integer nId) {
        this.nId = nId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getSource_load_type() {
        return source_load_type;
    }

    public void setSource_load_type(Integer source_load_type) {
        this.source_load_type = source_load_type;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getRetValue() {
        return retValue;
    }

    public void setRetValue(Integer retValue) {
        this.retValue = retValue;
    }

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }
}
