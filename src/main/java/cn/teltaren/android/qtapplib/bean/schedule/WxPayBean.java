/*
 * Holds the pay parameters returned for one order. Every field has only a getter, so the object is
 * filled field by field when it is parsed and is then only read, value by value, to build the
 * wallet request.
 */
package cn.teltaren.android.qtapplib.bean.schedule;

/**
 * The signed pay request of an order for the WeChat or QQ wallet SDK (PayImpl).
 */
public class WxPayBean {
    private String orderId;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String packageValue;
    private String sign;

    public String getOrderId() {
        return orderId;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
