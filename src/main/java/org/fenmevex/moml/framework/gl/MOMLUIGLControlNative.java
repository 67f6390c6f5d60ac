/*
 * Connects a MOMLUIGLControl to the native library jni-moml-gl. create stores the control and gets
 * the native handle that each later native call passes back. It must therefore run before init,
 * render, touch, texture or function calls; until then the handle is 0. The other public methods
 * forward requests to the control, and onEvent posts to the control's handler instead of calling
 * it directly.
 */
package org.fenmevex.moml.framework.gl;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.NativeEventRunnable;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.core.FunctionHandler.Return;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;

public class MOMLUIGLControlNative implements FunctionHandler {

	private static String TAG = "MOMLUIGLControlNative";

	private int nativeHandle;

	public MOMLUIGLControl control;

	static {
		// Runs once when the class is initialised; if the library cannot be loaded, class
		// initialisation fails.
		System.loadLibrary("jni-moml-gl");
	}

	private native void nativeSetTexture(int handle, int[] textures);
	
	private native int nativeCreate(MOMLElement element);
	
	private native void nativeInit(int handle, MOMLElement element, int width, int height);
	
	private native void nativeRender(int handle);
	
	private native void nativeOnDestroy(int handle);
	
	private native boolean nativeCallObjectFunction(int handle, String name, Object[] out, Object[] params);
	
	private native void nativeOnTouchEvent(int handle, String eventName, int action, int index);
	
	public void onTouchEvent(String eventName, int action, int index) {
		nativeOnTouchEvent(nativeHandle, eventName, action, index);
	}
	
	public void create(MOMLUIGLControl control) {

		// A null control leaves both the control and the handle unset.
		if (control == null)
			return;

		this.control = control;

		nativeHandle = nativeCreate(control.uiElement);
		
	}

	public void init(int width, int height) {

		if (control == null)
			return;

		nativeInit(nativeHandle, control.uiElement, width, height);
	}

	public void render() {
		nativeRender(nativeHandle);
	}
	
	public void onDestroy() {
		nativeOnDestroy(nativeHandle);
	}

	public void onEvent(String eventName) {
		
		// Posting defers the event to the handler's thread instead of running it inside this call.
		control.getHandler().post(new NativeEventRunnable(this, eventName));
	}

	public void controlInitFinished() {
		
		control.controlInitFinished();
	}
	
	public void requestRender() {
		
		control.requestRender();
	}
	
	public void requestTexture(int size, String path, int alpha, int background) {
		
		control.requestTexture(size, path, alpha, background);
	}
	
	public void setTexture(int[] textures) {
		
		nativeSetTexture(nativeHandle, textures);
	}
	
	@Override
	public boolean callObjectFunction(String name, Return ret, Object[] parameters) {

		
		// ret.value goes into a one-element array so the native side can replace it. Parameters
		// reach the native side as strings, so {5, true} becomes {"5", "true"}.
		Object[] out = new Object[]{ret.value};
		
		List<String> texts = new ArrayList<String> ();
		for (int i = 0; i < parameters.length; i ++) {
			texts.add(parameters[i].toString());
		}
		boolean handled = nativeCallObjectFunction(nativeHandle, name, out, texts.toArray());

		// ret.value changes only when the function was handled, taking out[0] as a String.
		if (handled) {
			ret.value = (String)out[0];
		}
		
		return handled;
	}
	
	public void functionExecute(String funcScript) {
		
		control.functionExecute(funcScript);
	}

	public String getAttrValue(String name) {

		return control.getAttrValue(name);
	}

	public String[] getDataList(String function, String format) {
		return control.getDataList(function, format);
	}

	public void setAttrValue(String key, String value) {
		
		control.setAttrValue(key, value);
	}

	public void setDataSource(String json) {
		
		// Exceptions from the control are printed and not passed on.
		try {
			control.setDataSource(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
