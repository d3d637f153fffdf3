/*
 * Report payload with a creation time and a platform code; unlike the sibling requests it does not
 * extend BaseReq.
 */
package cn.teltaren.android.qtapplib.http.api.request.report;

/**
 * 上报报表数据的请求：创建时间与平台（1 为 Android）
 */
public class ReportPushReq<T> {
    private long createTime;
    private int platform;

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
