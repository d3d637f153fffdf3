package cn.teltaren.android.qtapplib.bean;

/**
 * A teacher the user follows, as listed on the "my followed teachers" page.
 */
public class FocusTeacherBean {

    private String teaId;
    private String teaName;
    /**
     * Head image path; turned into a full URL with ImageUtil.getImageUrl.
     */
    private String teaHeadImg;
    private String subjectName;
    private String sectionName;
    /**
     * Number of followers.
     */
    private long fans;
    /**
     * Number of students taught.
     */
    private long students;
    /**
     * Rate of good comments in percent, e.g. 95; null when the server sends none.
     */
    private Integer teaRate;

    public String getTeaId() {
        return teaId;
    }

    public void setTeaId(String teaId) {
        this.teaId = teaId;
    }

    public String getTeaName() {
        return teaName;
    }

    public void setTeaName(String teaName) {
        this.teaName = teaName;
    }

    public String getTeaHeadImg() {
        return teaHeadImg;
    }

    public void setTeaHeadImg(String teaHeadImg) {
        this.teaHeadImg = teaHeadImg;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public long getFans() {
        return fans;
    }

    public void setFans(long fans) {
        this.fans = fans;
    }

    public long getStudents() {
        return students;
    }

    public void setStudents(long students) {
        this.students = students;
    }

    public Integer getTeaRate() {
        return teaRate;
    }

    public void setTeaRate(Integer teaRate) {
        this.teaRate = teaRate;
    }
}
