/*
 * Holds per-section grade groups in a public field that is read and written directly, with no
 * accessors.
 */
package cn.teltaren.android.qtapplib.http.api.response.baseData;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.ArrayList;

/**
 * 按学段分组的年级数据
 */
public class GradeResp extends BaseResp {
    public ArrayList<GradeList> items;
}
