package cn.teltaren.android.qtapplib.download;

import android.content.Context;
import android.content.SharedPreferences;

import cn.teltaren.android.qtapplib.BaseApplication;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers, per url, how a download was split into byte ranges and how far each range got, so a
 * DownloadTask can resume after a failure or a restart. Records live in private preferences as
 * JSON, keyed by url. A finished download keeps its record until deleteRecord.
 */
public class DownloadRecordManager {

    private static final String SP_NAME = "download_record_sp";

    private static volatile DownloadRecordManager instance;

    private final Gson gson = new Gson();

    public static DownloadRecordManager getInstance() {
        if (instance == null) {
            synchronized (DownloadRecordManager.class) {
                if (instance == null) {
                    instance = new DownloadRecordManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved record of url, or null when there is none or it cannot be read.
     */
    public synchronized DownloadRecord getRecord(String url) {
        String json = prefs().getString(url, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, DownloadRecord.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public synchronized void saveRecord(DownloadRecord record) {
        prefs().edit().putString(record.url, gson.toJson(record)).apply();
    }

    /**
     * Forgets the progress of url, so its next download starts from the first byte. Call it when
     * the downloaded file has been removed.
     */
    public synchronized void deleteRecord(String url) {
        prefs().edit().remove(url).apply();
    }

    /**
     * The ranges of one download. fileSize is -1 when the server did not tell it.
     */
    public static class DownloadRecord {
        public String url;
        public long fileSize;
        /** true when the server answered a range request, so ranges can resume */
        public boolean resumable;
        public List<Block> blocks = new ArrayList<>();

        public DownloadRecord(String url, long fileSize, boolean resumable) {
            this.url = url;
            this.fileSize = fileSize;
            this.resumable = resumable;
        }

        public long getFinishedSize() {
            long size = 0;
            for (Block block : blocks) {
                size += block.finished;
            }
            return size;
        }

        public boolean isFinished() {
            if (blocks.isEmpty()) {
                return false;
            }
            for (Block block : blocks) {
                if (!block.isFinished()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Bytes start..end of the file, both inclusive; end is -1 for "up to the end of an unknown
     * length". finished counts the bytes of the range already written.
     */
    public static class Block {
        public long start;
        public long end;
        public long finished;
        /** set when a range of unknown end has been read to its end */
        public boolean complete;

        public Block(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public boolean isFinished() {
            return end < 0 ? complete : start + finished > end;
        }
    }
}
