/*
 * Writes bytes to device files, creating missing parent directories first so a path in a new
 * folder can be written, and deletes files.
 */
package org.fenmevex.moml.core.framework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Files on the device. */
public final class FileUtil {
    public static void createParentDirs(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            // The mkdirs result is ignored; if it fails, the later FileOutputStream throws and
            // writeFile returns false.
            parent.mkdirs();
        }
    }

    /** False when the file cannot be written. */
    public static boolean writeFile(String path, byte[] data) {
        createParentDirs(path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        // False also when no file exists at path.
        return new File(path).delete();
    }
}
