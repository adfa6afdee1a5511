/* Stand-in for the render engine's view transform: camera yaw, pitch, roll (radians), distance and fov. */
package com.melsatra.graphicpath.render.engine;

public class Transform {
    private float yaw, pitch, roll, distance, fov;

    public Transform() {
    }

    public Transform(float yaw, float pitch, float distance, float fov) {
        this(yaw, pitch, 0f, distance, fov);
    }

    public Transform(float yaw, float pitch, float roll, float distance, float fov) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.distance = distance;
        this.fov = fov;
    }

    public float getYaw() { return yaw; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public float getPitch() { return pitch; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public float getRoll() { return roll; }
    public void setRoll(float roll) { this.roll = roll; }
    public float getDistance() { return distance; }
    public void setDistance(float distance) { this.distance = distance; }
    public float getFov() { return fov; }
    public void setFov(float fov) { this.fov = fov; }

    @Override
    public String toString() {
        return "Transform{yaw=" + yaw + ", pitch=" + pitch + ", roll=" + roll + ", distance=" + distance + ", fov=" + fov + "}";
    }
}
