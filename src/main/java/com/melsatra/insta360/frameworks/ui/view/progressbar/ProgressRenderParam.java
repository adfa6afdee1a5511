/*
 * Wraps a rendering Transform so PlayerProgressBar can tell whether the thumbnail's render state
 * changed; two params are equal when both transforms are null or equal.
 */
package com.melsatra.insta360.frameworks.ui.view.progressbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.graphicpath.render.engine.Transform;

public class ProgressRenderParam {

    private Transform mTransform;

    public ProgressRenderParam(@NonNull Transform transform) {
        mTransform = transform;
    }

    public ProgressRenderParam() {
    }

    public void setTransform(Transform transform) {
        this.mTransform = transform;
    }

    public Transform getTransform() {
        return mTransform;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Null and other types are never equal.
        if (!(obj instanceof ProgressRenderParam)) {
            return false;
        }
        ProgressRenderParam param = (ProgressRenderParam) obj;
        return mTransform == null ? param.mTransform == null : mTransform.equals(param.mTransform);
    }

}
