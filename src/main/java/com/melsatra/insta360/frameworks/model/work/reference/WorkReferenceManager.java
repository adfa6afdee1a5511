package com.melsatra.insta360.frameworks.model.work.reference;

import com.melsatra.insta360.frameworks.model.IWork;

/**
 * Ends the references held on a work before it goes away. The holders (players, exports) keep their
 * references in the work's params and release them themselves, so nothing is registered here and
 * termination completes at once.
 */
public class WorkReferenceManager {

    private static final WorkReferenceManager sInstance = new WorkReferenceManager();

    public static WorkReferenceManager getInstance() {
        return sInstance;
    }

    public void terminateReference(IWork work, ITerminateWorkReferenceResultListener listener) {
        if (listener != null) {
            listener.onComplete();
        }
    }

    public interface ITerminateWorkReferenceResultListener {
        void onComplete();
    }
}
