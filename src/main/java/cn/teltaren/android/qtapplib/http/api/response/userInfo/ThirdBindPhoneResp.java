/*
 * Carries the result of binding a phone number to a third-party account, together with the new
 * access token and its validity value.
 */
package cn.teltaren.android.qtapplib.http.api.response.userInfo;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 第三方账号绑定手机号的结果；绑定成功时带回新的token
 */
public class ThirdBindPhoneResp extends BaseResp {
    /** 1表示绑定成功 */
    private int success;
    /**
     * Only meaningful when success is 1.
     */
    private String access_token;
    private long validToken;

    /**
     * Compare with 1; any other value, including the default 0, means the binding did not succeed.
     */
    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getValidToken() {
        return validToken;
    }

    public void setValidToken(long validToken) {
        this.validToken = validToken;
    }
}
