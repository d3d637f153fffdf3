package cn.renrador.pen.config;

/**
 * Reads fields of the pen's packets: {header, command, length, fields from data[3]}.
 */
public class PacketParser {

    /**
     * The error code is the first field of a 0x83 packet, unsigned.
     */
    public static int parseErrorCode(byte[] data) {
        return 0xFF & data[3];
    }

    /**
     * The key code is the key byte, unsigned.
     */
    public static int parseKeyCode(byte key) {
        return 0xFF & key;
    }
}
