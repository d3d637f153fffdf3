/*
 * Holds one page of course reviews together with four review counts for the filter tabs. The list
 * holds a single page while the counts are separate ints, so items.size() need not equal allCount.
 * Each count reads 0 when absent.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.CommentBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 课程评价分页数据及各类评价数量
 */
public class CommentResp extends BaseResp {
    private List<CommentBean> items;
    /** 全部 */
    private int allCount;
    /** 好评 */
    private int likeCount;
    /** 中评 */
    private int midCount;
    /** 差评 */
    private int unlikeCount;

    public List<CommentBean> getItems() {
        return items;
    }

    public void setItems(List<CommentBean> items) {
        this.items = items;
    }

    /**
     * Nothing here makes allCount equal likeCount + midCount + unlikeCount, so callers that show
     * these counts side by side should not rely on that sum.
     */
    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getMidCount() {
        return midCount;
    }

    public void setMidCount(int midCount) {
        this.midCount = midCount;
    }

    public int getUnlikeCount() {
        return unlikeCount;
    }

    public void setUnlikeCount(int unlikeCount) {
        this.unlikeCount = unlikeCount;
    }
}
