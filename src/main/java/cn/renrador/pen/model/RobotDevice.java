/*
 * Holds the connected pen's name and address, fixed at construction, plus what the packet handler
 * chain reports through RobotPenService's update methods (type, note count, battery, state,
 * versions). A new one is made on each connection, and it is dropped on disconnect.
 */
package cn.renrador.pen.model;

/**
 * The pen the service is connected to, with what its packets told.
 */
public class RobotDevice {
    private final String name;
    private final String address;
    /**
     * Stays 0 until updateDeviceType runs. 0 matches no DeviceType, so toDeviceType gives null for
     * it.
     */
    private int deviceType;
    private int offlineNoteNum;
    private int battery;
    private byte state;
    private byte[] hardwareVersion;
    private byte[] firmwareVersion;

    public RobotDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getOfflineNoteNum() {
        return offlineNoteNum;
    }

    public void setOfflineNoteNum(int offlineNoteNum) {
        this.offlineNoteNum = offlineNoteNum;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setState(byte state) {
        this.state = state;
    }

    /**
     * Keeps the array passed, not a copy, so later writes to that array show here.
     */
    public void setHardwareVersion(byte[] hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setFirmwareVersion(byte[] firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
