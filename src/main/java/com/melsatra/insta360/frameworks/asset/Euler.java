/*
 * Holds pitch, yaw and roll as doubles and packs them through ByteConvertUtils into a 24-byte
 * little-endian record, eight bytes each, in that order. The byte constructor reads the same
 * layout, so passing toBytes output back to it restores the same angles.
 */
package com.melsatra.insta360.frameworks.asset;

public class Euler {

    public Euler() {
    }

    /**
     * With a null or short array, any angle whose eight bytes are not all present stays 0.0
     * instead of throwing.
     */
    public Euler(byte[] bytes) {
        pitch = ByteConvertUtils.bytes2Double(bytes, 0);
        yaw = ByteConvertUtils.bytes2Double(bytes, 8);
        roll = ByteConvertUtils.bytes2Double(bytes, 16);
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[24];
        System.arraycopy(ByteConvertUtils.double2Bytes(pitch), 0, bytes, 0, 8);
        System.arraycopy(ByteConvertUtils.double2Bytes(yaw), 0, bytes, 8, 8);
        System.arraycopy(ByteConvertUtils.double2Bytes(roll), 0, bytes, 16, 8);
        return bytes;
    }

    /** 俯仰角 */
    private double pitch;
    /** 偏航角 */
    private double yaw;
    /** 滚转角 */
    private double roll;

    public double getPitch() {
        return pitch;
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }

    public double getYaw() {
        return yaw;
    }

    public void setYaw(double yaw) {
        this.yaw = yaw;
    }

    public double getRoll() {
        return roll;
    }

    public void setRoll(double roll) {
        this.roll = roll;
    }
}
