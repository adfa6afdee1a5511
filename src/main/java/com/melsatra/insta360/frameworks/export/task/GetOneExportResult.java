/*
 * Pairs an export object of any type with its IExportTask.ExportResult in two public, mutable
 * fields that the constructor sets.
 */
package com.melsatra.insta360.frameworks.export.task;

import com.melsatra.insta360.frameworks.export.IExportTask;

public class GetOneExportResult {

    public Object mOneExport;
    public IExportTask.ExportResult mExportResult;

    public GetOneExportResult(Object oneExport, IExportTask.ExportResult exportResult) {
        mOneExport = oneExport;
        mExportResult = exportResult;
    }

}
