/* Stand-in for the render SDK's export callbacks. State: 0 error, 1 cancelled, 2 complete. */
package com.melsatra.arvbmg.exporter;

public interface OneExportCallback {
    void onExportProgressNotify(double progress);

    void onExportStateNotify(int state, ExportError error);
}
