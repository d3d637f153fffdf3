/*
 * Carries the prices a teacher may choose from as a list of integers.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 老师可选的课程价格
 */
public class PriceResp extends BaseResp {
    /**
     * Entries are boxed, so unboxing a null entry would throw.
     */
    private List<Integer> prices;

    public List<Integer> getPrices() {
        return prices;
    }
}
