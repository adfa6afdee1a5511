package com.melsatra.insta360go;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide 配置
 */
public class GoGlideModule extends AppGlideModule
{
    @Override
    public boolean isManifestParsingEnabled()
    {
        // Glide does not scan AndroidManifest for GlideModule entries. Only this AppGlideModule
        // configures it.
        return false;
    }
}
