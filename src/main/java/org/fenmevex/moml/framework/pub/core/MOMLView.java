/*
 * An Android FrameLayout that hosts a MOMLEngine. Construction creates and initializes the engine,
 * then loads either the applicationInfo or the startUrl attribute from the layout XML, with
 * applicationInfo taking priority. Most public methods forward to the engine, and the layout,
 * configuration and detach callbacks notify it. In the layout editor no engine is created, so
 * nothing is loaded.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.HashMap;

import org.fenmevex.moml.core.framework.MOMLEngine;
import org.fenmevex.moml.core.framework.Theme;
import org.fenmevex.moml.framework.pub.object.MOMLApplication;
import org.fenmevex.moml.framework.pub.object.MOMLRes;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLView extends FrameLayout
{
	private MOMLEngine engine;

	public MOMLView(Context context)
	{
		super(context);
		initFromAttributes(context, null);
	}

	public MOMLView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initFromAttributes(context, attrs);
	}

	public MOMLView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initFromAttributes(context, attrs);
	}

	/**
	 * An exception during engine setup is printed rather than thrown, so the view is still
	 * constructed.
	 */
	private void initFromAttributes(Context context, AttributeSet attrs) {
		
		if (isInEditMode()) {
			return;
		}

		try {
			
			engine = new MOMLEngine(this);
			
			engine.initialize(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String pageUrl = null, appInfoUrl = null;
		if (attrs != null) {

			int length = attrs.getAttributeCount();

			for (int i = 0; i < length; i++) {

				// Attributes are matched by exact name in any order; if a name repeats, the last
				// value wins.
				String attrName = attrs.getAttributeName(i);
				if (attrName.equals("applicationInfo")) {
					appInfoUrl = attrs.getAttributeValue(i);
				} else if (attrName.equals("startUrl")) {
					pageUrl = attrs.getAttributeValue(i);
				}
			}
		}

		if (MOMLMisc.isNotEmpty(appInfoUrl)) {
			loadApplication(appInfoUrl);
		} else if (MOMLMisc.isNotEmpty(pageUrl)) {
			loadUrl(pageUrl);
		}
	}

	public void addMOMLResMap(HashMap resMap) {

		engine.addMOMLResMap(resMap);
	}

	public void addUIObjectHandler(String typeTag, MOMLUIObjectHandler uiObjectHandler) {

		engine.addUIObjectHandler(typeTag, uiObjectHandler);
	}

	public String checkLicense(String msg, int type) {

		return MOMLEngine.checkLicense();
	}

	/**
	 * @param name 객체 이름
	 * @return 찾은 객체
	 */
	public MOMLObject findBaseObject(String name) {

		return engine.findBaseObject(name);
	}

	/**
	 * @param name 객체 이름
	 * @return 찾은 객체
	 */
	public MOMLUIObject findUIObject(String name) {

		return engine.findUIObject(name);
	}

	public MOMLApplication getMOMLApplicationInfo() {

		return engine.getMOMLApplicationInfo();
	}

	public MOMLRes getMOMLRes() {

		return engine.getMOMLRes();
	}

	public MOMLUIObject getRoot() {

		return engine.getRoot();
	}

	public MOMLUIContainer getRootContainer() {

		return engine.getRootContainer();
	}

	public Theme getTheme() {

		return engine.getTheme();
	}

	/**
	 * Any exception from loading is printed and swallowed, unlike loadUrl, which lets it pass.
	 */
	public void loadApplication(String appUrl) {

		try {

			engine.loadApplication(appUrl);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Writes the theme URL into the current application info before reloading, so application info
	 * must already be set.
	 */
	public void loadTheme(String theme) {

		engine.getMOMLApplicationInfo().setThemeUrl(theme);
		engine.reloadTheme();
	}

	public void loadUrl(String pageUrl) {

		engine.loadUrl(pageUrl);
	}

	public void onActivate(boolean on) {

		engine.onActivate(on);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// engine is null in edit mode, or when the MOMLEngine constructor threw.
		if (engine != null) {
			engine.handleConfigurationChanged();
		}
	}

	/** While the application is disabled, its controls get no touches. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		return !isEnabled() || super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The engine is notified before the framework detaches the view. It is null in edit mode.
		if (engine != null) {
			engine.handleDetachedFromWindow();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);

		// The engine hears about the layout only after the frame has positioned its children.
		if (engine != null) {
			engine.handleLayout(changed);
		}
	}

	public boolean registerObjectComponent(String className, String name, String baseName, Object userObj) {

		return engine.registerObjectComponent(className, name, baseName, userObj);
	}

	public boolean registerUIComponent(String className, String name, String baseName, Object userObj) {
		
		return engine.registerUIComponent(className, name, baseName, userObj);
	}

	public boolean relayKeyEvent(int keyCode, KeyEvent event) {

		return engine.relayKeyEvent(keyCode, event);
	}

	public void setMOMLApplicationInfo(MOMLApplication application) {

		engine.setMOMLApplicationInfo(application);
	}

	public void setTheme(Theme theme) {

		engine.setTheme(theme);
	}
	
	public boolean unregisterObjectComponent(String name) {

		return engine.unregisterObjectComponent(name);
	}

	public boolean unregisterUIComponent(String name) {

		return engine.unregisterUIComponent(name);
	}

	public void userLeaveHint(boolean on) {

		engine.userLeaveHint(on);
	}

	/** The main thread's handler, also before the view is attached (a page may load images then). */
	@Override
	public Handler getHandler()
	{
		Handler handler = super.getHandler();
		// While the view is unattached, each call creates a new main-looper handler.
		return handler != null ? handler : new Handler(Looper.getMainLooper());
	}
}
