package cn.teltaren.android.qtapplib.bean.schedule;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Where the course list of one section and subject stood when it was cached: the grade, sort,
 * page and whether the last page was reached.
 */
@DatabaseTable(tableName = "HomePageSubjectStateBean")
public class HomePageSubjectStateBean extends BaseBean {
    @DatabaseField
    private long sectionId;
    @DatabaseField
    private long gradeId;
    @DatabaseField
    private long subjectId;
    @DatabaseField
    private boolean noMoreData;
    @DatabaseField
    private int sortBy;
    @DatabaseField
    private int pageNum;

    public HomePageSubjectStateBean() {
    }

    public HomePageSubjectStateBean(long sectionId, long gradeId, long subjectId, boolean noMoreData, int sortBy, int pageNum) {
        this.sectionId = sectionId;
        this.gradeId = gradeId;
        this.subjectId = subjectId;
        this.noMoreData = noMoreData;
        this.sortBy = sortBy;
        this.pageNum = pageNum;
    }

    public long getGradeId() {
        return gradeId;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public int getSortBy() {
        return sortBy;
    }

    public int getPageNum() {
        return pageNum;
    }
}
