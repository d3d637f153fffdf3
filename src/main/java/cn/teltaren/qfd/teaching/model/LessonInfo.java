/*
 * Plain data holder for a lesson's type, status, names, teacher, remark, two flags and creation
 * time, with a getter and setter for each field.
 */
package cn.teltaren.qfd.teaching.model;

import java.util.Date;

public class LessonInfo {

    /**
     * Two sets of constants share values: KIND_A and KIND_D are 3, KIND_B and KIND_E are 1, and
     * KIND_C and KIND_F are 2, so comparing an int against either set gives the same result.
     */
    public static final int KIND_A = 3;
    public static final int KIND_B = 1;
    public static final int KIND_C = 2;

    public static final int KIND_D = 3;
    public static final int KIND_E = 1;
    public static final int KIND_F = 2;

    /**
     * Not set by the constructor, so it stays null until setId is called.
     */
    private Long id;
    private int type;
    private int status;
    private String name;
    private String code;
    private String title;
    private String teacher;
    private String remark;
    /**
     * Boxed, so enabled and visible can be null as well as true or false; unboxing a null value
     * into a boolean throws NullPointerException.
     */
    private Boolean enabled;
    private Boolean visible;
    /**
     * The constructor and setter store the given Date object itself and the getter returns it, so
     * changing it through any reference shows through all of them.
     */
    private Date createTime;


    /**
     * Sets every field except id.
     */
    public LessonInfo(int type, int status, String name, String code,
                      String title, String teacher, String remark,
                      Boolean enabled, Boolean visible, Date createTime) {
        this.type = type;
        this.status = status;
        this.name = name;
        this.code = code;
        this.title = title;
        this.teacher = teacher;
        this.remark = remark;
        this.enabled = enabled;
        this.visible = visible;
        this.createTime = createTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

}
