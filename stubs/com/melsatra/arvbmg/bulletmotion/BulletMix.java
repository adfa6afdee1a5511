/* Stand-in for the render SDK's bullet-time finder. No gyro analysis runs here: the first confident
 * face found marks a segment one second either side of it (code 0). */
package com.melsatra.arvbmg.bulletmotion;

public class BulletMix {
    public static class BulletMixResult {
        public int code = 1;
        public long trimStartTime;
        public long trimEndTime;
    }

    private BulletMixInfo info;

    public void readFileAndLoadGyro(BulletMixInfo info) {
        this.info = info;
    }

    public BulletMixResult detectFace(long frameTime, float confidence) {
        BulletMixResult r = new BulletMixResult();
        if (info != null && confidence >= 0.95f) {
            r.code = 0;
            r.trimStartTime = Math.max(0, frameTime - 1000);
            r.trimEndTime = frameTime + 1000;
        }
        return r;
    }

    public void release() {
        info = null;
    }
}
