/*
 * Holds one upload's progress. Type and status are fixed at construction, while total and deal can
 * change. UploadRecordStore treats type 0 or status -2 as absent, so a record built with either
 * value is saved but reads back as null.
 */
package app.upload;

public class UploadRecord {

    private int type;
    private int status;
    private long total;
    private long deal;

    /**
     * Starts total and deal at zero.
     */
    public UploadRecord(int type, int status) {
        this.type = type;
        this.status = status;
        this.total = 0;
        this.deal = 0;
    }

    public UploadRecord(int type, int status, long total, long deal) {
        this.type = type;
        this.status = status;
        this.total = total;
        this.deal = deal;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getDeal() {
        return deal;
    }

    public void setDeal(long deal) {
        this.deal = deal;
    }


}
