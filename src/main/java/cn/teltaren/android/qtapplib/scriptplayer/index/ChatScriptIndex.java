/*
 * A fixed-length index record for chat entries: three longs, time, offset and size, written and
 * read through BinaryIo. getRecordLength reports the resulting 24 bytes. writeText renders the
 * record as a text line using the same string resource as the doodle index.
 */
package cn.teltaren.android.qtapplib.scriptplayer.index;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.scriptplayer.ScriptLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @ClassName ChatScriptIndex
 * @Description chat 索引
 */
public class ChatScriptIndex extends ScriptIndex {
    @Override
    public void read(RandomAccessFile raf) throws IOException {
        // The field order here must match write: time, offset, size.
        this.time = BinaryIo.readLong(raf);
        this.offset = BinaryIo.readLong(raf);
        this.size = BinaryIo.readLong(raf);
    }

    @Override
    public void write(RandomAccessFile raf, ScriptEntry scriptEntry) throws IOException {
        // The passed entry is not consulted; all three values must already be set on this index.
        BinaryIo.writeLong(raf, this.time);
        BinaryIo.writeLong(raf, this.offset);
        BinaryIo.writeLong(raf, this.size);
        ScriptLog.debug("Chat", "write index: ts=" + this.time + " offset=" + this.offset + " size=" + this.size);
    }

    @Override
    public long getRecordLength() {
        return 24L;
    }

    @Override
    public void writeText(FileOutputStream fos) throws IOException {
        // Splits milliseconds into parts; for example, 3723456 ms gives hour 1, min 2, sec 3, mil
        // 456.
        int hour = (int)(this.time / 1000L / 3600L);
        int min = (int)((this.time / 1000L % 3600L) / 60L);
        int sec = (int)(this.time / 1000L % 60L);
        int mil = (int)(this.time % 1000L);

        // Uses the doodle format string and passes 0 for the two slots the doodle index fills with
        // page and type.
        fos.write(String.format(BaseApplication.getInstance().getResources().getString(R.string.doodle_index_entry_string), new Object[]{Integer.valueOf(hour), Integer.valueOf(min), Integer.valueOf(sec), Integer.valueOf(mil), Long.valueOf(this.offset), Long.valueOf(this.size), Integer.valueOf(0), Integer.valueOf(0)}).getBytes());
    }
}
