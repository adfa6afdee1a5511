/* Stand-in for the render SDK's video export settings. Only the output path (first argument), the
 * cache dir, width and height are used here; the rest are kept as given. */
package com.melsatra.arvbmg.exporter;

public class BMGExportInfo {
    public final Object[] args;
    public final String outputPath;
    public int[] edges;

    public BMGExportInfo(Object... args) {
        this.args = args;
        this.outputPath = args.length > 0 ? (String) args[0] : null;
    }

    public void setEdgeInfo(int left, int top, int right, int bottom) {
        edges = new int[]{left, top, right, bottom};
    }

    public void setWaterMark(int x, int y, int w, int h, String path, long mode) {
    }
}
