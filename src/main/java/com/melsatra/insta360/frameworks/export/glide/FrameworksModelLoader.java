/*
 * Glide model loader for IGlideExportable models that forwards every buildLoadData call to the
 * GlideExportableLoader it creates in its constructor, so one such loader serves all requests made
 * through this instance.
 */
package com.melsatra.insta360.frameworks.export.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;

public class FrameworksModelLoader implements ModelLoader<IGlideExportable, InputStream> {

    private final GlideExportableLoader mGlideExportableLoader;

    public FrameworksModelLoader() {
        mGlideExportableLoader = new GlideExportableLoader();
    }

    @Override
    public LoadData<InputStream> buildLoadData(IGlideExportable glideExportable, int width, int height, Options options) {
        return mGlideExportableLoader.buildLoadData(glideExportable, width, height, options);
    }

    @Override
    public boolean handles(IGlideExportable glideExportable) {
        // Claims every model.
        return true;
    }
}
