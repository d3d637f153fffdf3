package cn.teltaren.android.qtapplib.scriptplayer.index;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @ClassName ScriptEntry
 * @Description 脚本入口
 */

public abstract class ScriptEntry {
    /**
     * Timestamp of the entry. Readers copy it from the index record, not from the body bytes.
     */
    long time;
    /**
     * Not written by writeBody, so it always reads back as false after loading.
     */
    boolean flag=false;

    /**
     * 设置脚本执行时间
     * @param time 脚本执行时间
     */
    public void setTime(long time){
        this.time=time;
    }

    /**
     * 获取脚本执行时间
     * @return 脚本执行时间
     */
    public long getTime(){
        return time;
    }

    /**
     * 标志是否可以执行出现阻塞，这个字段不存入日志中
     * @param flag  是否可以执行出现阻塞字段
     */
    public void setFlag(boolean flag){
        this.flag=flag;
    }

    /**
     * 获取是否可以执行出现阻塞字段
     * @return 是否可以执行出现阻塞字段
     */
    public boolean getFlag(){
        return this.flag;
    }

    /**
     * 写入流中
     * @param raf 文件输出流
     * @return 文件字节大小
     * @throws IOException
     */
    public abstract long writeBody(RandomAccessFile raf) throws IOException;

    /**
     * Returns false when the index describes a body that cannot be read from the current file
     * position.
     */
    public abstract boolean readBody(RandomAccessFile raf, ScriptIndex scriptIndex) throws IOException;
}
