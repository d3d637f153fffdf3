/*
 * A script entry whose body is raw UTF-8 text with no length prefix; the byte count lives in the
 * matching ScriptIndex. writeBody returns that count, or -1 without writing when text is null.
 * readBody expects the count back as the index size and reads that many bytes from the current
 * file position.
 */
package cn.teltaren.android.qtapplib.scriptplayer.index;

import cn.teltaren.android.qtapplib.scriptplayer.ScriptLog;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @ClassName ChatScriptEntry
 * @Description chat 脚本条目
 */
public class ChatScriptEntry extends ScriptEntry {
    private String text;

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public long writeBody(RandomAccessFile raf) throws IOException {
        if (this.text == null) {
            return -1L;
        }
        byte[] data = this.text.getBytes("UTF-8");
        int size = data.length;

        raf.write(data);

        ScriptLog.debug("Chat", "write body: size=" + size + " data=" + this.text);
        return size;
    }

    @Override
    public boolean readBody(RandomAccessFile raf, ScriptIndex scriptIndex) throws IOException {
        long length = scriptIndex.getSize();
        // Rejects, before allocating, a size that is negative, too large for an int array, or
        // would run past the end of the file.
        if (length < 0 || length > Integer.MAX_VALUE
                || length > raf.length() - raf.getFilePointer()) {
            return false;
        }
        byte[] data = new byte[(int) length];
        long readSize = raf.read(data);
        if (readSize != scriptIndex.getSize()) {
            return false;
        }

        this.text = new String(data, "UTF-8");
        // Time comes from the index because the body holds only the text.
        this.time = scriptIndex.getTime();

        return true;
    }
}
