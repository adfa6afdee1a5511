/*
 * Wraps one Facepp detector and an EGGExtra expression model for faces in image files or raw
 * buffers. init must run first: it checks the license expiry through FaceAuthUtil.checkAuth and
 * then initializes the detector, its config and the expression model. If the check fails,
 * isExpirse stays true and every detection method, and releaseFace, returns early. Each path-based
 * method decodes a downscaled bitmap, converts it to RGBA, runs detect and recycles the bitmap in
 * finally. Results reach the caller either through the registered callback or as return values.
 */
package com.cyvenor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.megvii.facepp.sdk.EGGExtra;
import com.megvii.facepp.sdk.Facepp;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FaceDetect {
    private static final String TAG = "com.cyvenor.sdk.FaceDetect";
    private Facepp facepp;
    private Context mContext;
    private IFaceDetectCallback mIFaceDetectCallback;
    /**
     * Defaults to 608x608. getFaceConfidence treats its buffer as an image of exactly this size,
     * and detectFace(String) uses it as the decode target.
     */
    private int mWidth = 608 ;
    private int mHeight =  608 ;
    /**
     * Set only when the license check in init fails, and never cleared afterwards.
     */
    private boolean isExpirse = false;

    private EGGExtra mEGGExtra = new EGGExtra();

    public FaceDetect(Context context) {
        mContext = context;
    }

    /**
     * @param context MainActivity.this
     * @param path    facepp license
     * @return
     */
    public boolean checkAuth(Context context, String path) {
        return FaceAuthUtil.checkAuth(context, path);
    }

    public void init(String path , String model_path) {
        if (!checkAuth(mContext , path)) {
            Log.e(TAG , "facepp auth expiration");
            isExpirse = true;
            return;
        }
        facepp = new Facepp();
        byte[] license = FaceAuthUtil.getFileBytes(path);
        // A null result means success; otherwise the config and expression model are skipped, but
        // facepp stays non-null, so later calls still reach detect.
        String result = facepp.init(mContext , license , 0);
        if (result != null) {
            Log.e(TAG, "facepp init fail = " + result);
        } else {
            setFaceConfig();
            mEGGExtra.init(FaceAuthUtil.getFileBytes(model_path) , 3);
        }
    }

    /**
     * Reads the current config, changes four fields and writes it back, so every other field keeps
     * the value the SDK supplied.
     */
    private void setFaceConfig() {
        Facepp.FaceppConfig faceppConfig = facepp.getFaceppConfig();
        faceppConfig.detectionMode = 0;
        faceppConfig.isSmooth = false;
        faceppConfig.rotation = 0;
        faceppConfig.face_confidence_filter = 0.7f;
        facepp.setFaceppConfig(faceppConfig);
    }

    /**
     * Reports through the callback: onDetectSuccess receives one FaceResult per non-null face, and
     * onDetectFail fires when detect finds nothing. An early return, an undecodable image or an
     * exception fires neither callback.
     */
    public void detectFace(String image_path , long run_id , int in_w , int in_h) {
        if (mContext == null) {
            return;
        }

        if(isExpirse) return;

        if (facepp == null) return ;

        Bitmap bitmap = null;
        try {
            bitmap = FaceAuthUtil.decodeSampledBitmapPath(image_path, in_w, in_h);
            if (bitmap != null) {
                byte[] rgba = FaceAuthUtil.getPixelsRGBA(bitmap);
                if (null == rgba) {
                    Log.e(TAG, "rgba is empty");
                    return;
                }
                Facepp.Face[] faces = facepp.detect(rgba, bitmap.getWidth(), bitmap.getHeight(), 3);
                if (faces != null && faces.length > 0) {
                    List<FaceResult> data = new ArrayList<FaceResult>(faces.length);
                    // The BGR copy is built once per image and shared by every face's expression
                    // call.
                    byte[] bgr = FaceAuthUtil.bitmap2BGR(bitmap);
                    if (bgr == null) {
                        Log.e(TAG, "bgr is empty");
                        return;
                    }

                    for (Facepp.Face face : faces) {
                        if (face == null) continue;
                        // Fills in the age and male/female scores on the face, which are read just
                        // below.
                        facepp.getAgeGender(face);
                        float value = face.confidence;
                        Rect rect = face.rect;
                        float age = face.age;
                        FaceResult body = new FaceResult();

                        body.age = (int) age;
                        body.left = rect.left;
                        body.top = rect.top;

                        body.width = rect.width();
                        body.height = rect.height();

                        body.faceQulitity = value;
                        // A tie between the two scores gives 1.
                        body.gender = face.male > face.female ? 0 : 1;
                        PointF[] points = face.points;

                        // The landmark points from detect are passed with the BGR bytes and the
                        // bitmap size; when the result is null, mood fields keep their defaults.
                        EGGExtra.ExpressionResult res = mEGGExtra.getRecognizeExpression(bgr,bitmap.getWidth(),bitmap.getHeight(), 1, points, 0);
                        if(res != null) {
                            body.moodConfidence = res.confidence;
                            body.mood = res.type;
                        }
                        data.add(body);
                    }

                    if (mIFaceDetectCallback != null) {
                        mIFaceDetectCallback.onDetectSuccess(data , run_id);
                    }
                } else {
                    Log.e(TAG , "face is empty");
                    if(mIFaceDetectCallback != null) {
                        mIFaceDetectCallback.onDetectFail(run_id);
                    }
                }
            } else {
                Log.e(TAG, "bitmap is empty");
            }
        } catch (Exception e) {
            Log.e(TAG, "ex = " + e.getLocalizedMessage());
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Returns -1 when expired or uninitialized, 0 when no face is found, and otherwise the highest
     * confidence. The buffer must expose a backing array, which is passed whole regardless of the
     * buffer's position.
     */
    public float getFaceConfidence(ByteBuffer image_buffer) {
        if(isExpirse) {
            return -1;
        }

        if (facepp == null) {
            return -1;
        }

        Facepp.Face[] faces = facepp.detect(image_buffer.array() , mWidth , mHeight,  3);
        if (faces != null && faces.length > 0) {
            float max = faces[0].confidence;
            for(Facepp.Face face : faces) {
                if(face.confidence > max) max = face.confidence;
            }
            return max;
        }

        return 0;
    }

    /**
     * Affects only getFaceConfidence and detectFace(String); the methods that take in_w and in_h
     * ignore these values.
     */
    public void configDetectFaceSize(int w , int h) {
        mWidth = w;
        mHeight = h;
    }

    /**
     * Uses the same -1/0 convention as getFaceConfidence. If an exception interrupts the loop, the
     * highest confidence seen so far is returned.
     */
    public float detectFace(String image_path) {
        if(isExpirse) {
            return -1;
        }

        if (facepp == null) {
            return -1;
        }

        Bitmap bitmap = null;
        float max_confidence = 0;
        try {
            bitmap = FaceAuthUtil.decodeSampledBitmapPath(image_path, mWidth, mHeight);
            if (bitmap != null) {
                byte[] rgba = FaceAuthUtil.getPixelsRGBA(bitmap);
                if (null == rgba) {
                    Log.e(TAG, "bgra data is null");
                    return 0;
                }
                Facepp.Face[] faces = facepp.detect(rgba, bitmap.getWidth(), bitmap.getHeight(), 3);
                if (faces != null && faces.length > 0) {
                    max_confidence = faces[0].confidence;
                    for (Facepp.Face face : faces) {
                        if (face.confidence > max_confidence) {
                            max_confidence = face.confidence;
                        }
                    }
                    return max_confidence;
                } else {
                    return 0;
                }
            } else {
                Log.e(TAG, "bitmap is empty");
            }
        } catch (Exception e) {
            Log.e(TAG, "ex = " + e.getLocalizedMessage());
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return max_confidence;
    }

    /**
     * Returns an empty array when nothing is found. Otherwise returns left, top, right, bottom
     * divided by the decoded bitmap's width and height; for example, left 152 in a 608-wide bitmap
     * gives 0.25.
     */
    public float[] getFaceRect(String image_path,  int in_w , int in_h) {
        // Replaced only after a face is read, so every early exit, and every exception thrown
        // before any face is read, returns this empty array.
        float [] res = {};

        if (mContext == null) {
            return res;
        }

        if(isExpirse) return res;

        if (facepp == null) return res;

        Bitmap bitmap = null;

        try {
            bitmap = FaceAuthUtil.decodeSampledBitmapPath(image_path, in_w, in_h);
            if (bitmap != null) {
                byte[] rgba = FaceAuthUtil.getPixelsRGBA(bitmap);
                if (null == rgba) {
                    Log.e(TAG, "rgba is empty");
                    return res;
                }
                Facepp.Face[] faces = facepp.detect(rgba, bitmap.getWidth(), bitmap.getHeight(), 3);

                if (faces != null && faces.length > 0) {

                    // the last non-null face wins
                    for (Facepp.Face face : faces) {
                        if (face == null) continue;
                        Rect rect = face.rect;

                        res = new float[]{
                                (rect.left * 1.0f) / bitmap.getWidth(),
                                (rect.top * 1.0f) / bitmap.getHeight(),
                                (rect.right * 1.0f) / bitmap.getWidth(),
                                (rect.bottom * 1.0f) / bitmap.getHeight()
                        };
                    }
                } else {
                    Log.e(TAG , "face is empty");
                }
            } else {
                Log.e(TAG, "bitmap is empty");
            }
        } catch (Exception e) {
            Log.e(TAG, "ex = " + e.getLocalizedMessage());
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return res;
    }


    /**
     * When the license check failed, neither object was initialized, so nothing is released.
     */
    public void releaseFace() {
        Log.d(TAG, "release face");
        if(isExpirse) {
            return;
        }
        if (facepp != null) {
            facepp.release();
        }
        if(mEGGExtra != null) {
            mEGGExtra.release();
        }
    }

    /**
     * Only the callback variant of detectFace uses this; passing null turns notifications off.
     */
    public void setIFaceDetectCallback(IFaceDetectCallback callback) {
        mIFaceDetectCallback = callback;
    }

    /**
     * run_id is passed through unchanged, so a caller can match each result to the request that
     * produced it.
     */
    public interface IFaceDetectCallback {
        void onDetectSuccess(List<FaceResult> rectangles , long run_id);
        void onDetectFail(long run_id);
    }
}
