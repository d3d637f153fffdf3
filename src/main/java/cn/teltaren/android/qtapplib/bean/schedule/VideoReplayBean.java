/*
 * Keeps one replay video card as an ORMLite row. Apart from sectionId, every field has only a
 * getter, so those values enter the object only by being written into its fields, as ORMLite does
 * when it loads a row.
 */
package cn.teltaren.android.qtapplib.bean.schedule;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A replay video of the home page. sectionId is set by the app before the replays are cached.
 */
@DatabaseTable(tableName = "VideoReplayBean")
public class VideoReplayBean extends BaseBean {
    @DatabaseField
    private String videoId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String videoUrl;
    @DatabaseField
    private String coverUrl;
    /**
     * An int, so a replay whose count was never filled reads 0 plays.
     */
    @DatabaseField
    private int playCount;
    @DatabaseField
    private long sectionId;

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }
}
