/* Stand-in for the render SDK's phone-motion camera control. No sensors are read here: the
 * orientation stays at the locked pitch/roll (identity otherwise). */
package com.melsatra.arvbmg.render.camera;

import android.content.Context;

import com.melsatra.insbase.joml.Quaternionf;

public class HeadTrackerController {
    private boolean enabled;
    private double pitch, roll;

    public HeadTrackerController(Context context, int mode) {
    }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setAnimationFrequency(int frequency) { }

    public void lockPitchRoll(double pitch, double roll) {
        this.pitch = pitch;
        this.roll = roll;
    }

    public void lockRoll(double roll) { this.roll = roll; }

    public void unlockPitchRoll() {
        pitch = 0;
        roll = 0;
    }

    public double getCurrentPitchOfHeadTrackerOrientation() { return pitch; }
    public double getCurrentRollOfHeadTrackerOrientation() { return roll; }

    public Quaternionf getQuaternion() {
        return new Quaternionf().rotateYXZ(0f, (float) pitch, (float) roll);
    }

    public void destroy() {
        enabled = false;
    }
}
