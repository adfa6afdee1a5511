/* Stand-in for the render SDK's export error: code, domain and description. */
package com.melsatra.arvbmg.exporter;

public class ExportError {
    private final int errorCode;
    private final String domain;
    private final String desc;

    public ExportError(int errorCode, String domain, String desc) {
        this.errorCode = errorCode;
        this.domain = domain;
        this.desc = desc;
    }

    public int getErrorCode() { return errorCode; }
    public String getDomain() { return domain; }
    public String getDesc() { return desc; }
}
