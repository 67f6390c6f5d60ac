/*
 * Holds one named orientation setting: a name and mode string plus option and value lists.
 * OrientationConfigManager looks entries up by name, renames them and sets their mode in
 * fixTmpEntries, and treats a null options list as not configured.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class OrientationEntry {

    /**
     * Indexed by Orientation ordinal, so index 0 is portrait and 1 is landscape.
     */
    public static final String[] ORIENTATIONS = {"portrait", "landscape"};

    private String name;
    private String mode;

    private ArrayList options;
    private ArrayList values;

    public OrientationEntry(String name, String mode, ArrayList options, ArrayList values) {
        this.name = name;
        this.mode = mode;
        this.options = options;
        this.values = values;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getMode() {
        return mode;
    }

    public final void setMode(String mode) {
        this.mode = mode;
    }

    public final ArrayList getOptions() {
        return options;
    }

    public final ArrayList getValues() {
        return values;
    }
}
