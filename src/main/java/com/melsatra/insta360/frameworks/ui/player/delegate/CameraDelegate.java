package com.melsatra.insta360.frameworks.ui.player.delegate;

import com.melsatra.arvbmg.render.camera.GestureController;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.base.SphereViewMode;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.ICameraParams;

/**
 * The view camera of a panoramic media: yaw, pitch, roll (radians), fov (radians) and distance, kept on
 * the render camera controller. Also maps screen points (0..1, y down) to unit sphere points and back.
 */
public class CameraDelegate {

    private ICameraParams mCameraParams;
    private BaseCameraController mCameraController;
    private float mAspect = 1f;
    private float mHorizontalAngle;
    private float mVerticalAngle;

    public void setCameraParams(ICameraParams cameraParams) {
        mCameraParams = cameraParams;
    }

    /** Flat media have no camera to turn. */
    public boolean supportCamera() {
        return mCameraParams != null && mCameraParams.getFileType() != FileType.UNPANORAMA;
    }

    public boolean supportCameraFacing(int renderModelType) {
        return renderModelType == RenderOptionDelegate.MODEL_TYPE_SPHERE;
    }

    public void setCameraController(BaseCameraController cameraController) {
        mCameraController = cameraController;
        if (mCameraController != null && mCameraController.getTransform() == null) {
            Constraint constraint = mCameraParams != null ? mCameraParams.getConstraint() : null;
            mCameraController.setTransform(constraint != null
                    ? new Transform(0, constraint.getDefaultPitch(), 0, constraint.getDefaultDistance(), constraint.getDefaultFov())
                    : new Transform());
        }
        updateCameraAspectIfNeeded();
    }

    public BaseCameraController getCameraController() {
        return mCameraController;
    }

    public SphereViewMode getSphereViewMode(boolean withSwitchingAnimation) {
        Constraint constraint = mCameraParams != null ? mCameraParams.getConstraint() : null;
        if (constraint == null) {
            return new SphereViewMode((float) Math.PI / 2, 0, 0, withSwitchingAnimation);
        }
        return new SphereViewMode(constraint.getDefaultFov(), constraint.getDefaultDistance(), constraint.getDefaultPitch(),
                withSwitchingAnimation);
    }

    /** The screen ratio of the params sets the aspect used by the point mappings. */
    public void updateCameraAspectIfNeeded() {
        int[] ratio = mCameraParams != null ? mCameraParams.getScreenRatio() : null;
        if (ratio != null && ratio.length >= 2 && ratio[0] > 0 && ratio[1] > 0) {
            mAspect = (float) ratio[0] / ratio[1];
        }
    }

    public void updateScale() {
        updateCameraAspectIfNeeded();
    }

    public Transform getTransform() {
        return mCameraController != null ? mCameraController.getTransform() : null;
    }

    public void setTransform(Transform transform) {
        if (mCameraController != null && transform != null) {
            mCameraController.setTransform(new Transform(transform.getYaw(), transform.getPitch(), transform.getRoll(),
                    transform.getDistance(), transform.getFov()));
        }
    }

    public void setFovDistance(float fov, float distance) {
        Transform t = getTransform();
        if (t != null) {
            t.setFov(fov);
            t.setDistance(distance);
        }
    }

    public void setYawPitchRoll(float yaw, float pitch, float roll) {
        Transform t = getTransform();
        if (t != null) {
            t.setYaw(yaw);
            t.setPitch(pitch);
            t.setRoll(roll);
        }
    }

    /** A horizontal drag turns the yaw, reversed when the view is upside down; a vertical one the pitch. */
    public void setHorizontalVertical(float horizontal, float vertical, boolean revertHorizontal) {
        mHorizontalAngle = horizontal;
        mVerticalAngle = vertical;
        Transform t = getTransform();
        if (t != null) {
            t.setYaw(revertHorizontal ? -horizontal : horizontal);
            t.setPitch(vertical);
        }
    }

    public float getHorizontalAngle() {
        return mHorizontalAngle;
    }

    public float getVerticalAngle() {
        return mVerticalAngle;
    }

    public float getPitch() {
        Transform t = getTransform();
        return t != null ? t.getPitch() : 0;
    }

    /** Rebases the gesture rotation on the current yaw and pitch, so the next drag starts from the view. */
    public void synchronizeHorizontalVerticalToYawPitchRoll(GestureController gestureController) {
        Transform t = getTransform();
        if (t != null && gestureController != null) {
            mHorizontalAngle = t.getYaw();
            mVerticalAngle = t.getPitch();
            gestureController.setRotate(new float[]{t.getYaw(), t.getPitch()});
        }
    }

    /** @return x, y, z on the unit sphere seen at the screen point (x, y in 0..1). */
    public double[] screenPointToSpherePoint(double[] xy) {
        Transform t = getTransform();
        double tan = Math.tan(fov(t) / 2);
        double[] d = {(xy[0] * 2 - 1) * tan * mAspect, (1 - xy[1] * 2) * tan, -1};
        d = rotate(d, t == null ? 0 : t.getPitch(), t == null ? 0 : t.getYaw(), false);
        double n = Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
        return new double[]{d[0] / n, d[1] / n, d[2] / n};
    }

    /** @return x, y in 0..1 of the sphere point, or values out of that range when it is behind the view. */
    public double[] spherePointToScreenPoint(double[] xyz) {
        Transform t = getTransform();
        double[] d = rotate(xyz, t == null ? 0 : t.getPitch(), t == null ? 0 : t.getYaw(), true);
        if (d[2] >= 0) {
            return new double[]{-1, -1};
        }
        double tan = Math.tan(fov(t) / 2);
        double x = d[0] / -d[2] / (tan * mAspect);
        double y = d[1] / -d[2] / tan;
        return new double[]{(x + 1) / 2, (1 - y) / 2};
    }

    public void reset() {
        mCameraController = null;
        mCameraParams = null;
    }

    private static double fov(Transform t) {
        return t != null && t.getFov() > 0 ? t.getFov() : Math.PI / 2;
    }

    /** Pitch about x, then yaw about y (camera to world); inverse undoes them in reverse order. */
    private static double[] rotate(double[] v, double pitch, double yaw, boolean inverse) {
        double p = inverse ? -pitch : pitch;
        double y = inverse ? -yaw : yaw;
        double[] r = v;
        if (!inverse) {
            r = rotX(r, p);
            return rotY(r, y);
        }
        r = rotY(r, y);
        return rotX(r, p);
    }

    private static double[] rotX(double[] v, double a) {
        double c = Math.cos(a), s = Math.sin(a);
        return new double[]{v[0], v[1] * c - v[2] * s, v[1] * s + v[2] * c};
    }

    private static double[] rotY(double[] v, double a) {
        double c = Math.cos(a), s = Math.sin(a);
        return new double[]{v[0] * c + v[2] * s, v[1], -v[0] * s + v[2] * c};
    }
}
