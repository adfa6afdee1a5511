/*
 * Base for exports that write one image. getOneExport runs the subclass hooks in a fixed order:
 * load extra info, prepare render options, then build a BMGImageExport from the export info and
 * frame callback and point it at the output path and timestamp. Prepare failures are reported to
 * the listener here, and null is returned, so ExportTask.startExport returns without starting an
 * export. Cancellation sets a flag that subclasses read while loading, then cancels the exporter
 * if one is running.
 */
package com.melsatra.insta360.frameworks.export.task.toimage;

import com.melsatra.arvbmg.exporter.BMGImageExport;
import com.melsatra.arvbmg.exporter.ExportError;
import com.melsatra.arvbmg.exporter.ImageExportInfo;
import com.melsatra.arvbmg.exporter.OneExport;
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams;
import com.melsatra.insta360.frameworks.export.IExportListener;
import com.melsatra.insta360.frameworks.export.task.ExportTask;
import com.melsatra.insta360.frameworks.log.Logger;

public abstract class ToImageTask extends ExportTask {

    private static final Logger sLogger = Logger.getLogger(ToImageTask.class);

    /**
     * Supplies the output path used both for writing and for deleting a failed or cancelled
     * export.
     */
    IExportImageParams mExportImageParams;

    /**
     * Set only by stopExport. Subclasses read it during loadExtraInfo.
     */
    protected boolean mIsCanceled;

    ToImageTask(int eventId, IExportImageParams exportImageParams, IExportListener exportListener) {
        super(eventId, exportListener);
        mExportImageParams = exportImageParams;
    }

    @Override
    protected OneExport getOneExport() {
        // ---- Prepare ----
        int prepareStatus = loadExtraInfo();
        // A non-zero status ends the export before any exporter exists. The cancel code becomes
        // onCancel, and any other status is passed as the error code to onError.
        if (prepareStatus != 0) {
            if (mExportListener != null) {
                // -31010 means canceled
                if (prepareStatus == -31010) {
                    mExportListener.onCancel(mEventId);
                } else {
                    mExportListener.onError(mEventId, prepareStatus, "load extra info failed!");
                }
            }
            return null;
        }

        // Must run before getThumbExportCallback, because a subclass callback may be built from
        // the delegate prepared here.
        prepareRenderOptionDelegate();

        // ---- Start saving file ----
        BMGImageExport bmgImageExport = new BMGImageExport(
                getImageExportInfo(),
                getThumbExportCallback());
        // The same path is returned by getExportPath, so ExportTask deletes exactly this file on
        // error or cancel.
        bmgImageExport.setOutputInfo(getExportTimeStamp(), mExportImageParams.getPath(), true);
        return bmgImageExport;
    }

    @Override
    public void stopExport() {
        // The flag is set before super.stopExport. A stop that arrives while extra info is still
        // loading, when no exporter exists yet and super does nothing, still makes loadExtraInfo
        // report a cancel.
        mIsCanceled = true;
        cancelLoadExtraInfo();
        super.stopExport();
    }

    @Override
    protected String getExportPath() {
        return mExportImageParams.getPath();
    }

    @Override
    protected void onExportError(ExportError error) {
        if (mExportListener != null) {
            // The error code is always -1. The exporter's code, domain and description are joined
            // into the message, which is empty when error is null.
            mExportListener.onError(mEventId, -1, error != null ? error.getErrorCode() + "-" + error.getDomain() + "-" + error.getDesc() : "");
        }
    }

    abstract void cancelLoadExtraInfo();

    abstract int loadExtraInfo();

    abstract void prepareRenderOptionDelegate();

    abstract ImageExportInfo getImageExportInfo();

    abstract long getExportTimeStamp();

    abstract BMGImageExport.ThumbExportCallback getThumbExportCallback();

}
