/*
 * Converts locally held cover view parameters into the form used online. The field of view is
 * copied unchanged, the distance is scaled down, and the rotation matrix is turned into a
 * quaternion and then into three Euler angles. convertTo drives the chain fromMatrix, fromAxes,
 * quaternion2euler. It writes the results into a caller-supplied OnlineParameters, whose
 * constructor allocates the three-slot euler array that convertTo fills.
 */
package com.melsatra.insta360.community.model;

import com.melsatra.insbase.joml.Matrix4f;

public class CommunityCoverParametersConverter {

    public static class LocalParameters {
        public Matrix4f matrix4f;
        public double fov;
        public double distance;
    }

    public static class OnlineParameters {
        public double[] euler;
        public double fov;
        public double distance;

        public OnlineParameters() {
            euler = new double[3];
        }
    }

    /**
     * Both arguments must be non-null, and localParameters.matrix4f must be set. Results go into
     * the existing euler array rather than a new one. The distance is divided by 800, so 400
     * becomes 0.5.
     */
    public static void convertTo(LocalParameters localParameters,OnlineParameters onlineParameters){

        onlineParameters.fov = localParameters.fov;//固定FOV

        onlineParameters.distance = localParameters.distance/800;

        double[] quaternion = fromMatrix(localParameters.matrix4f);

        // The quaternion comes back in the order x, y, z, w and is reordered to y, z, x, w before
        // conversion. The three resulting angles are then rotated back into the online order. For
        // the identity matrix, every stage yields zeros.
        double[] euler = quaternion2euler(new double[]{quaternion[1],quaternion[2],quaternion[0],quaternion[3]});
        onlineParameters.euler[0] = euler[2];
        onlineParameters.euler[1] = euler[0];
        onlineParameters.euler[2] = euler[1];
    }

    private static double[] quaternion2euler(double[] NumQuaternion) {
        double[] quatertoeuler = new double[3];
        // A test value near plus or minus 0.5 marks the poles, where the general formulas lose
        // precision. In those cases the second angle is fixed at plus or minus pi/2 and the third
        // at zero.
        double threshold = 0.4999999;
        double test = NumQuaternion[0] * NumQuaternion[1] + NumQuaternion[2] * NumQuaternion[3];
        if (test >= threshold) {
            quatertoeuler[0] =2* Math.atan2(NumQuaternion[0], NumQuaternion[3]);
            quatertoeuler[1] = Math.PI / 2.;
            quatertoeuler[2] =0;
            return quatertoeuler;
        } else if (test <= -threshold) {
            quatertoeuler[0] =-2* Math.atan2(NumQuaternion[0], NumQuaternion[3]);
            quatertoeuler[1] = -Math.PI / 2.;
            quatertoeuler[2] =0;
            return quatertoeuler;
        } else {
            //正常
            double sqx = NumQuaternion[0] * NumQuaternion[0];
            double sqy = NumQuaternion[1] * NumQuaternion[1];
            double sqz = NumQuaternion[2] * NumQuaternion[2];
            quatertoeuler[0] = Math.atan2(2 * NumQuaternion[1] * NumQuaternion[3] - 2 * NumQuaternion[0] * NumQuaternion[2], 1 - 2 * sqy -2 * sqz);
            // Outside the pole cases, 2*test stays below 1 in magnitude, which keeps asin defined.
            quatertoeuler[1] = Math.asin(2 * test);
            quatertoeuler[2] = Math.atan2(2 * NumQuaternion[0] * NumQuaternion[3] - 2 * NumQuaternion[1] * NumQuaternion[2], 1 - 2 * sqx- 2 * sqz);
            return quatertoeuler;
        }
    }

    /*将旋转矩阵转换成四元数*/
    private static double[] fromMatrix(Matrix4f matrix) {
        return fromAxes(matrix.m00(), matrix.m10(), matrix.m20(), matrix.m01(), matrix.m11(),
                matrix.m21(), matrix.m02(), matrix.m12(), matrix.m22());
    }

    private static double[] fromAxes(double m00, double m10, double m20,
                                     double m01, double m11, double m21, double m02, double m12, double m22) {
        double fTrace = m00 + m11 + m22;
        double fRoot;
        double w;
        double x;
        double y;
        double z;

        // The code branches first on the trace and then on the largest diagonal entry, so that
        // neither the square root nor the later divisor approaches zero. The identity matrix takes
        // the first branch, with fRoot 2, w 1, and x, y and z all 0.
        if (fTrace >= 0.0) {
            // |w| > .5，w是正根
            fRoot = Math.sqrt(fTrace + 1.0); // 2w
            w = 0.5 * fRoot;
            fRoot = 0.5 / fRoot; // 1 /(4w)
            x = (m12 - m21) * fRoot;
            y = (m20 - m02) * fRoot;
            z = (m01 - m10) * fRoot;
        } else if (m00 > m11 && m00 > m22) {
            // |w|<=.5，x分量最大
            fRoot = Math.sqrt(m00 + 1.0 - m11 - m22);
            x = 0.5 * fRoot;
            fRoot = 0.5 / fRoot;
            y = (m01 + m10) * fRoot;
            z = (m20 + m02) * fRoot;
            w = (m12 - m21) * fRoot;
        } else if (m11 > m22) {
            // |w|<=.5，y分量最大
            fRoot = Math.sqrt(m11 + 1.0 - m00 - m22);
            y = 0.5 * fRoot;
            fRoot = 0.5 / fRoot;
            x = (m01 + m10) * fRoot;
            z = (m12 + m21) * fRoot;
            w = (m20 - m02) * fRoot;
        } else {
            // |w|<=.5，z分量最大
            fRoot = Math.sqrt(m22 + 1.0 - m00 - m11);
            z = 0.5 * fRoot;
            fRoot = 0.5 / fRoot;
            x = (m20 + m02) * fRoot;
            y = (m12 + m21) * fRoot;
            w = (m01 - m10) * fRoot;
        }

        return new double[]{x, y, z, w};
    }
}
