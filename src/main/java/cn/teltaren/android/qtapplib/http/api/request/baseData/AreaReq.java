/*
 * Names the area whose children are looked up, and whether the whole tree below it comes back or
 * only the next level.
 */
package cn.teltaren.android.qtapplib.http.api.request.baseData;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 省市区查询请求；areaCode为"0"时查询省份
 */
public class AreaReq extends BaseReq {
    /**
     * If this is never set it stays null, not "0", so it is not a province query.
     */
    private String areaCode;
    /** 1请求全部层级（省及其下属市区），0只请求下一级 */
    private int isAll;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public int getIsAll() {
        return isAll;
    }

    /**
     * If this is never called, isAll stays 0, and only the next level is asked for.
     */
    public void setIsAll(int isAll) {
        this.isAll = isAll;
    }
}
