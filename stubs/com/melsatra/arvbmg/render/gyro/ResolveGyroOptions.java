/* Stand-in for the render SDK's gyro reading options. */
package com.melsatra.arvbmg.render.gyro;

import com.melsatra.insbase.nativeref.NativeBuffer;

public class ResolveGyroOptions {
    boolean load;
    boolean readInStreamMode;
    long readBatchCount;
    NativeBuffer nativeBuffer;

    public void setLoad(boolean load) { this.load = load; }
    public void setReadInStreamMode(boolean b) { readInStreamMode = b; }
    public void setReadBatchCount(long count) { readBatchCount = count; }
    public void setNativeBuffer(NativeBuffer buffer) { nativeBuffer = buffer; }
}
