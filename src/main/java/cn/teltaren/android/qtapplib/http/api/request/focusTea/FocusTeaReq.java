/*
 * Paging fields for the list of followed teachers, sent as the business data of a request.
 */
package cn.teltaren.android.qtapplib.http.api.request.focusTea;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 关注老师列表分页请求
 */
public class FocusTeaReq extends BaseReq {
    /**
     * This is the same long-page, int-size shape as the balance log requests. Unset values stay 0.
     */
    private long pageNo;
    private int pageSize;

    public long getPageNo() {
        return pageNo;
    }

    public void setPageNo(long pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
