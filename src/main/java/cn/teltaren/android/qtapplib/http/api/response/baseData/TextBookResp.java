/*
 * Holds textbook editions as a public list of TextBookBean, read directly by callers.
 */
package cn.teltaren.android.qtapplib.http.api.response.baseData;

import cn.teltaren.android.qtapplib.bean.baseData.TextBookBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.ArrayList;

/**
 * 教材版本数据
 */
public class TextBookResp extends BaseResp {
    public ArrayList<TextBookBean> items;
}
