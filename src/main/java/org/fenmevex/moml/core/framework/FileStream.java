package org.fenmevex.moml.core.framework;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/** A stream of a file that knows the file's path, so its EXIF data can be read. */
public final class FileStream extends FileInputStream {
    private final String path;

    public FileStream(String path) throws FileNotFoundException {
        super(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
