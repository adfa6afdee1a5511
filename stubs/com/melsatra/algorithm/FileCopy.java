/* Helper of the vendor algorithm stand-ins: writes an output image as a copy of an input. */
package com.melsatra.algorithm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileCopy {
    private FileCopy() {
    }

    public static boolean copy(String from, String to) {
        try {
            File out = new File(to);
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            Files.copy(new File(from).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
