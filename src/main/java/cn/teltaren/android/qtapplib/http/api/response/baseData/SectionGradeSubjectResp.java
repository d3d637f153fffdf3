/*
 * Holds sections in a public list field, each SectionMixBean combining a section with its grades
 * and subjects.
 */
package cn.teltaren.android.qtapplib.http.api.response.baseData;

import cn.teltaren.android.qtapplib.bean.baseData.SectionMixBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.ArrayList;

/**
 * 学段及其下的年级、科目
 */
public class SectionGradeSubjectResp extends BaseResp {
    public ArrayList<SectionMixBean> items;
}
