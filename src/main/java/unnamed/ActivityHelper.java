package unnamed;

import java.io.File;

/**
 * File-name helpers for the download screens.
 */
public class ActivityHelper {

    /**
     * Renames every file in the directory whose name ends with the from-extension to the same name with
     * the to-extension. True only when at least one file was renamed.
     */
    public boolean replaceExtension(File directory, String from, String to) {
        boolean renamed = false;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && name.endsWith(from)) {
                    File target = new File(directory, name.substring(0, name.length() - from.length()) + to);
                    if (file.renameTo(target)) {
                        renamed = true;
                    }
                }
            }
        }
        return renamed;
    }
}
