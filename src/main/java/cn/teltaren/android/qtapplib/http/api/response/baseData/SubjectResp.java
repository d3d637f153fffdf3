/*
 * Holds per-section subject groups as SubjectList entries in a public field, with no accessors.
 */
package cn.teltaren.android.qtapplib.http.api.response.baseData;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.ArrayList;

/**
 * 按学段分组的科目数据
 */
public class SubjectResp extends BaseResp {
    public ArrayList<SubjectList> items;
}
