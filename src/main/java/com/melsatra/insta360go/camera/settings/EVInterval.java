/*
 * Defines EV bracketing steps, each holding a three-value array and a display label, plus a lookup
 * from a step size back to its constant. Values are tenths of EV, as the labels show: 3 is ±0.3
 * and 10 is ±1.
 */
package com.melsatra.insta360go.camera.settings;

public enum EVInterval {

    /**
     * Each array is {0, -n, n}, i.e. the base exposure followed by the lower and upper offsets in
     * tenths of EV.
     */
    EV_INTERVAL_0_3(new int[]{0, -3, 3}, "±0.3"),
    EV_INTERVAL_0_5(new int[]{0, -5, 5}, "±0.5"),
    EV_INTERVAL_0_7(new int[]{0, -7, 7}, "±0.7"),
    EV_INTERVAL_1(new int[]{0, -10, 10}, "±1"),
    EV_INTERVAL_2(new int[]{0, -20, 20}, "±2"),
    EV_INTERVAL_3(new int[]{0, -30, 30}, "±3"),
    EV_INTERVAL_4(new int[]{0, -40, 40}, "±4");

    /**
     * Each interval value corresponding to an array.
     */
    public int[] mValues;

    /**
     * Each interval corresponding to a name.
     */
    public String mName;

    /**
     * Constructor of EVInterval Enum.
     *
     * @param values {each interval value}
     * @param name:  String
     */
    EVInterval(int[] values, String name) {
        this.mValues = values;
        this.mName = name;
    }

    /**
     * Get EVInterval for value.
     *
     * @return EVInterval
     */
    public static EVInterval getEvIntervalForValue(int arg) {
        // Only the positive step sizes 3, 5, 7, 10, 20, 30 and 40 match, e.g. 20 gives
        // EV_INTERVAL_2 ("±2"). Any other input, such as 0, -10 or 15, returns null, so callers
        // must handle null.
        EVInterval result = null;
        switch (arg) {
            case 3:
                result = EV_INTERVAL_0_3;
                break;
            case 5:
                result = EV_INTERVAL_0_5;
                break;
            case 7:
                result = EV_INTERVAL_0_7;
                break;
            case 10:
                result = EV_INTERVAL_1;
                break;
            case 20:
                result = EV_INTERVAL_2;
                break;
            case 30:
                result = EV_INTERVAL_3;
                break;
            case 40:
                result = EV_INTERVAL_4;
                break;
            default:
                break;
        }
        return result;
    }
}
