/*
 * Base for fixed-length binary index records that locate an entry body by offset and size. time,
 * offset and size are package-private so subclass read methods fill them directly. Each subclass
 * sets its own byte layout in read and write, reports its length in getRecordLength, and renders a
 * text line in writeText.
 */
package cn.teltaren.android.qtapplib.scriptplayer.index;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @ClassName ScriptIndex
 * @Description 脚本索引信息
 */

public abstract class ScriptIndex {
    long time;
    long offset;
    long size;


    public long getTime(){
        return time;
    }

    public long getSize(){
        return size;
    }

    public long getOffset(){
        return this.offset;
    }


    public void setTime(long time) {
        this.time = time;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public abstract long getRecordLength();

    public abstract void writeText(FileOutputStream fos) throws IOException;

    public abstract void read(RandomAccessFile raf) throws IOException;

    public abstract void write(RandomAccessFile raf, ScriptEntry scriptEntry) throws IOException;
}
