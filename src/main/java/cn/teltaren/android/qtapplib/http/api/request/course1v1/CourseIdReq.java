/*
 * Request body carrying a course id plus a sign field that starts as the MD5 of a fixed literal,
 * computed through MD5Tools, and can be replaced through its setter.
 */
package cn.teltaren.android.qtapplib.http.api.request.course1v1;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.utils.MD5Tools;

public class CourseIdReq extends BaseReq{
    private String courseId;
    private String sign= MD5Tools.MD5("qfdqfd");
    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }


    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
