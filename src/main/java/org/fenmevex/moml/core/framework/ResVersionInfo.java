package org.fenmevex.moml.core.framework;

/** The application's resources kept on the device: the folder they are kept in. */
public final class ResVersionInfo {
    private final String basePath;

    public ResVersionInfo(String basePath) {
        this.basePath = basePath;
    }

    /** Ends with '/'. */
    public String getBasePath() {
        return basePath;
    }
}
