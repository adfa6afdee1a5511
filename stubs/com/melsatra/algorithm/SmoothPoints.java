/* Stand-in for the vendor algorithm library's curve smoothing: moving averages over values and
 * quaternions, and a piecewise-linear view curve sampled by time. */
package com.melsatra.algorithm;

import java.util.ArrayList;
import java.util.List;

public class SmoothPoints {
    public static class InsQuat {
        private final float x, y, z, w;

        public InsQuat(float x, float y, float z, float w) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
        }

        public float getX() { return x; }
        public float getY() { return y; }
        public float getZ() { return z; }
        public float getW() { return w; }
    }

    public static class Point {
        private long time;
        private float fov, distance, yaw, pitch, roll, preRoll;

        public long getTime() { return time; }
        public void setTime(long time) { this.time = time; }
        public float getFov() { return fov; }
        public void setFov(float fov) { this.fov = fov; }
        public float getDistance() { return distance; }
        public void setDistance(float distance) { this.distance = distance; }
        public float getYaw() { return yaw; }
        public void setYaw(float yaw) { this.yaw = yaw; }
        public float getPitch() { return pitch; }
        public void setPitch(float pitch) { this.pitch = pitch; }
        public float getRoll() { return roll; }
        public void setRoll(float roll) { this.roll = roll; }
        public float getPreRoll() { return preRoll; }
        public void setPreRoll(float preRoll) { this.preRoll = preRoll; }
    }

    private final List<Point> points;

    public SmoothPoints(List<Point> keyPoints, List<Point> points) {
        this.points = points == null ? new ArrayList<Point>() : new ArrayList<>(points);
    }

    public void prepare() {
    }

    /** The curve at a time: linear between the two points around it, clamped at the ends. */
    public Point getPoint(long time) {
        if (points.isEmpty()) return new Point();
        Point a = points.get(0);
        if (time <= a.time) return copy(a, 0, a, time);
        for (int i = 1; i < points.size(); i++) {
            Point b = points.get(i);
            if (time <= b.time) {
                float t = b.time == a.time ? 1f : (float) (time - a.time) / (b.time - a.time);
                return copy(a, t, b, time);
            }
            a = b;
        }
        return copy(a, 0, a, time);
    }

    private static Point copy(Point a, float t, Point b, long time) {
        Point p = new Point();
        p.time = time;
        p.fov = a.fov + (b.fov - a.fov) * t;
        p.distance = a.distance + (b.distance - a.distance) * t;
        p.yaw = a.yaw + (b.yaw - a.yaw) * t;
        p.pitch = a.pitch + (b.pitch - a.pitch) * t;
        p.roll = a.roll + (b.roll - a.roll) * t;
        p.preRoll = a.preRoll + (b.preRoll - a.preRoll) * t;
        return p;
    }

    /** Centered moving average over a window of the given size, in place. */
    public static void movingAverageSmooth(float[] values, int window) {
        float[] src = values.clone();
        int half = Math.max(0, window / 2);
        for (int i = 0; i < src.length; i++) {
            int from = Math.max(0, i - half), to = Math.min(src.length - 1, i + half);
            float sum = 0;
            for (int k = from; k <= to; k++) sum += src[k];
            values[i] = sum / (to - from + 1);
        }
    }

    /** Moving average in place, the first and last values left as they were. */
    public static void averageSmoothKeepBothEnd(float[] values, int window) {
        if (values.length < 3) return;
        float first = values[0], last = values[values.length - 1];
        movingAverageSmooth(values, window);
        values[0] = first;
        values[values.length - 1] = last;
    }

    /** Centered moving average of unit quaternions (signs aligned to each center), in place. */
    public static void smoothQuaternion(List<InsQuat> quats, int window) {
        List<InsQuat> src = new ArrayList<>(quats);
        int half = Math.max(0, window / 2);
        for (int i = 0; i < src.size(); i++) {
            InsQuat c = src.get(i);
            float x = 0, y = 0, z = 0, w = 0;
            for (int k = Math.max(0, i - half); k <= Math.min(src.size() - 1, i + half); k++) {
                InsQuat q = src.get(k);
                float s = q.x * c.x + q.y * c.y + q.z * c.z + q.w * c.w < 0 ? -1f : 1f;
                x += s * q.x;
                y += s * q.y;
                z += s * q.z;
                w += s * q.w;
            }
            float n = (float) Math.sqrt(x * x + y * y + z * z + w * w);
            if (n > 0) quats.set(i, new InsQuat(x / n, y / n, z / n, w / n));
        }
    }
}
