/*
 * Holds a plain list of sections in a public field, with no grades or subjects nested inside.
 */
package cn.teltaren.android.qtapplib.http.api.response.baseData;

import cn.teltaren.android.qtapplib.bean.baseData.SectionBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.ArrayList;

/**
 * 学段数据
 */
public class SectionResp extends BaseResp {
    public ArrayList<SectionBean> items;
}
