package cn.teltaren.android.qtapplib.http.api.response;

/**
 * Base of the business data (bizData) returned in a response envelope. Endpoints without a
 * payload of their own answer with these fields.
 */
public class BaseResp {
    /** 结果值，含义因接口而异（如匿名登录返回新token，订单状态返回状态码） */
    private String result;
    /** 给用户的提示信息 */
    private String alert;
    private String message;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
