package cn.teltaren.android.qtapplib.bean.schedule;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A banner of the home page: its picture and the page it opens.
 */
@DatabaseTable(tableName = "BannerBean")
public class BannerBean extends BaseBean {
    @DatabaseField
    private String imgUrl;
    @DatabaseField
    private String adUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }
}
