package cn.teltaren.android.qtapplib.bean;

/**
 * One face picture of the chat keyboard: the path of its image.
 */
public class Faceicon {
    private final String path;

    public Faceicon(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
