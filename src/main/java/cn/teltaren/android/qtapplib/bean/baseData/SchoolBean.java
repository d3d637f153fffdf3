/*
 * Plain data holder for one school and the place levels above it. Every field is a string read and
 * written through a matching getter and setter, with no checks or defaults, so any field that was
 * never set stays null.
 */
package cn.teltaren.android.qtapplib.bean.baseData;

/**
 * A school, with the city (area) and province it lies in.
 */
public class SchoolBean {

    /**
     * Each level (school, area, province) has a code and a name in separate fields. No setter ties
     * a code to its name, so a caller who changes one should also change the other.
     */
    private String schoolCode;
    private String schoolName;
    private String areaCode;
    private String areaName;
    private String provinceCode;
    private String provinceName;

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
}
