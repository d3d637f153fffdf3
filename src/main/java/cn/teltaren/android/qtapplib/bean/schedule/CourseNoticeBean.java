package cn.teltaren.android.qtapplib.bean.schedule;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A rolling notice of the course home page. Type 2 notices open their page (htmlUrl) when tapped.
 * isClosed is set when the user closes the notices, and is stored with them.
 */
@DatabaseTable(tableName = "CourseNoticeBean")
public class CourseNoticeBean extends BaseBean {
    @DatabaseField
    private String noticeId;
    @DatabaseField
    private String content;
    @DatabaseField
    private String htmlUrl;
    @DatabaseField
    private int type;
    @DatabaseField
    private boolean isClosed;

    public boolean isClosed() {
        return isClosed;
    }

    public void setIsClosed(boolean isClosed) {
        this.isClosed = isClosed;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getContent() {
        return content;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public int getType() {
        return type;
    }
}
