package org.fenmevex.moml.framework.pub.object;

import android.app.AlertDialog;

import org.fenmevex.moml.core.framework.DeviceDialogClickListener;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ScriptContext;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * The script object "device": confirm shows a dialog with OK and Cancel; the button pressed
 * resumes the calling script's context with its callback, given "true" or "false".
 */
public class MOMLDevice
{
	private final MOMLContext momlContext;

	public MOMLDevice(MOMLContext momlContext)
	{
		this.momlContext = momlContext;
	}

	public void confirm(CallContext context, String title, String message, String callback)
	{
		ScriptObject resume = new ScriptObject(context, callback);
		// Each button's listener gets its label and the value it passes.
		String[] ok = {"OK", "true"};
		String[] cancel = {"Cancel", "false"};
		new AlertDialog.Builder(momlContext.getMomlView().getContext())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(ok[0], new DeviceDialogClickListener(this, resume, ok))
				.setNegativeButton(cancel[0], new DeviceDialogClickListener(this, resume, cancel))
				.show();
	}

	/**
	 * context is the ScriptObject that confirm made.
	 */
	public static void invokeCallback(MOMLDevice device, ScriptContext context, String value)
	{
		((ScriptObject) context).run(value);
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device", "1.0.0", "1.0.0", "", (ObjectApiInfo) null);
			objApiInfo.registerMethod("confirm", null, 3, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}
}
