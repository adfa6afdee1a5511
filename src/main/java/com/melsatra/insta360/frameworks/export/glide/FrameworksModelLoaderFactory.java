/*
 * Factory Glide calls to get the IGlideExportable-to-InputStream loader; each build creates a
 * fresh FrameworksModelLoader, and teardown releases nothing because the factory holds no state.
 */
package com.melsatra.insta360.frameworks.export.glide;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class FrameworksModelLoaderFactory implements ModelLoaderFactory<IGlideExportable, InputStream> {

    @Override
    public ModelLoader<IGlideExportable, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new FrameworksModelLoader();
    }

    @Override
    public void teardown() {

    }
}
