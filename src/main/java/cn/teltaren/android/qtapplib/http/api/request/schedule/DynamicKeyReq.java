/*
 * Requests a channel key for one course, naming the caller by a composite account string plus the
 * numeric agoraUId.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 获取声网动态密钥请求
 */
public class DynamicKeyReq extends BaseReq {
    /** uid_role_agoraUId */
    private String account;
    private String courseId;
    /**
     * The same value forms the last part of account, e.g. uid u1, role 2 and agoraUId 1001 give
     * u1_2_1001.
     */
    private long agoraUId;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public long getAgoraUId() {
        return agoraUId;
    }

    public void setAgoraUId(long agoraUId) {
        this.agoraUId = agoraUId;
    }
}
