package cn.teltaren.android.qtapplib.widget;

/**
 * One emoji of the chat keyboard: its text. The adapters read the text through a() and c().
 */
public class Emojicon {
    private final String value;

    public Emojicon(String value) {
        this.value = value;
    }

    public String a() {
        return value;
    }

    public String c() {
        return value;
    }
}
