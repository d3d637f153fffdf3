/*
 * Holds the paging fields for the payment log query. It has the same long page number and int size
 * as the gold log request.
 */
package cn.teltaren.android.qtapplib.http.api.request.balance;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 支付（充值与退款）记录分页请求
 */
public class PayLogsReq extends BaseReq {
    /**
     * The page number is a long, so large page counts fit without overflow.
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
