/*
 * Pairs a thumbnail request with the callback for its result, and passes through the work, options
 * and file path held by the request. Ordering is delegated to the request's compareTo, so tasks
 * sort exactly as their requests do.
 */
package com.melsatra.insta360.frameworks.export.thumb.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.export.thumb.IThumbRequestOptions;
import com.melsatra.insta360.frameworks.export.thumb.ThumbCallback;
import com.melsatra.insta360.frameworks.model.IWork;

import org.jetbrains.annotations.NotNull;

public class ThumbRequestTask implements Comparable {

    private ThumbRequestBuilder.ThumbRequest mThumbRequest;
    private ThumbCallback mThumbCallback;

    public ThumbRequestTask(@NonNull ThumbRequestBuilder.ThumbRequest thumbRequest,
                            @NonNull ThumbCallback thumbCallback) {
        this.mThumbRequest = thumbRequest;
        this.mThumbCallback = thumbCallback;
    }

    public ThumbCallback getThumbCallback() {
        return mThumbCallback;
    }

    public ThumbRequestBuilder.ThumbRequest getThumbRequest() {
        return mThumbRequest;
    }

    @NotNull
    public IWork getIWork() {
        return mThumbRequest.getIWork();
    }

    public IThumbRequestOptions getThumbRequestOptions() {
        return mThumbRequest.getThumbRequestOptions();
    }

    @NotNull
    public String getFilPath() {
        return mThumbRequest.getFilPath();
    }

    /**
     * The callback may be replaced, or set to null, after construction even though the constructor
     * requires one.
     */
    public void setThumbCallback(@Nullable ThumbCallback mThumbCallback) {
        this.mThumbCallback = mThumbCallback;
    }

    @Override
    public int compareTo(Object o) {
        // The raw Comparable accepts any object. Anything that is not a task yields -1, which
        // ranks this task before it.
        if (!(o instanceof ThumbRequestTask)) {
            return -1;
        }
        ThumbRequestTask task = (ThumbRequestTask) o;

        return this.mThumbRequest.compareTo(task.mThumbRequest);
    }
}
