/*
 * Glide module that registers FrameworksModelLoaderFactory so that any IGlideExportable can be
 * loaded as an image, read through an InputStream. isManifestParsingEnabled returns false, so
 * Glide skips modules declared in the manifest.
 */
package com.melsatra.insta360go;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.melsatra.insta360.frameworks.export.glide.FrameworksModelLoaderFactory;
import com.melsatra.insta360.frameworks.export.glide.IGlideExportable;

import java.io.InputStream;

/**
 * Glide 配置
 */
@GlideModule
public class GoGlideModule extends AppGlideModule
{
    @Override
    public boolean isManifestParsingEnabled()
    {
        return false;
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry)
    {
        registry.append(IGlideExportable.class, InputStream.class, new FrameworksModelLoaderFactory());
    }
}
