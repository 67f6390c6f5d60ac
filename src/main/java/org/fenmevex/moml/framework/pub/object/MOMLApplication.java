package org.fenmevex.moml.framework.pub.object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.fenmevex.moml.core.framework.AppHandler;
import org.fenmevex.moml.core.framework.ApplicationCloseTask;
import org.fenmevex.moml.core.framework.ApplicationDisableTask;
import org.fenmevex.moml.core.framework.ApplicationEnableTask;
import org.fenmevex.moml.core.framework.ApplicationStopTask;
import org.fenmevex.moml.core.framework.MOMLEngine;
import org.fenmevex.moml.core.framework.OrientationConfigManager;
import org.fenmevex.moml.core.framework.OrientationEntry;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * An application descriptor (applicationInfo.xml): the root element's attributes startUrl,
 * themeUrl, dataPath and embedSrcCopy, STR children (key, text) as string resources, and
 * ORIENTATION children (name, mode, options and values as comma lists) as the orientations it
 * allows. Relative URLs resolve against the descriptor's directory. Scripts reach the running
 * application as "application": enable() and disable() its view's input, close() its page, and
 * stop() it and the activity that shows it; each runs in order on the application's handler.
 */
public class MOMLApplication
{
	private final String baseUrl;
	private final String startUrl;
	private String themeUrl;
	private final String dataPath;
	private final String embedSrcCopy;
	private final HashMap<String, String> strings = new HashMap<String, String>();
	private OrientationConfigManager orientations;
	private final ArrayList<Runnable> tasks = new ArrayList<Runnable>();
	private MOMLEngine engine;
	private AppHandler handler;

	public MOMLApplication(String descriptorUrl, MOMLElement root)
	{
		baseUrl = MOMLMisc.getDirectory(descriptorUrl);
		startUrl = root.getAttrValue("startUrl");
		themeUrl = root.getAttrValue("themeUrl");
		dataPath = root.getAttrValue("dataPath");
		embedSrcCopy = root.getAttrValue("embedSrcCopy");
		for (int i = 0; i < root.getItemSize(); i++) {
			MOMLElement item = (MOMLElement) root.getItem(i);
			if (item.getName().equals("STR")) {
				strings.put(item.getAttrValue("key"), item.getAttrValue("text"));
			} else if (item.getName().equals("ORIENTATION")) {
				if (orientations == null) {
					orientations = new OrientationConfigManager();
				}
				orientations.addEntry(new OrientationEntry(item.getAttrValue("name"), item.getAttrValue("mode"), list(item.getAttrValue("options")), list(item.getAttrValue("values"))));
			}
		}
		if (orientations != null) {
			orientations.fixTmpEntries();
		}
	}

	/** Null for no value. */
	private static ArrayList list(String value)
	{
		return value == null ? null : new ArrayList<String>(Arrays.asList(MOMLMisc.splitList(value)));
	}

	/** Called on the main thread once the engine runs the application. */
	public void attach(MOMLEngine engine)
	{
		this.engine = engine;
		handler = new AppHandler(this);
	}

	/** Null when the descriptor names no orientation. */
	public OrientationConfigManager getOrientationConfig()
	{
		return orientations;
	}

	private void post(Runnable task)
	{
		synchronized (tasks) {
			tasks.add(task);
		}
		handler.sendEmptyMessage(0);
	}

	/** Runs the oldest posted task. */
	public static void processMessage(MOMLApplication application)
	{
		Runnable task;
		synchronized (application.tasks) {
			task = application.tasks.remove(0);
		}
		task.run();
	}

	public static void setEnabled(MOMLApplication application, boolean enabled)
	{
		application.engine.getMomlView().setEnabled(enabled);
	}

	public static void terminate(MOMLApplication application, boolean finishHost)
	{
		application.engine.terminate(finishHost);
	}

	public void enable()
	{
		post(new ApplicationEnableTask(this, "enable"));
	}

	public void disable()
	{
		post(new ApplicationDisableTask(this, "disable"));
	}

	public void close()
	{
		post(new ApplicationCloseTask(this, "close"));
	}

	public void stop()
	{
		post(new ApplicationStopTask(this, "stop"));
	}

	/** The descriptor's directory, where URLs starting with / begin. */
	public String getBaseUrl()
	{
		return baseUrl;
	}

	public String getStartUrl()
	{
		return MOMLMisc.resolveUrl(baseUrl, startUrl);
	}

	public String getThemeUrl()
	{
		return themeUrl;
	}

	public void setThemeUrl(String themeUrl)
	{
		this.themeUrl = themeUrl;
	}

	public String getDataPath()
	{
		return dataPath;
	}

	public String getEmbedSrcCopy()
	{
		return embedSrcCopy;
	}

	public HashMap<String, String> getStrings()
	{
		return strings;
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("APPLICATION", "1.0.0", "1.0.0", "", (ObjectApiInfo) null);
			objApiInfo.registerMethod("enable", null, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("disable", null, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("close", null, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("stop", null, 0, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}
}
