package cn.thinkjoy.common.protocol;

import java.io.Serializable;

/**
 * Response envelope parsed by gson: rtnCode is the server's return code (see RtnCodeEnum), msg
 * its message, and bizData the business payload, typed by T.
 */
public class ResponseT<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private String rtnCode;
    private String msg;
    private T bizData;

    public String getRtnCode() {
        return rtnCode;
    }

    public void setRtnCode(String rtnCode) {
        this.rtnCode = rtnCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getBizData() {
        return bizData;
    }

    public void setBizData(T bizData) {
        this.bizData = bizData;
    }
}
