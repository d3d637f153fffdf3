/*
 * Represents one topic both as a list item and as an ORMLite row, whose columns are the annotated
 * fields. tags has no annotation and no setter, so it stays null on any topic read back from the
 * table. sectionId and subjectId are longs, so a topic saved before they are set is stored with 0
 * for both.
 */
package cn.teltaren.android.qtapplib.bean.schedule;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A topic (专题) in the topic lists: a bundle of courses sold together. sectionId and subjectId are set
 * by the app before the topics are cached; the tags are not a column.
 */
@DatabaseTable(tableName = "TopicItemBean")
public class TopicItemBean extends BaseBean {
    @DatabaseField
    private String topicId;
    @DatabaseField
    private String title;
    /**
     * titleTags is one text column, kept apart from the structured tags list below.
     */
    @DatabaseField
    private String titleTags;
    @DatabaseField
    private long startTime;
    @DatabaseField
    private long endTime;
    @DatabaseField
    private String price;
    /**
     * originPrice is text like price, so showing a discount such as 199 − 99 = 100 means parsing
     * both strings first.
     */
    @DatabaseField
    private String originPrice;
    @DatabaseField
    private int payCount;
    @DatabaseField
    private int applyCount;
    @DatabaseField
    private int courseCount;
    @DatabaseField
    private String coverUrl;
    @DatabaseField
    private String description;
    @DatabaseField
    private String matchGrade;
    /**
     * Here sectionId and subjectId are longs, while SketchBean keeps the same ids as strings, so
     * matching topics to sketches needs a conversion.
     */
    @DatabaseField
    private long sectionId;
    @DatabaseField
    private long subjectId;
    /**
     * Not a column and has no setter. A topic loaded from the table returns null from getTags, so
     * code must check for null before it iterates.
     */
    private List<TopicCourseTagBean> tags;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleTags() {
        return titleTags;
    }

    public void setTitleTags(String titleTags) {
        this.titleTags = titleTags;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public int getPayCount() {
        return payCount;
    }

    public void setPayCount(int payCount) {
        this.payCount = payCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public void setCourseCount(int courseCount) {
        this.courseCount = courseCount;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMatchGrade(String matchGrade) {
        this.matchGrade = matchGrade;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public List<TopicCourseTagBean> getTags() {
        return tags;
    }
}
