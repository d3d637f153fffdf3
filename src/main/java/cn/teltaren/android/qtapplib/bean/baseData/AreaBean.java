/*
 * Holds a district's code and name.
 */
package cn.teltaren.android.qtapplib.bean.baseData;

/**
 * A district, the area level below a city.
 */
public class AreaBean {

    private String areaCode;
    private String areaName;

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

    /**
     * Returns the name, so adapters that display toString show it; a null name gives null.
     */
    @Override
    public String toString() {
        return areaName;
    }
}
