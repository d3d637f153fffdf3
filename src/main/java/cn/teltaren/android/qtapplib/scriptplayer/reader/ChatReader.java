/*
 * Chat reader over im_index and im_body that accepts every record in index order. On a seek it
 * restarts from 20000 time units before the target, so records from that window are read again.
 */
package cn.teltaren.android.qtapplib.scriptplayer.reader;

import cn.teltaren.android.qtapplib.scriptplayer.ScriptLog;
import cn.teltaren.android.qtapplib.scriptplayer.index.ChatScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.ChatScriptIndex;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptIndex;
import cn.teltaren.android.qtapplib.scriptplayer.playback.PlaybackController;

public class ChatReader extends BaseFileReader {
    @Override
    protected ScriptEntry newEntry() {
        return createChatEntry();
    }

    @Override
    protected ScriptIndex newCommand() {
        return createChatCommand();
    }

    public ChatReader(PlaybackController owner, int maxQueueSize) {
        super(owner, maxQueueSize);
        this.setName("ChatReaderThread");
    }

    /**
     * Overridable factories behind newEntry and newCommand, for subclasses that need their own
     * entry or index types.
     */
    protected ChatScriptEntry createChatEntry() {
        return new ChatScriptEntry();
    }

    protected ChatScriptIndex createChatCommand() {
        return new ChatScriptIndex();
    }

    @Override
    public boolean prepare() {
        // The version check runs first; the files are opened only when it passes.
        return super.prepare() && openFiles("im_index", "im_body");
    }

    @Override
    public synchronized void seekTo(long pos) {
        if (entries == null || entries.size() == 0) {
            return;
        }
        // Raised before taking lock, so that run, which holds lock while waiting for queue space,
        // drops its pending entry and releases lock.
        seeking = true;
        synchronized (lock) {
            clearQueue();
            // 从目标时间往前回退20000开始查找
            pos = pos - 20000L;
            if (pos < 0) {
                pos = 0;
            }
            // Picks the first record at or after the rewound time, or the last record if all are
            // earlier. Seeking to 65000 searches from 45000; seeking to 12000 clamps to 0 and
            // picks the first record.
            this.cursor = findIndex(entries, pos, true);
            try {
                // getOffset holds the byte offset into the body file.
                long offset = entries.get(cursor).getOffset();
                bodyFile.seek(offset);
                ScriptLog.debug(getLogTag(), "seek pos=" + pos + "\uff0c offset=" + offset);
            } catch (Throwable t) {
                ScriptLog.error(getLogTag(), t.getMessage());
            }
        }
        seeking = false;
    }

    @Override
    protected boolean matches(ScriptEntry entry, ScriptIndex index) {
        // Every record is accepted, so readNext reads chat records strictly in index order.
        return true;
    }

    @Override
    public String getLogTag() {
        return "Chat";
    }
}
