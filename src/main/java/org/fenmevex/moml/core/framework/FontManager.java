package org.fenmevex.moml.core.framework;

import android.graphics.Typeface;

import java.io.File;

/** Typefaces by font file path or by family name. */
public class FontManager {

    /** A file that exists is loaded; any other name is taken as a family name. */
    public Typeface getTypeface(String nameOrPath, int style) {
        if (new File(nameOrPath).isFile()) {
            return Typeface.create(Typeface.createFromFile(nameOrPath), style);
        }
        return Typeface.create(nameOrPath, style);
    }
}
