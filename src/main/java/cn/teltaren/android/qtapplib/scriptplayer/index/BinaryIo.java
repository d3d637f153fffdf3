/*
 * Reads and writes fixed-width integers at the file's current position. Each call moves that
 * position forward by the value's width: 2 bytes for a short, 4 for an int, 8 for a long.
 */
package cn.teltaren.android.qtapplib.scriptplayer.index;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Numbers in the script files: fixed width, big-endian, at the file's current position.
 */
public class BinaryIo {

    /**
     * Throws EOFException when fewer than four bytes remain before the end of the file.
     */
    public static int readInt(RandomAccessFile raf) throws IOException {
        return raf.readInt();
    }

    public static long readLong(RandomAccessFile raf) throws IOException {
        return raf.readLong();
    }

    public static short readShort(RandomAccessFile raf) throws IOException {
        return raf.readShort();
    }

    public static void writeInt(RandomAccessFile raf, int value) throws IOException {
        raf.writeInt(value);
    }

    public static void writeLong(RandomAccessFile raf, long value) throws IOException {
        raf.writeLong(value);
    }

    public static void writeShort(RandomAccessFile raf, short value) throws IOException {
        raf.writeShort(value);
    }
}
