/*
 * Names a teacher and the wanted follow state; since follow defaults to 0, leaving setFollow
 * uncalled makes the request an unfollow.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 关注(follow 1)或取消关注(follow 0)老师的请求
 */
public class TeacherFollowReq extends BaseReq {
    private String teacherId;
    private int follow;

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }
}
