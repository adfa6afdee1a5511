/*
 * Holds one latitude, longitude and altitude triple for a work. It converts the triple to and from
 * the 24-byte block that AssetUtils stores under its gps key. The byte constructor reads three
 * 8-byte slots at offsets 0, 8 and 16, in the same order that toBytes writes them.
 */
package com.melsatra.insta360.frameworks.asset;

/**
 * Where a work was shot. Serialized form is 24 bytes: latitude, longitude, altitude, each an
 * 8-byte little-endian double.
 */
public class Gps {

    private double latitude;
    private double longitude;
    private double altitude;

    /**
     * All three fields start at 0.0 until they are set, so toBytes on a fresh Gps writes three
     * zero doubles.
     */
    public Gps() {
    }

    public Gps(byte[] bytes) {
        // bytes must hold at least 24 entries, one 8-byte slot per field, starting at index 0.
        latitude = ByteConvertUtils.bytes2Double(bytes, 0);
        longitude = ByteConvertUtils.bytes2Double(bytes, 8);
        altitude = ByteConvertUtils.bytes2Double(bytes, 16);
    }

    public byte[] toBytes() {
        // The fixed 24-byte size matches the three slots the byte constructor reads back.
        byte[] bytes = new byte[24];
        System.arraycopy(ByteConvertUtils.double2Bytes(latitude), 0, bytes, 0, 8);
        System.arraycopy(ByteConvertUtils.double2Bytes(longitude), 0, bytes, 8, 8);
        System.arraycopy(ByteConvertUtils.double2Bytes(altitude), 0, bytes, 16, 8);
        return bytes;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
