/*
 * A RequestManager subclass whose overrides only narrow return types, so each typed request and
 * each load(...) hands back a GlideRequest instead of the base RequestBuilder. That keeps
 * GlideRequest's extra builder methods chainable. The chain starts at as(), which constructs a
 * GlideRequest directly. The base asBitmap, asGif, asDrawable, asFile and load methods build their
 * requests through as(), which is why their results can be cast. Default options pass through
 * setRequestOptions, which makes sure the stored options are GlideOptions.
 */
package com.melsatra.insta360go;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager
{

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode,
        @NonNull Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceType)
    {
        // Every typed request starts here; passing this as the manager ties the request to this
        // manager's lifecycle and default options.
        return new GlideRequest<>(glide, this, resourceType, context);
    }

    @NonNull
    @Override
    public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions options)
    {
        // The cast holds because the base method returns this same manager for chaining.
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    @NonNull
    @Override
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions options)
    {
        return (GlideRequests) super.setDefaultRequestOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap()
    {
        // The cast relies on as() above building a GlideRequest; if as() returned another builder,
        // this cast and the other narrowing casts would throw ClassCastException at runtime.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<GifDrawable> asGif()
    {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable()
    {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap)
    {
        // The load overloads start a Drawable request, the default type, and set the given model;
        // the Integer overload takes a drawable or raw resource id.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Drawable drawable)
    {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable String string)
    {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Uri uri)
    {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable File file)
    {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId)
    {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Override
    @SuppressWarnings("deprecation")
    @Deprecated
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable URL url)
    {
        // Stays deprecated, like the base overload it narrows.
        return (GlideRequest<Drawable>) super.load(url);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable byte[] bytes)
    {
        return (GlideRequest<Drawable>) super.load(bytes);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Object o)
    {
        return (GlideRequest<Drawable>) super.load(o);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<File> downloadOnly()
    {
        // downloadOnly and download give File requests that fetch the data into the cache instead
        // of decoding it for display.
        return (GlideRequest<File>) super.downloadOnly();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<File> download(@Nullable Object o)
    {
        return (GlideRequest<File>) super.download(o);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<File> asFile()
    {
        return (GlideRequest<File>) super.asFile();
    }

    /**
     * Options that are not already GlideOptions are wrapped in GlideOptions before being set.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions)
    {
        // Example: a plain RequestOptions with a placeholder set is copied into a new GlideOptions
        // through apply, so the stored options are GlideOptions either way; an object that is
        // already GlideOptions is stored as it is.
        if (requestOptions instanceof GlideOptions)
        {
            super.setRequestOptions(requestOptions);
        }
        else
        {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }
}
