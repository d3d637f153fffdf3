package cn.renrador.model.symbol;

/**
 * Pen models, by the type byte of the pen's device info packet (0x84).
 */
public enum DeviceType {
    P1(1), P7(7);

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DeviceType toDeviceType(int value) {
        for (DeviceType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
