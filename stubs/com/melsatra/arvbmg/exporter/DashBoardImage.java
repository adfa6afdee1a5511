/* Stand-in for the render SDK's dashboard overlay picture (RGBA bytes). */
package com.melsatra.arvbmg.exporter;

public class DashBoardImage {
    private int width, height;
    private byte[] data;

    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public void setData(byte[] data) { this.data = data; }
}
