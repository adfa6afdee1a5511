/* Stand-in for the vendor math library's 3-vector. */
package com.melsatra.insbase.joml;

public class Vector3f {
    public float x, y, z;

    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float x() { return x; }
    public float y() { return y; }
    public float z() { return z; }

    @Override
    public String toString() {
        // Prints plain float text, whereas JOML formats each number in scientific notation.
        return "(" + x + " " + y + " " + z + ")";
    }
}
