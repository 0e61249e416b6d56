/* Stand-in for the maker's framework (outside code): file helpers. */
package com.mt.sdk.framework.utils;

import java.io.File;
import java.io.IOException;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * True if the path is an existing file, or if its parent directories and the empty file could
     * be created.
     */
    public static boolean createOrExistsFile(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
