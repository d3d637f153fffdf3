/*
 * Carries a user profile update: the type code picks what changes, uid and role name the user, and
 * the other fields hold the new values, each with a getter and setter.
 */
package cn.teltaren.android.qtapplib.http.api.request.userInfo;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 修改用户信息请求；type指明修改的内容（如1头像、5手机号、8年级，0为整体资料）
 */
public class ProfileReq extends BaseReq {
    /**
     * For example type 1 goes with a new headImage and type 8 with new grade fields, while type 0
     * covers the whole profile.
     */
    private int type;
    private String uid;
    private int role;
    private String nickname;
    /** 1男 2女 */
    private int sex;
    private String headImage;
    private String phone;
    private String qq;
    /**
     * Location, school and grade are each held twice, as a code and a display name, so changing
     * one half without the other leaves the pair inconsistent.
     */
    private String provinceCode;
    private String provinceName;
    private String cityCode;
    private String cityName;
    private String schoolCode;
    private String schoolName;
    private String gradeCode;
    private String gradeName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Identifies whose profile changes, together with role; neither value is checked here.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    /**
     * An int where 1 and 2 are the meaningful values; 0 remains if setSex is never called.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getHeadImage() {
        return headImage;
    }

    /**
     * headImage is a String, so the caller supplies a reference to the image, not image bytes.
     */
    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Also used with type 5 for a phone change.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getGradeCode() {
        return gradeCode;
    }

    /**
     * gradeCode and gradeName go with type 8; setting type alone does not fill them.
     */
    public void setGradeCode(String gradeCode) {
        this.gradeCode = gradeCode;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}
