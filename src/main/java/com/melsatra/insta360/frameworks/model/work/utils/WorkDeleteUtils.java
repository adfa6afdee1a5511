package com.melsatra.insta360.frameworks.model.work.utils;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.work.reference.WorkReferenceManager;

/**
 * Work mark delete util
 */
public class WorkDeleteUtils {
    /**
     * terminate the references to the work
     *
     * @param work
     * @param callback currently not invoked
     */
    public static void delete(IWork work, IWorkDeleteResultCallback callback) {
        // Only references are terminated here; completion is ignored, so callers cannot wait on
        // this call for termination to finish.
        WorkReferenceManager.getInstance().terminateReference(work, new WorkReferenceManager.ITerminateWorkReferenceResultListener() {
            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * delete operation callback with result {@link #onDeleteResult}
     */
    public interface IWorkDeleteResultCallback {
        /**
         * @return true if delete action successes
         */
        boolean onDeleteResult();
    }
}
