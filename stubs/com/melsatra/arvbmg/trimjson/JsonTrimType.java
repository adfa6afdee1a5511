/* Stand-in for the render SDK's kinds of analysis JSON that can be trimmed. */
package com.melsatra.arvbmg.trimjson;

public enum JsonTrimType {
    bigBoom(0), aiEditor(1), forword(2), timeshift(3);

    public final int value;

    JsonTrimType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
