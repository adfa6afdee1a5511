/* Stand-in for the render SDK's lossless trim: writes each output as a copy of its source (the
 * whole file; no cutting) and reports the trim start as the first kept timestamp. */
package com.melsatra.arvbmg.exporter;

public class OneTrimExport extends OneExport {
    private final String[] srcs, outs;
    private final long startMs;

    public OneTrimExport(String[] srcs, String[] outs, long startMs, long endMs, boolean b) {
        this.srcs = srcs;
        this.outs = outs;
        this.startMs = startMs;
    }

    @Override
    protected void doExport() throws Exception {
        for (int i = 0; i < srcs.length && i < outs.length && !cancelled; i++) {
            copy(srcs[i], outs[i]);
            progress((i + 1.0) / srcs.length);
        }
    }

    public long getFirstTimestampsMs() {
        return startMs;
    }
}
