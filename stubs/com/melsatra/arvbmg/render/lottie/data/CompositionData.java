/* Stand-in for the render SDK's parsed cut-scene (Lottie JSON): the transform of each layer
 * ("ks": opacity o, position p, scale s, rotation r; static or keyframed, linear between keyframes)
 * sampled at a progress 0..1 of the scene. Effects and masks are not read (none reported). */
package com.melsatra.arvbmg.render.lottie.data;

import com.melsatra.arvbmg.render.lottie.data.bezierdata.PointBezierData;
import com.melsatra.arvbmg.render.lottie.data.bezierdata.ScaleBezierData;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompositionData {
    private final JSONArray layers;
    private final double inPoint, outPoint;

    public CompositionData(JSONObject json) {
        layers = json.optJSONArray("layers") == null ? new JSONArray() : json.optJSONArray("layers");
        inPoint = json.optDouble("ip", 0);
        outPoint = json.optDouble("op", 0);
    }

    public boolean containsTransformData() {
        for (int i = 0; i < layers.length(); i++) if (layers.optJSONObject(i) != null && layers.optJSONObject(i).has("ks")) return true;
        return false;
    }

    public boolean containsEffectData() { return false; }
    public boolean containsMaskData() { return false; }

    /** Value of property key of layer at progress, or null when absent. */
    private double[] sample(int layer, String key, float progress) {
        JSONObject l = layers.optJSONObject(layer);
        JSONObject ks = l == null ? null : l.optJSONObject("ks");
        JSONObject p = ks == null ? null : ks.optJSONObject(key);
        if (p == null) return null;
        Object k = p.opt("k");
        if (p.optInt("a") == 0) return values(k);
        JSONArray frames = (JSONArray) k;
        double t = inPoint + progress * (outPoint - inPoint);
        double[] prev = null;
        double prevT = 0;
        for (int i = 0; i < frames.length(); i++) {
            JSONObject f = frames.optJSONObject(i);
            double ft = f.optDouble("t", 0);
            double[] v = values(f.opt("s"));
            if (v == null) continue;
            if (t <= ft) {
                if (prev == null || ft == prevT) return v;
                double a = (t - prevT) / (ft - prevT);
                double[] r = new double[v.length];
                for (int c = 0; c < v.length; c++) r[c] = prev[Math.min(c, prev.length - 1)] + (v[c] - prev[Math.min(c, prev.length - 1)]) * a;
                return r;
            }
            prev = v;
            prevT = ft;
        }
        return prev;
    }

    private static double[] values(Object k) {
        if (k instanceof Number) return new double[]{((Number) k).doubleValue()};
        if (k instanceof JSONArray) {
            JSONArray a = (JSONArray) k;
            double[] r = new double[a.length()];
            for (int i = 0; i < r.length; i++) r[i] = a.optDouble(i, 0);
            return r;
        }
        return null;
    }

    public FloatBezierData getTransformOpacityByProgress(int layer, float progress) {
        double[] v = sample(layer, "o", progress);
        return v == null ? null : new FloatBezierData((float) v[0]);
    }

    public PointBezierData getTransformPositionByProgress(int layer, float progress) {
        double[] v = sample(layer, "p", progress);
        return v == null || v.length < 2 ? null : new PointBezierData(new float[]{(float) v[0], (float) v[1]});
    }

    public ScaleBezierData getTransformScaleByProgress(int layer, float progress) {
        double[] v = sample(layer, "s", progress);
        return v == null || v.length < 2 ? null : new ScaleBezierData((float) v[0] / 100f, (float) v[1] / 100f);
    }

    public FloatBezierData getTransformRotationByProgress(int layer, float progress) {
        double[] v = sample(layer, "r", progress);
        return v == null ? null : new FloatBezierData((float) v[0]);
    }

    public FloatBezierData getEffectGaussianBlurriness(int layer, float progress) { return null; }
    public IntBezierData getEffectGaussianDimensions(int layer, float progress) { return null; }
    public FloatBezierData getEffectRadialAmount(int layer, float progress) { return null; }
    public PointBezierData getEffectRadialCenter(int layer, float progress) { return null; }
    public IntBezierData getEffectRadialType(int layer, float progress) { return null; }
    public float[] getMaskShape(int layer, float progress) { return null; }
    public float getMaskOpacity(int layer, float progress) { return 0f; }
}
