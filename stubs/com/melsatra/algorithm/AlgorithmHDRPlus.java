/* Stand-in for the vendor algorithm library's multi-frame (raw) night merge. No merging here: the
 * output is the first input image. outputJpg returns 0 on success. */
package com.melsatra.algorithm;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmHDRPlus {
    private final List<String> inputs = new ArrayList<>();

    public void inputImage(String path) {
        inputs.add(path);
    }

    public int outputJpg(String path) {
        if (inputs.isEmpty()) return -1;
        return FileCopy.copy(inputs.get(0), path) ? 0 : -1;
    }
}
