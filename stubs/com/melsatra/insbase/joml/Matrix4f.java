/* Stand-in for the vendor math library's 4x4 matrix (identity when created). */
package com.melsatra.insbase.joml;

public class Matrix4f {
    private final float[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public float m00() { return m[0]; }
    public float m01() { return m[1]; }
    public float m02() { return m[2]; }
    public float m10() { return m[4]; }
    public float m11() { return m[5]; }
    public float m12() { return m[6]; }
    public float m20() { return m[8]; }
    public float m21() { return m[9]; }
    public float m22() { return m[10]; }
}
