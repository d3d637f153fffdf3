/*
 * Request parameters naming a course id and a sketch id, adding them to whatever common fields
 * BaseReq provides; both stay null until their setters are called.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

public class ClassRoomIdReq extends BaseReq{
        private String courseId;
        private String sketchId;


        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

    public String getSketchId() {
        return sketchId;
    }

    public void setSketchId(String sketchId) {
        this.sketchId = sketchId;
    }
}
