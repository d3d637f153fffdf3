package cn.teltaren.android.qtapplib.bean.schedule;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One file of a lesson replay: a courseware page, a photo, the doodle or chat scripts and their
 * index files, the voice or the background video. type takes the CourseReplyInfoList.TYPE_
 * values, pageId orders the pages, url is the server URL (or the local path before upload) and
 * size is the file size in bytes.
 */
@DatabaseTable(tableName = "CourseReplayInfoBean")
public class CourseReplayInfoBean extends BaseBean implements Serializable {

    @DatabaseField
    private String courseId;
    @DatabaseField
    private int type;
    @DatabaseField
    private int pageId;
    @DatabaseField
    private String url;
    @DatabaseField
    private long size;

    public CourseReplayInfoBean() {
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
