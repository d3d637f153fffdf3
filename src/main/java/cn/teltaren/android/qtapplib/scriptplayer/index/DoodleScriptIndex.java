/*
 * A fixed-length index record for drawing entries: time, offset and size as longs, then page and
 * type as shorts. On write, page and type are taken from the passed DoodleScriptEntry, not from
 * this index's own fields. read fills this index's fields. time, offset and size must be set on
 * the index before write.
 */
package cn.teltaren.android.qtapplib.scriptplayer.index;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.scriptplayer.ScriptLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @ClassName DoodleScriptIndex
 * @Description 涂鸦索引
 */
public class DoodleScriptIndex extends ScriptIndex {
    // 页码
    private int page;

    // 类型(文本、笔迹)
    private int type;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void read(RandomAccessFile raf) throws IOException {
        this.time = BinaryIo.readLong(raf);
        this.offset = BinaryIo.readLong(raf);
        this.size = BinaryIo.readLong(raf);

        // Order mirrors write. Three 8-byte longs plus two 2-byte shorts give the 28 bytes
        // reported by getRecordLength.
        this.page = BinaryIo.readShort(raf);
        this.type = BinaryIo.readShort(raf);
    }

    @Override
    public void write(RandomAccessFile raf, ScriptEntry scriptEntry) throws IOException {
        DoodleScriptEntry entry = (DoodleScriptEntry)scriptEntry;

        BinaryIo.writeLong(raf, this.time);
        BinaryIo.writeLong(raf, this.offset);
        BinaryIo.writeLong(raf, this.size);

        // The cast keeps only the low 16 bits, so page 70000 is stored as 4464.
        BinaryIo.writeShort(raf, (short)entry.getPage());
        BinaryIo.writeShort(raf, (short)entry.getType());

        ScriptLog.debug("Doodle", "write index: ts=" + this.time + " page=" + entry.getPage() + " type=" + entry.getType() + " offset=" + this.offset + " size=" + this.size);
    }

    @Override
    public long getRecordLength() {
        return 28L;
    }

    @Override
    public void writeText(FileOutputStream fos) throws IOException {
        // For example, 61005 ms gives hour 0, min 1, sec 1, mil 5.
        int hour = (int) (this.time / 1000L / 3600L);
        int min = (int) ((this.time / 1000L % 3600L) / 60L);
        int sec = (int) (this.time / 1000L % 60L);
        int mil = (int) (this.time % 1000L);

        // The arguments, in order hour, minute, second, millis, offset, size, page and type, must
        // match the placeholders of the shared string resource.
        fos.write(String.format(BaseApplication.getInstance().getResources().getString(R.string.doodle_index_entry_string), new Object[] { Integer.valueOf(hour), Integer.valueOf(min), Integer.valueOf(sec), Integer.valueOf(mil), Long.valueOf(this.offset), Long.valueOf(this.size), Integer.valueOf(this.page), Integer.valueOf(this.type) }).getBytes());
    }
}
