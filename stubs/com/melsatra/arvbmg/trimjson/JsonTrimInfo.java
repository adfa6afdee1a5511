/* Stand-in for the render SDK's trim request: one analysis JSON and the span (ms) to keep. */
package com.melsatra.arvbmg.trimjson;

public class JsonTrimInfo {
    public String name;
    public String jsonStr;
    public int jsonTrimType;
    public long trimStartTime;
    public long trimEndTime;
}
