package org.fenmevex.moml.core.framework;

import android.util.Log;

/** The framework's debug log. */
public final class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
