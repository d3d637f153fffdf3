package cn.teltaren.android.qtapplib.bean.schedule;

/**
 * A student's comment on a course, as listed by the comment list request.
 */
public class CommentBean {

    /**
     * 1 good, 2 normal, 3 bad.
     */
    private int rating;
    private String content;
    /**
     * Time of the comment in milliseconds; the list pages by the ts of its last comment.
     */
    private long ts;

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
