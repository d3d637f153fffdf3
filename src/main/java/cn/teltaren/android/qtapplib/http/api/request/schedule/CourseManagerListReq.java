/*
 * Pages a teacher's course list with page number, page size and the current-or-past type filter,
 * all set through setters only.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 老师课程管理列表的请求: type 1 当前课程, 2 过往课程
 */
public class CourseManagerListReq extends BaseReq {
    private int pageNo;
    private int pageSize;
    private int type;

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setType(int type) {
        this.type = type;
    }
}
