/*
 * Holds the answers of one registration in a single process-wide object that is created on the
 * first getInstance call. Each step stores its input through a setter, and later steps read it
 * back through the getters. Values persist until cleanUserRegisterInfo resets every field to its
 * initial value, so anything left from an earlier registration or profile pick is still visible
 * until then. Only getInstance is synchronized; the fields themselves are read and written without
 * any locking.
 */
package cn.teltaren.android.qtapplib.bean.userInfo;

/**
 * The registration in progress, shared by the registration steps (and reused by the profile
 * screens to pass a picked school and grade back). state is the step reached, for the
 * registration report; registerStartTime is 0 until a registration has started.
 */
public class UserRegisterInfo {

    /**
     * Stays null until the first getInstance call and is never replaced afterwards, so every
     * caller shares one set of values.
     */
    private static UserRegisterInfo instance;

    private String registerPhone;
    private String registerVerifyCode;
    private String registerPassworld;
    private String registerRealName;
    private String registerNickName;
    private String inviterPhone;
    /**
     * The grade id and grade name are set by separate calls, and nothing here keeps them matched,
     * so a step that changes one should also set the other.
     */
    private String registerGradeId;
    private String registerGradeName;
    /**
     * Province, area and school each come as a code and name pair stored independently, like the
     * grade, and none of them is checked against the others.
     */
    private String registerProvinceCode;
    private String registerProvinceName;
    private String registerAreaCode;
    private String registerAreaName;
    private String registerSchoolCode;
    private String registerSchoolName;
    /**
     * -1 while no section has been picked.
     */
    private long sectionId = -1;
    /**
     * Starts at 0, and cleanUserRegisterInfo returns it to 0.
     */
    private int state;
    private long registerStartTime;
    /**
     * False until set; cleanUserRegisterInfo puts it back to false.
     */
    private boolean registerComplete;

    /**
     * Private, so getInstance is the only way to obtain the shared object.
     */
    private UserRegisterInfo() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance and end up
     * with different data.
     */
    public static synchronized UserRegisterInfo getInstance() {
        if (instance == null) {
            instance = new UserRegisterInfo();
        }
        return instance;
    }

    /**
     * Forgets everything entered: every field goes back to its initial value.
     */
    public void cleanUserRegisterInfo() {
        // These reset values must match the field initializers, for example sectionId back to -1
        // and not 0; a field added to the class but not reset here carries over into the next
        // registration.
        registerPhone = null;
        registerVerifyCode = null;
        registerPassworld = null;
        registerRealName = null;
        registerNickName = null;
        inviterPhone = null;
        registerGradeId = null;
        registerGradeName = null;
        registerProvinceCode = null;
        registerProvinceName = null;
        registerAreaCode = null;
        registerAreaName = null;
        registerSchoolCode = null;
        registerSchoolName = null;
        sectionId = -1;
        state = 0;
        registerStartTime = 0;
        registerComplete = false;
    }

    /**
     * Records now as the time the registration started.
     */
    public void setRegisterStartTime() {
        // Overwrites any earlier start, so a second call restarts the timing; elapsed time is
        // System.currentTimeMillis() minus getRegisterStartTime(), which is meaningful only when
        // the start time is non-zero.
        registerStartTime = System.currentTimeMillis();
    }

    public long getRegisterStartTime() {
        return registerStartTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isRegisterComplete() {
        return registerComplete;
    }

    public void setRegisterComplete(boolean registerComplete) {
        this.registerComplete = registerComplete;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        // Any long is accepted; passing -1 marks the section as not picked again.
        this.sectionId = sectionId;
    }

    public String getRegisterPhone() {
        return registerPhone;
    }

    public void setRegisterPhone(String registerPhone) {
        this.registerPhone = registerPhone;
    }

    public String getRegisterVerifyCode() {
        return registerVerifyCode;
    }

    public void setRegisterVerifyCode(String registerVerifyCode) {
        this.registerVerifyCode = registerVerifyCode;
    }

    public String getRegisterPassworld() {
        return registerPassworld;
    }

    public void setRegisterPassworld(String registerPassworld) {
        this.registerPassworld = registerPassworld;
    }

    public String getRegisterRealName() {
        return registerRealName;
    }

    public void setRegisterRealName(String registerRealName) {
        this.registerRealName = registerRealName;
    }

    public String getRegisterNickName() {
        return registerNickName;
    }

    public void setRegisterNickName(String registerNickName) {
        this.registerNickName = registerNickName;
    }

    public String getInviterPhone() {
        return inviterPhone;
    }

    public void setInviterPhone(String inviterPhone) {
        this.inviterPhone = inviterPhone;
    }

    public String getRegisterGradeId() {
        return registerGradeId;
    }

    public void setRegisterGradeId(String registerGradeId) {
        this.registerGradeId = registerGradeId;
    }

    public String getRegisterGradeName() {
        return registerGradeName;
    }

    public void setRegisterGradeName(String registerGradeName) {
        this.registerGradeName = registerGradeName;
    }

    public String getRegisterProvinceCode() {
        return registerProvinceCode;
    }

    public void setRegisterProvinceCode(String registerProvinceCode) {
        this.registerProvinceCode = registerProvinceCode;
    }

    public String getRegisterProvinceName() {
        return registerProvinceName;
    }

    public void setRegisterProvinceName(String registerProvinceName) {
        this.registerProvinceName = registerProvinceName;
    }

    public String getRegisterAreaCode() {
        return registerAreaCode;
    }

    public void setRegisterAreaCode(String registerAreaCode) {
        this.registerAreaCode = registerAreaCode;
    }

    public String getRegisterAreaName() {
        return registerAreaName;
    }

    public void setRegisterAreaName(String registerAreaName) {
        this.registerAreaName = registerAreaName;
    }

    public String getRegisterSchoolCode() {
        return registerSchoolCode;
    }

    public void setRegisterSchoolCode(String registerSchoolCode) {
        this.registerSchoolCode = registerSchoolCode;
    }

    public String getRegisterSchoolName() {
        return registerSchoolName;
    }

    public void setRegisterSchoolName(String registerSchoolName) {
        this.registerSchoolName = registerSchoolName;
    }
}
