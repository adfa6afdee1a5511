/*
 * Wraps a native engine that scores facial expressions and predicts eye gaze from an image plus
 * face landmark points. init loads a model and keeps the returned native handle, which the
 * recognition methods pass to the JNI calls together with the image bytes and the points flattened
 * to x,y floats; release frees the handle. Each native call returns a flat float array that
 * buildExtraResultForJNIArr unpacks into a FaceExtraResult holding seven expression probabilities
 * followed by left and right Gaze records. specifyRecognizeExpression and getRecognizeExpression
 * reduce those probabilities to the single most likely expression, so init should succeed before
 * any recognition call.
 */
package com.megvii.facepp.sdk;

import android.graphics.PointF;

import com.megvii.facepp.sdk.jni.NativeEGGExtraAPI;

public class EGGExtra {

    /**
     * The abilities are bit flags that can be OR-combined, so expression plus gaze is 1 | 2 = 3;
     * the value is handed unchanged to nativeInit.
     */
    public final static int EXTRA_ABILITY_EXPRESSION = 1;//only support expression
    public final static int EXTRA_ABILITY_GAZE = 1 << 1;//only support gaze
    public final static int EXTRA_ABILITY_EXPRESSION_GAZE = EXTRA_ABILITY_EXPRESSION | EXTRA_ABILITY_GAZE;//support expression and gaze
    /**
     * Zero means no native instance is held; init sets it on success and release resets it to
     * zero.
     */
    private long nativeEGGExtraHandle = 0;

    public EGGExtra() {

    }

    /**
     * @param model 模型数据
     * @param ability 能力
     * @return null init success, or failed
     */
    public String init(byte[] model, int ability) {
        // A null model never reaches native code; the method returns the error text for code 1
        // instead.
        if (model == null) {
            return RetureCode.getErrorType(1);
        }
        // The returned long is either an error code or, on success, the new native handle, which
        // is why the same value is both checked and stored.
        long resultCode = NativeEGGExtraAPI.nativeInit(model, ability);
        String errorMsg = RetureCode.getErrorType((int) resultCode);
        if (errorMsg == null) {
            // Freeing any previous handle before overwriting the field keeps a repeated successful
            // init from losing track of the old native instance.
            release();
            nativeEGGExtraHandle = resultCode;
        }
        return errorMsg;
    }

    public void release() {
        // Makes release safe to call twice or before init, since a zero handle means nothing is
        // held.
        if (nativeEGGExtraHandle == 0) {
            return;
        }
        NativeEGGExtraAPI.nativeRelease(nativeEGGExtraHandle);
        nativeEGGExtraHandle = 0;
    }

    public FaceExtraResult recognizeExpression(byte[] imgData, int imageMode, int imageWidth, int imageHeight, PointF[] points, int points_count) {
        // Points are interleaved as x,y pairs, while points_count is passed on separately rather
        // than derived from the array length.
        float[] jni_points = pointF2FloatArray(points);
        float[] result_outputs = NativeEGGExtraAPI.nativeRecognizeExpression(nativeEGGExtraHandle, imgData, imageMode, imageWidth, imageHeight, jni_points, points_count);
        return buildExtraResultForJNIArr(result_outputs);
    }

    /**
     * @param imgData 图片数据
     * @param imageMode the mode of image
     * @param imageWidth 图片宽
     * @param imageHeight  图片高
     * @param points the key point
     * @param points_count the count of key points
     * @return the Strings of recognize results
     */
    public String specifyRecognizeExpression(byte[] imgData, int imageMode, int imageWidth, int imageHeight, PointF[] points, int points_count) {
        FaceExtraResult result = recognizeExpression(imgData, imageMode, imageWidth, imageHeight, points, points_count);
        String str = "unknown";
        if (result != null) {
            int type = -1;
            float max = 0;
            // This is an argmax that keeps only values strictly above the running max, so ties go
            // to the lower index and a result with no positive probability leaves type at -1 and
            // the text "unknown". For probabilities {0.1, 0.2, 0.05, 0.6, 0, 0, 0.05}, type
            // becomes 3 and the text is ExpressionType_Text[3].
            for (int i = 0; i < ExpressionType.MG_EXPRESSION_TYPE_TYPE_COUNT; ++i) {
                if (result.experssion_probabilities[i] > max) {
                    max = result.experssion_probabilities[i];
                    type = i;
                }
            }
            if (type >= 0 && type < ExpressionType.MG_EXPRESSION_TYPE_TYPE_COUNT) {
                str = ExpressionType.ExpressionType_Text[type];
            }
        }
        return str;
    }

    public ExpressionResult getRecognizeExpression(byte[] imgData, int imageMode, int imageWidth, int imageHeight, PointF[] points, int points_count) {
        FaceExtraResult result = recognizeExpression(imgData, imageMode, imageWidth, imageHeight, points, points_count);
        ExpressionResult exResult = null;
        if (result != null) {
            int type = -1;
            float max = 0;
            // Uses the same argmax as specifyRecognizeExpression, but returns the winning
            // probability and index, or null when no probability is above zero.
            for (int i = 0; i < ExpressionType.MG_EXPRESSION_TYPE_TYPE_COUNT; ++i) {
                if (result.experssion_probabilities[i] > max) {
                    max = result.experssion_probabilities[i];
                    type = i;
                }
            }
            if (type >= 0 && type < ExpressionType.MG_EXPRESSION_TYPE_TYPE_COUNT) {
                exResult = new ExpressionResult(max, type);
            }
        }
        return exResult;
    }

