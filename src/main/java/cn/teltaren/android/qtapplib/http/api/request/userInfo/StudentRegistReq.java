/*
 * Collects what a student submits when registering: phone and password, the verification code, the
 * names to show, the province and city codes, school and grade, and optionally the inviter's
 * phone. The object is built empty and filled through setters, so any field never set stays null.
 * No field is checked here; format and presence rules belong to the caller or the server.
 */
package cn.teltaren.android.qtapplib.http.api.request.userInfo;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 学生注册请求
 */
public class StudentRegistReq extends BaseReq {
    private String phone;
    private String password;
    /**
     * Kept as a String, so a code with leading zeros is sent unchanged.
     */
    private String verifyCode;
    private String nickName;
    private String realname;
    /** 省编码 */
    private String province;
    /** 市/区编码 */
    private String city;
    /**
     * School and grade travel as identifiers in String form, not as display names.
     */
    private String schoolCode;
    private String gradeId;
    /** 邀请人手机号 */
    private String inviterPhone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getInviterPhone() {
        return inviterPhone;
    }

    public void setInviterPhone(String inviterPhone) {
        this.inviterPhone = inviterPhone;
    }
}
