/*
 * Asks for a course's detail page by sketch id plus course type; both fields can be set but not
 * read back here.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 课程详情查询请求
 */
public class CourseIntroduceReq extends BaseReq {
    private String sketchId;
    private int courseType;

    public void setSketchId(String sketchId) {
        this.sketchId = sketchId;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }
}
