/*
 * Asks for one page of a user's messages, named by uid and role. The page is bounded by the
 * timestamp dt, fetched in the direction pullType gives, with size as the page length.
 */
package cn.teltaren.android.qtapplib.http.api.request.message;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 消息列表分页请求
 */
public class MessageListReq extends BaseReq {
    private String uid;
    private int role;
    /** 时间戳边界 */
    private long dt;
    /** 拉取方向 */
    private int pullType;
    /** 每页条数 */
    private int size;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getDt() {
        return dt;
    }

    /**
     * The bound is stored as a long with no unit conversion, so the caller's timestamp is sent
     * unchanged.
     */
    public void setDt(long dt) {
        this.dt = dt;
    }

    public int getPullType() {
        return pullType;
    }

    public void setPullType(int pullType) {
        this.pullType = pullType;
    }

    public int getSize() {
        return size;
    }

    /**
     * If never set, the page size stays 0 and is still sent.
     */
    public void setSize(int size) {
        this.size = size;
    }
}
