package cn.teltaren.android.qtapplib.bean.schedule;

/**
 * One lesson in the directory of a series course; status 3 marks a lesson that is over.
 */
public class SeriesCourseDirectoryBean {
    private String title;
    private String teaName;
    private long startTime;
    private long endTime;
    private int status;

    public String getTitle() {
        return title;
    }

    public String getTeaName() {
        return teaName;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }
}
