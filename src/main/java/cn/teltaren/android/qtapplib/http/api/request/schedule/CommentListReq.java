/*
 * Pages through a course's comments by a timestamp cursor rather than a page number: dt marks the
 * boundary, pullType the direction and size the page length, scoped by uid, role and courseId.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 课程评价列表分页请求
 */
public class CommentListReq extends BaseReq {
    private String uid;
    private int role;
    private String courseId;
    /** 时间戳边界，0表示从头拉取 */
    private long dt;
    /** 拉取方向 */
    private int pullType;
    /** 每页条数 */
    private int size;
    /**
     * Filters which kind of comment is listed; it is independent of the dt cursor and stays 0
     * unless set.
     */
    private int commentType;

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

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public long getDt() {
        return dt;
    }

    /**
     * A later call moves the cursor; setting it back to 0 starts over from the first page.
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

    public void setSize(int size) {
        this.size = size;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }
}
