/*
 * Maps one row of the Alipay table: the app id, the signing type, two key fields and a server
 * address. Each is a plain string stored under the column of the field's name, and the getters
 * return it unchanged.
 */
package cn.brisavik.app.bmob;

import cn.bmob.v3.BmobObject;

/**
 * Payment configuration (table Alipay).
 */
public class Alipay extends BmobObject {

    private String privateKey;
    private String alipayPublicKey;
    private String serverUrl;
    /**
     * Names the signature algorithm paired with the two key fields; this class does not check its
     * value.
     */
    private String signType;
    private String appid;

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getAlipayPublicKey() {
        return alipayPublicKey;
    }

    public void setAlipayPublicKey(String alipayPublicKey) {
        this.alipayPublicKey = alipayPublicKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
