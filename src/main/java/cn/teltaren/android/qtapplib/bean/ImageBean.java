package cn.teltaren.android.qtapplib.bean;

/**
 * A course or feedback picture. original and thumbnail are the server URLs; localPath is the
 * picked file on the device before it is uploaded. localPath and the delete mark only matter on
 * this device, so they are left out of the JSON sent to the server.
 */
public class ImageBean {

    private String original;
    private String thumbnail;
    /**
     * 图片类型 1 代表封面，2代表其他图片
     */
    private int imgType;
    private int imgOrder;
    private transient String localPath;
    private transient boolean delMark;

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    public void setImgOrder(int imgOrder) {
        this.imgOrder = imgOrder;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isDelMark() {
        return delMark;
    }

    public void setIsDelMark(boolean delMark) {
        this.delMark = delMark;
    }
}
