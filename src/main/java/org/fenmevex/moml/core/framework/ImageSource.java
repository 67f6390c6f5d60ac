package org.fenmevex.moml.core.framework;

/**
 * Where a slot's bitmap comes from. A real-time source gives a new image each time it is read, so
 * its bitmap is never read from it again.
 */
public final class ImageSource {
    private final String path;
    private final boolean realTime;

    public ImageSource(String path, boolean realTime) {
        this.path = path;
        this.realTime = realTime;
    }

    public String getPath() {
        return path;
    }

    public boolean isRealTime() {
        return realTime;
    }
}
