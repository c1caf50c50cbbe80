/*
 * Carries a certificate request: the certId, the realmNames and cname strings, and an isRenew
 * value held as an int.
 */
package com.selrerio.logic.modle;

public class ApplyCertReq {

    String certId;
    String realmNames;
    String cname;
    /**
     * isRenew is a primitive int, so it reads 0 when it was never set.
     */
    int isRenew;

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getRealmNames() {
        return realmNames;
    }

    public void setRealmNames(String realmNames) {
        this.realmNames = realmNames;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public int getIsRenew() {
        return isRenew;
    }

    public void setIsRenew(int isRenew) {
        this.isRenew = isRenew;
    }
}
