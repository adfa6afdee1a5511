/* Stand-in for the previewer's numbered boolean options. */
package com.melsatra.graphicpath.insmedia.previewer2;

import java.util.HashMap;
import java.util.Map;

public class Options {
    private final Map<Integer, Boolean> bools = new HashMap<>();

    public void setBool(int key, boolean value) {
        bools.put(key, value);
    }
}
