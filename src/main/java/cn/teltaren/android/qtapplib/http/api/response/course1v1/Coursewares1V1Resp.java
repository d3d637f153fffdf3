/*
 * Splits a one-to-one course's courseware by owner: teacher images and assistant images each sit
 * in their own Coursewares wrapper. A side that is never filled stays null, so callers check it
 * before reading its list.
 */
package cn.teltaren.android.qtapplib.http.api.response.course1v1;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 1V1课程的老师与助教课件
 */
public class Coursewares1V1Resp extends BaseResp {
    private Coursewares teacher;
    private Coursewares assistant;

    public Coursewares getTeacher() {
        return teacher;
    }

    public void setTeacher(Coursewares teacher) {
        this.teacher = teacher;
    }

    public Coursewares getAssistant() {
        return assistant;
    }

    public void setAssistant(Coursewares assistant) {
        this.assistant = assistant;
    }
}
