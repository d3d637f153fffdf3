/*
 * Wraps one person's courseware images in a single list. Coursewares1V1Resp uses one instance for
 * the teacher and one for the assistant.
 */
package cn.teltaren.android.qtapplib.http.api.response.course1v1;

import cn.teltaren.android.qtapplib.bean.ImageBean;

import java.util.List;

/**
 * 一个人（老师或助教）的课件图片
 */
public class Coursewares {
    private List<ImageBean> coursewares;

    public List<ImageBean> getCoursewares() {
        return coursewares;
    }

    public void setCoursewares(List<ImageBean> coursewares) {
        this.coursewares = coursewares;
    }
}
