/*
 * Base for filters exposing lookup-table bytes, dimensions and a name.
 */
package com.melsatra.insta360.frameworks.model.lutfilter;

public abstract class LutFilter {
    public abstract byte[] getData();

    public abstract float[] getDimensions();

    abstract public String getFilterName();
 }
