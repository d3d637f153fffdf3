/*
 * Holds region entries in a public list field, accessed directly because the class has no getters.
 */
package cn.teltaren.android.qtapplib.http.api.response.baseData;

import cn.teltaren.android.qtapplib.bean.baseData.ProvinceBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.ArrayList;

/**
 * 省市区数据
 */
public class ProvinceResp extends BaseResp {
    public ArrayList<ProvinceBean> items;
}
