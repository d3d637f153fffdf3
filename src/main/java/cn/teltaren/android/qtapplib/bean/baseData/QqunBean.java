package cn.teltaren.android.qtapplib.bean.baseData;

/**
 * A QQ group offered to the students of a section: a description and the group number.
 */
public class QqunBean {

    private String qunInfo;
    private String qunNumber;

    public String getQunInfo() {
        return qunInfo;
    }

    public void setQunInfo(String qunInfo) {
        this.qunInfo = qunInfo;
    }

    public String getQunNumber() {
        return qunNumber;
    }

    public void setQunNumber(String qunNumber) {
        this.qunNumber = qunNumber;
    }
}
