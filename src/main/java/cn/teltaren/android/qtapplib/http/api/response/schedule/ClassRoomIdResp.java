/*
 * Response model returning a classroom id and an integer course status, on top of the common
 * fields inherited from BaseResp; status stays 0 unless it is set.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

public class ClassRoomIdResp extends BaseResp{
    /**
     * 房间号id
     */
    private String classroomId;

    /**
     * 课程状态
     */
    private int status;


    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
