package cn.teltaren.android.qtapplib.bean.download;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One thread's block of a file being downloaded: bytes start_position to end_position of url, of
 * which finished_size are done. Rows are found by url and thread_id; the column names are the
 * field names.
 */
@DatabaseTable(tableName = "DownloadThreadInfoBean")
public class DownloadThreadInfoBean extends BaseBean {

    @DatabaseField
    private int thread_id;
    @DatabaseField
    private String url;
    @DatabaseField
    private long start_position;
    @DatabaseField
    private long end_position;
    @DatabaseField
    private long finished_size;

    public DownloadThreadInfoBean() {
    }

    public DownloadThreadInfoBean(int thread_id, String url, long start_position, long end_position, long finished_size) {
        this.thread_id = thread_id;
        this.url = url;
        this.start_position = start_position;
        this.end_position = end_position;
        this.finished_size = finished_size;
    }

    public int getThread_id() {
        return thread_id;
    }

    public String getUrl() {
        return url;
    }

    public long getStart_position() {
        return start_position;
    }

    public long getEnd_position() {
        return end_position;
    }

    public void setEnd_position(long end_position) {
        this.end_position = end_position;
    }

    public long getFinished_size() {
        return finished_size;
    }

    public void setFinished_size(long finished_size) {
        this.finished_size = finished_size;
    }
}
