package cn.teltaren.android.qtapplib.bean.schedule;

/**
 * The server's answer to a replay video download request: the course's subject and cover, which
 * are copied onto the local download record.
 */
public class DownloadVideoBean {

    private String subjectId;
    private String subjectName;
    private String coverUrl;

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
