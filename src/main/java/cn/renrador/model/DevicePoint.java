package cn.renrador.model;

import cn.renrador.model.symbol.DeviceType;

/**
 * A pen position in the pen's own units, scaled to a window of the size set on it.
 */
public class DevicePoint {
    /**
     * The pen's state byte: out of range, hovering over the paper, writing.
     */
    public static final byte STATE_LEAVE = 0x00;
    public static final byte STATE_HOVER = 0x10;
    public static final byte STATE_ROUTE = 0x11;

    private DeviceType deviceType;
    private int x;
    private int y;
    private byte state;
    private boolean horizontal;
    private int windowWidth;
    private int windowHeight;

    public static DevicePoint obtain(int deviceType, int x, int y, int force, byte state) {
        DevicePoint point = new DevicePoint();
        point.deviceType = DeviceType.toDeviceType(deviceType);
        point.x = x;
        point.y = y;
        point.state = state;
        return point;
    }

    /**
     * The writing area's long side (the width when horizontal) and short side, in pen units.
     */
    private static float longSide(DeviceType deviceType) {
        return deviceType == DeviceType.P1 ? 14000f : 21000f;
    }

    private static float shortSide(DeviceType deviceType) {
        return deviceType == DeviceType.P1 ? 10000f : 14800f;
    }

    public static float getWidth(DeviceType deviceType, boolean horizontal) {
        return horizontal ? longSide(deviceType) : shortSide(deviceType);
    }

    public static float getHeight(DeviceType deviceType, boolean horizontal) {
        return horizontal ? shortSide(deviceType) : longSide(deviceType);
    }

    public void setIsHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public void setWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
    }

    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public float getWindowX() {
        return x * windowWidth / getWidth(deviceType, horizontal);
    }

    public float getWindowY() {
        return y * windowHeight / getHeight(deviceType, horizontal);
    }

    public boolean isLeave() {
        return state == STATE_LEAVE;
    }

    public boolean isRoute() {
        return state == STATE_ROUTE;
    }
}
