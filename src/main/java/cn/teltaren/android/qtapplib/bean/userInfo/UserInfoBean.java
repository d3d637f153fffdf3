/*
 * Holds one signed-in role of a user, with a nested Bind3rdInfo for a linked outside account.
 * Primitive fields default to 0 when a value is missing, so role, sex, level, popup, validToken
 * and agoraUId all read 0 on a partial record. The object keeps no rules between its fields: each
 * setter changes only its own value, so related fields, such as a code and its name, must be
 * updated together by the caller.
 */
package cn.teltaren.android.qtapplib.bean.userInfo;

/**
 * A logged-in account: one role of a user. The accounts are kept in the preferences as fastjson
 * text (UserInfoResp), so every field has a getter and a setter.
 */
public class UserInfoBean {

    /**
     * The third-party account (WeChat, QQ, Weibo) bound to the user.
     */
    public static class Bind3rdInfo {

        /**
         * Bind3rdInfo is a static nested class, so it can be created without an enclosing
         * UserInfoBean, which a deserializer needs when it builds the nested object by itself.
         */
        private String openId;
        /**
         * 1 WeChat, 2 QQ, 3 Weibo.
         */
        private int type;

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    private String uid;
    /**
     * 1 teacher; other values are student, parent and guest roles.
     */
    private int role;
    /**
     * The accessors are named getAccess_token and setAccess_token, so the bean property keeps the
     * underscore and is access_token, not accessToken.
     */
    private String access_token;
    private long validToken;
    private String name;
    private String nickname;
    /**
     * 1 male, 2 female.
     */
    private int sex;
    private String headImg;
    /**
     * mobile and phone are two separate fields; this class never derives or copies one from the
     * other.
     */
    private String mobile;
    private String phone;
    private String qq;
    /**
     * Each place is kept as a code and name pair (province, area, school, grade). Changing one
     * half needs the matching setter call for the other, or the name will describe a different
     * code.
     */
    private String provinceCode;
    private String provinceName;
    private String areaCode;
    private String areaName;
    private String schoolCode;
    private String schoolName;
    /**
     * sectionId is a long, the same type as the section ids of HomePageSubjectStateBean,
     * TopicItemBean and VideoReplayBean, so it can be compared with them directly.
     */
    private long sectionId;
    private String gradeCode;
    private String gradeName;
    /**
     * The grades a teacher teaches, as display text.
     */
    private String teaGrades;
    private String teaSubjects;
    private String teaTextbooks;
    /**
     * A plain int with no range enforced here; an account without a level reads 0.
     */
    private int level;
    /**
     * The user id in the media and signaling channels.
     */
    private long agoraUId;
    /**
     * 1 when a popup is to be shown after login.
     */
    private int popup;
    /**
     * The bound third-party account, or null.
     */
    private Bind3rdInfo bind3rdInfo;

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

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getValidToken() {
        return validToken;
    }

    public void setValidToken(long validToken) {
        this.validToken = validToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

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

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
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

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public String getGradeCode() {
        return gradeCode;
    }

    public void setGradeCode(String gradeCode) {
        this.gradeCode = gradeCode;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getTeaGrades() {
        return teaGrades;
    }

    public void setTeaGrades(String teaGrades) {
        this.teaGrades = teaGrades;
    }

    public String getTeaSubjects() {
        return teaSubjects;
    }

    public void setTeaSubjects(String teaSubjects) {
        this.teaSubjects = teaSubjects;
    }

    public String getTeaTextbooks() {
        return teaTextbooks;
    }

    public void setTeaTextbooks(String teaTextbooks) {
        this.teaTextbooks = teaTextbooks;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getAgoraUId() {
        return agoraUId;
    }

    public void setAgoraUId(long agoraUId) {
        this.agoraUId = agoraUId;
    }

    public int getPopup() {
        return popup;
    }

    public void setPopup(int popup) {
        this.popup = popup;
    }

    /**
     * Returns the stored reference itself, so changing the returned object changes this account's
     * binding too.
     */
    public Bind3rdInfo getBind3rdInfo() {
        return bind3rdInfo;
    }

    public void setBind3rdInfo(Bind3rdInfo bind3rdInfo) {
        this.bind3rdInfo = bind3rdInfo;
    }
}
