/*
 * Dialog click listener that, on any button, sends values[1] to the device's script callback in
 * the stored script context.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

import org.fenmevex.moml.framework.pub.core.ScriptContext;
import org.fenmevex.moml.framework.pub.object.MOMLDevice;

public final class DeviceDialogClickListener implements DialogInterface.OnClickListener {
    private MOMLDevice device;
    private final ScriptContext context;
    private final String[] values;

    public DeviceDialogClickListener(MOMLDevice device, ScriptContext context, String[] values) {
        this.device = device;
        this.context = context;
        this.values = values;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, and values needs at least two elements or this throws
        // ArrayIndexOutOfBoundsException.
        MOMLDevice.invokeCallback(this.device, this.context, this.values[1]);
    }
}
