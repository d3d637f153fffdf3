package cn.thinkjoy.startup.blockupload.upload.moudle;

/**
 * The cloud storage account an upload goes to: type, bucket and folder. Without them the
 * upload goes to the storage host's default; the backend stand-in has only that one.
 */
public class JinShanCloundData {

    private String type;
    private String bucket;
    private String folder;

    public JinShanCloundData() {
    }

    public JinShanCloundData(String type, String bucket, String folder) {
        this.type = type;
        this.bucket = bucket;
        this.folder = folder;
    }

    public String getType() {
        return type;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFolder() {
        return folder;
    }
}
