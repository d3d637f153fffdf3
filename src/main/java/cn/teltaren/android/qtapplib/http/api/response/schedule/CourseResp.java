/*
 * Returns only the sketchId assigned to a newly created course, read through its getter.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 新建课程的结果
 */
public class CourseResp extends BaseResp {
    private String sketchId;

    public String getSketchId() {
        return sketchId;
    }
}
