/* Stand-in for the vendor math library's quaternion (x, y, z, w), computed with the usual formulas. */
package com.melsatra.insbase.joml;

/**
 * Holds a rotation as x, y, z, w and computes its inverse, YXZ Euler angles, YXZ rotation and
 * slerp with the usual formulas.
 */
public class Quaternionf {
    public float x, y, z, w;

    public Quaternionf() {
        w = 1f;
    }

    public Quaternionf(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public float x() { return x; }
    public float y() { return y; }
    public float z() { return z; }
    public float w() { return w; }

    /** this = inverse(this). */
    public Quaternionf invert() {
        float n = x * x + y * y + z * z + w * w;
        // A zero quaternion is returned unchanged here, whereas JOML divides by its zero norm and
        // gives NaN components.
        if (n == 0f) return this;
        x = -x / n;
        y = -y / n;
        z = -z / n;
        w = w / n;
        return this;
    }

    /** Angles of this rotation taken as Y, then X, then Z (radians) into dest. */
    public Vector3f getEulerAnglesYXZ(Vector3f dest) {
        float s = -2f * (y * z - w * x);
        dest.x = (float) java.lang.Math.asin(java.lang.Math.max(-1f, java.lang.Math.min(1f, s)));
        dest.y = (float) java.lang.Math.atan2(x * z + y * w, 0.5f - y * y - x * x);
        dest.z = (float) java.lang.Math.atan2(y * x + w * z, 0.5f - x * x - z * z);
        return dest;
    }

    /** this = this * rotY(angleY) * rotX(angleX) * rotZ(angleZ). */
    public Quaternionf rotateYXZ(float angleY, float angleX, float angleZ) {
        mul((float) 0, (float) java.lang.Math.sin(angleY / 2), 0f, (float) java.lang.Math.cos(angleY / 2));
        mul((float) java.lang.Math.sin(angleX / 2), 0f, 0f, (float) java.lang.Math.cos(angleX / 2));
        mul(0f, 0f, (float) java.lang.Math.sin(angleZ / 2), (float) java.lang.Math.cos(angleZ / 2));
        return this;
    }

    private void mul(float qx, float qy, float qz, float qw) {
        float nx = w * qx + x * qw + y * qz - z * qy;
        float ny = w * qy - x * qz + y * qw + z * qx;
        float nz = w * qz + x * qy - y * qx + z * qw;
        float nw = w * qw - x * qx - y * qy - z * qz;
        x = nx;
        y = ny;
        z = nz;
        w = nw;
    }

    /** Spherical interpolation from this to target by alpha (0..1), into dest. */
    public Quaternionf slerp(Quaternionf target, float alpha, Quaternionf dest) {
        float cos = x * target.x + y * target.y + z * target.z + w * target.w;
        float sign = cos < 0 ? -1f : 1f;
        cos = java.lang.Math.abs(cos);
        float a = 1f - alpha, b = alpha;
        if (cos < 0.9995f) {
            double angle = java.lang.Math.acos(cos), sin = java.lang.Math.sin(angle);
            a = (float) (java.lang.Math.sin((1 - alpha) * angle) / sin);
            b = (float) (java.lang.Math.sin(alpha * angle) / sin);
        }
        b *= sign;
        dest.x = a * x + b * target.x;
        dest.y = a * y + b * target.y;
        dest.z = a * z + b * target.z;
        dest.w = a * w + b * target.w;
        // The result is normalized to unit length here, which JOML's slerp does not do.
        float n = (float) java.lang.Math.sqrt(dest.x * dest.x + dest.y * dest.y + dest.z * dest.z + dest.w * dest.w);
        if (n > 0) {
            dest.x /= n;
            dest.y /= n;
            dest.z /= n;
            dest.w /= n;
        }
        return dest;
    }
}
