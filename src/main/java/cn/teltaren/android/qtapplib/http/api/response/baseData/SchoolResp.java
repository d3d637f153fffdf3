/*
 * Holds one page of schools in a public list, with isLast telling the caller whether to ask for
 * another page.
 */
package cn.teltaren.android.qtapplib.http.api.response.baseData;

import cn.teltaren.android.qtapplib.bean.baseData.SchoolBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.ArrayList;

/**
 * 学校分页数据
 */
public class SchoolResp extends BaseResp {
    public ArrayList<SchoolBean> items;
    /** 非0表示已是最后一页 */
    public int isLast;
}
