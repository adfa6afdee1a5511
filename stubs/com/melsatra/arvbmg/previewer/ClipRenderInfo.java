/* Stand-in for the render SDK's per-clip render settings: the settings are kept, nothing renders. */
package com.melsatra.arvbmg.previewer;

import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.base.ICameraControllerFactory;

import java.util.HashMap;
import java.util.Map;

public class ClipRenderInfo {
    public enum StabilizingType {
        NO, NORMAL, DYNAMIC_VERTEX
    }

    public static class FilterInfo {
        private String filterName;
        private HashMap<String, Object> filterParams;

        public void setFilterName(String filterName) { this.filterName = filterName; }
        public void setFilterParams(HashMap<String, Object> filterParams) { this.filterParams = filterParams; }
    }

    public static class LogoInfo {
    }

    /** Every setting by name, as set. */
    public final Map<String, Object> settings = new HashMap<>();

    public void setBaseCameraController(BaseCameraController c) { settings.put("baseCameraController", c); }
    public void setICameraControllerFactory(ICameraControllerFactory f) { settings.put("cameraControllerFactory", f); }
    public void setBlendAngleRad(float v) { settings.put("blendAngleRad", v); }
    public void setFilterInfos(FilterInfo[] v) { settings.put("filterInfos", v); }
    public void setImageFusion(boolean v) { settings.put("imageFusion", v); }
    public void setLogoInfo(LogoInfo v) { settings.put("logoInfo", v); }
    public void setModelType(int v) { settings.put("modelType", v); }
    public void setOffset(String v) { settings.put("offset", v); }
    public void setPlaneRotationDegreee(int v) { settings.put("planeRotationDegree", v); }
    public void setSphereSlices(int v) { settings.put("sphereSlices", v); }
    public void setSphereStacks(int v) { settings.put("sphereStacks", v); }
    public void setStabilizer(BMGStabilizer v) { settings.put("stabilizer", v); }
    public void setStabilizingType(StabilizingType v) { settings.put("stabilizingType", v); }
    public void setCameraFacing(Object v) { settings.put("cameraFacing", v); }
    public void setColorAdjust(Object v) { settings.put("colorAdjust", v); }
    public void setContentMode(Object v) { settings.put("contentMode", v); }
    public void setDenoiseLevel(Object v) { settings.put("denoiseLevel", v); }
    public void setDynamicStitchType(Object v) { settings.put("dynamicStitchType", v); }
    public void setEnableDenoise(Object v) { settings.put("enableDenoise", v); }
    public void setEnableHDR(Object v) { settings.put("enableHDR", v); }
    public void setEnableSuperNight(Object v) { settings.put("enableSuperNight", v); }
    public void setHdrLevel(Object v) { settings.put("hdrLevel", v); }
    public void setHdrStrength(Object v) { settings.put("hdrStrength", v); }
    public void setImageLayout(Object v) { settings.put("imageLayout", v); }
    public void setMaxMotionBlurNum(Object v) { settings.put("maxMotionBlurNum", v); }
    public void setSubStreamImageLayout(Object v) { settings.put("subStreamImageLayout", v); }
    public void setSuperNightNoiseLevel(Object v) { settings.put("superNightNoiseLevel", v); }
    public void setVRMode(Object v) { settings.put("vrMode", v); }
}
