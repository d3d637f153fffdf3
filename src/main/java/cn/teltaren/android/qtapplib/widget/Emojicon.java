package cn.teltaren.android.qtapplib.widget;

/**
 * One emoji of the chat keyboard: its text.
 */
public class Emojicon {
    private final String value;

    public Emojicon(String value) {
        this.value = value;
    }

    public String getEmoji() {
        return value;
    }
}
