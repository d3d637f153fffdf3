/*
 * A drawing-script entry whose body is UTF-8 text. page and type are not stored in the body. They
 * travel in the paired DoodleScriptIndex, which reads them from this entry on write. readBody
 * copies them back, together with time, from that index.
 */
package cn.teltaren.android.qtapplib.scriptplayer.index;

import cn.teltaren.android.qtapplib.scriptplayer.ScriptLog;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @ClassName DoodleScriptEntry
 * @Description 涂鸦脚本条目
 */
public class DoodleScriptEntry extends ScriptEntry {
    public static final int TYPE_NONE = -1;

    public static final int TYPE_PEN = 1;

    public static final int TYPE_ERASER = 2;

    public static final int TYPE_TEXT = 3;

    private String text;

    // 页码
    private int page;

    // 类型
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public int getPage() {
        return this.page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public long writeBody(RandomAccessFile raf) throws IOException {
        // A null text writes nothing and returns -1 as the size.
        if (this.text == null) {
            return -1L;
        }
        byte[] data = this.text.getBytes("UTF-8");
        int size = data.length;

        raf.write(data);

        ScriptLog.debug("Doodle", "write body: size=" + size + " data=" + this.text);
        return size;
    }

    @Override
    public boolean readBody(RandomAccessFile raf, ScriptIndex scriptIndex) throws IOException {
        // Requires a DoodleScriptIndex; any other ScriptIndex throws ClassCastException here.
        DoodleScriptIndex entry = (DoodleScriptIndex) scriptIndex;
        long length = entry.getSize();
        // Bounds the size before allocating: no negative value, nothing beyond the int array
        // limit, nothing past the end of the file.
        if (length < 0 || length > Integer.MAX_VALUE
                || length > raf.length() - raf.getFilePointer()) {
            ScriptLog.error("DoodleBodyEntry", "invalid entry length: " + length);
            return false;
        }
        byte[] data = new byte[(int) length];
        // One read call may return fewer bytes, or -1 at end of file; the check below treats any
        // shortfall as failure instead of looping.
        long readSize = raf.read(data);

        if (readSize != entry.getSize()) {
            ScriptLog.error("DoodleBodyEntry", "readSize != entry.getSize()");
            return false;
        }

        this.text = new String(data, "UTF-8");
        // page and type survive a round trip only within the short range, because the index stores
        // them as 16-bit values.
        this.type = entry.getType();
        this.time = entry.getTime();
        this.page = entry.getPage();

        return true;
    }
}
