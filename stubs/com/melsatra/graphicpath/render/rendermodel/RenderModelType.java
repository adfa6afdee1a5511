/* Stand-in for the render engine's render model: a model type number and the lens offset it uses. */
package com.melsatra.graphicpath.render.rendermodel;

public class RenderModelType {
    private final int type;
    private final String offset;

    public RenderModelType(int type, String offset) {
        this.type = type;
        this.offset = offset;
    }

    public int getType() { return type; }
    public String getOffset() { return offset; }
}
