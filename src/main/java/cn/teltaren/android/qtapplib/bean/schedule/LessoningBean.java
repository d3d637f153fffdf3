package cn.teltaren.android.qtapplib.bean.schedule;

/**
 * A course of the user that is in class now.
 */
public class LessoningBean {
    private String courseId;
    private int type;
    private String teaHeadImg;
    private OTMScheduleDto oTMScheduleDto;

    public OTMScheduleDto getOTMScheduleDto() {
        return oTMScheduleDto;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getType() {
        return type;
    }

    public String getTeaHeadImg() {
        return teaHeadImg;
    }
}
