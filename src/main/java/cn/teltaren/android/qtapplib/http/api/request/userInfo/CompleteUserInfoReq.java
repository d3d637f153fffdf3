/*
 * Fills in profile data after sign-up: third-party type and openId, province and city codes,
 * school, grade, real name and a completion type, all through getter and setter pairs.
 */
package cn.teltaren.android.qtapplib.http.api.request.userInfo;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 完善用户资料请求
 */
public class CompleteUserInfoReq extends BaseReq {
    /** 第三方平台类型，非第三方账号为0 */
    private int type;
    /** 省编码 */
    private String province;
    /** 市/区编码 */
    private String city;
    /**
     * School and grade are string codes, like province and city, while type and completeType are
     * ints.
     */
    private String schoolCode;
    private String gradeId;
    /** 第三方openId */
    private String openId;
    private String realname;
    /**
     * An int that stays 0 when unset; it is separate from type, which names the third-party
     * platform.
     */
    private int completeType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getOpenId() {
        return openId;
    }

    /**
     * For an account whose type is 0 there is no third-party id to carry, so this stays null
     * unless set.
     */
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public int getCompleteType() {
        return completeType;
    }

    public void setCompleteType(int completeType) {
        this.completeType = completeType;
    }
}
