/*
 * Holds only the teacher id whose home page is loaded, set through its single setter.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 老师主页信息的请求
 */
public class TeacherInfoIdReq extends BaseReq {
    private String teacherId;

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }
}
