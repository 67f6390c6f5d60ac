package com.jalnovex.pointm;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

/**
 * The order list's calls into scripts; the framework's MOMLHelper does the work.
 */
public class MOMLHelper {
    public static String runFunction(MOMLUIObject target, String script, Object... args) {
        return org.fenmevex.moml.component.MOMLHelper.runFunction(target, script, args);
    }
}
