/*
 * Records one muted member per row, scoped by courseId. userId is the combined key used for
 * matching, and uid, role and schoolCode keep its parts as separate columns. Each field has a
 * plain getter and setter, and toString prints all five for logs.
 */
package cn.teltaren.android.qtapplib.bean.schedule;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A muted member of a course. userId is the member key (uid_role, or uid_role_schoolCode), the
 * same key the mute commands carry under "userId".
 */
@DatabaseTable(tableName = "MuteListBean")
public class MuteListBean extends BaseBean {

    @DatabaseField
    private String courseId;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String uid;
    @DatabaseField
    private int role;
    @DatabaseField
    private String schoolCode;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * The accessors are spelled getUserid and setUserid. The column still takes the field's name,
     * userId, because ORMLite names columns after fields by default.
     */
    public String getUserid() {
        return userId;
    }

    public void setUserid(String userId) {
        this.userId = userId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    /**
     * A null field prints as the word null inside the quotes, for example courseId='null', so an
     * unset value and the text null look the same in a log.
     */
    @Override
    public String toString() {
        return "MuteListBean{" +
                "courseId='" + courseId + '\'' +
                ", userId='" + userId + '\'' +
                ", uid='" + uid + '\'' +
                ", role=" + role +
                ", schoolCode='" + schoolCode + '\'' +
                '}';
    }
}