    /**
     * @param imgData  图片数据
     * @param imageMode 图片模式
     * @param imageWidth  图片实际的宽度
     * @param imageHeight 图片实际的高度
     * @param points 人脸框与人脸的各种特征点
     * @param points_count 点的个数
     * @return the predicted result
     */
    public FaceExtraResult nativePredictGaze(byte[] imgData, int imageMode, int imageWidth, int imageHeight, PointF[] points, int points_count) {
        float[] jni_eye_points = pointF2FloatArray(points);
        // Follows the same conversion and unpacking path as recognizeExpression, so the output
        // array has the same layout.
        float[] result_outputs = NativeEGGExtraAPI.nativePredictGaze(nativeEGGExtraHandle, imgData, imageMode, imageWidth, imageHeight, jni_eye_points, points_count);
        return buildExtraResultForJNIArr(result_outputs);
    }

    /**
     * The expected layout is indices 0 to 6 for expression probabilities, 7 to 15 for the left eye
     * and 16 to 24 for the right eye, so at least 25 floats are needed or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private static FaceExtraResult buildExtraResultForJNIArr(float[] result_outputs) {
        FaceExtraResult result = new FaceExtraResult();
        result.experssion_probabilities = new float[ExpressionType.MG_EXPRESSION_TYPE_TYPE_COUNT];
        for (int i = 0; i < ExpressionType.MG_EXPRESSION_TYPE_TYPE_COUNT; ++i) {
            result.experssion_probabilities[i] = result_outputs[i];
        }

        // id starts just past the probabilities and is advanced by each read, so the order of the
        // field assignments below must match the native output order.
        int id = ExpressionType.MG_EXPRESSION_TYPE_TYPE_COUNT;

        result.left_gaze = new Gaze();
        result.left_gaze.c_x = result_outputs[id++];
        result.left_gaze.c_y = result_outputs[id++];
        result.left_gaze.v_x = result_outputs[id++];
        result.left_gaze.v_y = result_outputs[id++];
        result.left_gaze.v_z = result_outputs[id++];
        result.left_gaze.roll = result_outputs[id++];
        result.left_gaze.pitch = result_outputs[id++];
        result.left_gaze.yaw = result_outputs[id++];
        result.left_gaze.hw_ratio = result_outputs[id++];

        result.right_gaze = new Gaze();
        result.right_gaze.c_x = result_outputs[id++];
        result.right_gaze.c_y = result_outputs[id++];
        result.right_gaze.v_x = result_outputs[id++];
        result.right_gaze.v_y = result_outputs[id++];
        result.right_gaze.v_z = result_outputs[id++];
        result.right_gaze.roll = result_outputs[id++];
        result.right_gaze.pitch = result_outputs[id++];
        result.right_gaze.yaw = result_outputs[id++];
        result.right_gaze.hw_ratio = result_outputs[id++];

        return result;
    }

    public static final int MG_POINT_LEN = 84;

    private static float[] pointF2FloatArray(PointF[] pointFs) {
        // n points become 2n floats; a null array or a null element throws NullPointerException.
        float[] points = new float[pointFs.length * 2];
        for (int i = 0, j = 0; i < pointFs.length; ++i) {
            points[j++] = pointFs[i].x;
            points[j++] = pointFs[i].y;
        }
        return points;
    }

    public static class ExpressionType {
        /**
         * Each constant doubles as an index into experssion_probabilities and ExpressionType_Text.
         */
        public static final int MG_EXPRESSION_TYPE_ANGRY = 0;
        public static final int MG_EXPRESSION_TYPE_DISGUST = 1;
        public static final int MG_EXPRESSION_TYPE_FEAR = 2;
        public static final int MG_EXPRESSION_TYPE_HAPPY = 3;
        public static final int MG_EXPRESSION_TYPE_SAD = 4;
        public static final int MG_EXPRESSION_TYPE_SURPRISE = 5;
        public static final int MG_EXPRESSION_TYPE_NEUTRAL = 6;//平静
        public static final int MG_EXPRESSION_TYPE_TYPE_COUNT = 7;

        /**
         * The array holds eight labels, but the selection code only reads indices below
         * MG_EXPRESSION_TYPE_TYPE_COUNT, so the last label is never returned by it.
         */
        public static final String[] ExpressionType_Text = new String[]{
                "生气", "厌恶", "恐惧", "高兴", "难过", "惊喜", "平静", "未知"
        };
    }

    public static class ExpressionResult {
        /**
         * confidence is the winning probability and type is its ExpressionType index.
         */
        public float confidence;
        public int type;

        ExpressionResult(float confidence, int type) {
            this.confidence = confidence;
            this.type = type;
        }

        @Override
        public String toString() {
            return "ExpressionResult{" +
                    "confidence=" + confidence +
                    ", type=" + type +
                    '}';
        }
    }

    public static class Gaze {
        public float c_x;//center x
        public float c_y;//center y
        public float v_x;//vector x
        public float v_y;
        public float v_z;
        public float roll;
        public float pitch;
        public float yaw;
        public float hw_ratio;//eye's height and width ratio

        /**
         * Packs eight values: the caller's side marker and confidence, then the gaze vector, then
         * roll, pitch and yaw; the center and hw_ratio are left out.
         */
        public float[] toArray(float leftOrRight, float confidence) {
            float[] r = new float[8];

            r[0] = leftOrRight;
            r[1] = confidence;

            r[2] = v_x;
            r[3] = v_y;
            r[4] = v_z;

            r[5] = roll;
            r[6] = pitch;
            r[7] = yaw;

            return r;
        }
    }

    /**
     * Filled only by buildExtraResultForJNIArr; both gaze objects are always created, including
     * for expression-only calls.
     */
    public static class FaceExtraResult {
        public float[] experssion_probabilities;
        public Gaze left_gaze;
        public Gaze right_gaze;
    }
}
