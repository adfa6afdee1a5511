/* Stand-in for the render SDK's touch camera control: keeps rotation, fov and distance (clamped to
 * the constraint) and what is enabled; drags rotate the view and report through the listener; a
 * touch held still for the long-press timeout reports a long press, one lifted before it without a drag
 * a tap (single tap up). */
package com.melsatra.arvbmg.render.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class GestureController {
    public interface OnGestureChangeListener {
        boolean onDown(MotionEvent e);
        void onShowPress(MotionEvent e);
        boolean onSingleTapUp(MotionEvent e);
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
        void onLongPress(MotionEvent e);
        void onActionUp();
        void onZoom();
        void onZoomAnimation();
        void onZoomAnimationEnd();
        void onFlingAnimation();
        void onFlingAnimationEnd();
    }

    private final float[] rotate = {0f, 0f};
    private float fov, distance;
    private float minFov = 0f, maxFov = (float) Math.PI, minDistance = 0f, maxDistance = Float.MAX_VALUE;
    private boolean enabled = true, horizontal = true, vertical = true, zoom = true, fovChange = true, distanceChange = true, pivot;
    private OnGestureChangeListener listener;
    private MotionEvent down;
    private float lastX, lastY;
    private boolean tap;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable longPress = () -> {
        tap = false;
        if (listener != null && down != null) listener.onLongPress(down);
    };
    private com.melsatra.graphicpath.render.base.BaseCameraController cameraController;

    public GestureController(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public float[] getRotate() { return rotate; }

    public void setRotate(float[] r) {
        rotate[0] = r[0];
        rotate[1] = r[1];
    }

    public float getFov() { return fov; }
    public void setFov(float fov) { this.fov = Math.max(minFov, Math.min(maxFov, fov)); }
    public float getDistance() { return distance; }
    public void setDistance(float distance) { this.distance = Math.max(minDistance, Math.min(maxDistance, distance)); }

    public void setFovDistanceConstraint(float minFov, float maxFov, float minDistance, float maxDistance) {
        this.minFov = minFov;
        this.maxFov = maxFov;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        setFov(fov);
        setDistance(distance);
    }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setHorizontalEnabled(boolean b) { horizontal = b; }
    public void setVerticalEnabled(boolean b) { vertical = b; }
    public void setZoomEnabled(boolean b) { zoom = b; }
    public void setFovChangeEnabled(boolean b) { fovChange = b; }
    public void setDistanceChangeEnabled(boolean b) { distanceChange = b; }
    public void setPivotMode(boolean b) { pivot = b; }
    public void setOnGestureChangeListener(OnGestureChangeListener l) { listener = l; }

    /** Feeds a touch event: a drag turns the view (0.005 rad per pixel). */
    public boolean onUpdate(MotionEvent event) {
        if (!enabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = MotionEvent.obtain(event);
                lastX = event.getX();
                lastY = event.getY();
                tap = true;
                if (listener != null) listener.onDown(event);
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (down != null && Math.hypot(event.getX() - down.getX(), event.getY() - down.getY()) > touchSlop) {
                    handler.removeCallbacks(longPress);
                    tap = false;
                }
                float dx = lastX - event.getX(), dy = lastY - event.getY();
                lastX = event.getX();
                lastY = event.getY();
                if (horizontal) rotate[0] += dx * 0.005f;
                if (vertical) rotate[1] += dy * 0.005f;
                if (listener != null && down != null) listener.onScroll(down, event, dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                if (listener != null && tap) listener.onSingleTapUp(event);
                tap = false;
                if (listener != null) listener.onActionUp();
                return true;
            default:
                handler.removeCallbacks(longPress);
                return false;
        }
    }

    public void setCameraController(com.melsatra.graphicpath.render.base.BaseCameraController controller) { cameraController = controller; }

    public void destroy() {
        handler.removeCallbacks(longPress);
        listener = null;
    }
}
