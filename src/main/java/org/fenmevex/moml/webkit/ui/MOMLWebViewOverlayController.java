package org.fenmevex.moml.webkit.ui;

import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenmevex.moml.core.framework.OverlayEntry;
import org.fenmevex.moml.core.framework.OverlayItem;
import org.fenmevex.moml.core.framework.OverlayShowTask;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

/**
 * Native MOML overlays over a web view's pages: the LAYOUTs of its OVERLAYMAPs, which a page shows
 * by name (or class) at a place with overlay.show(name, id, class, left, top, width, height), in
 * pixels of the view. An overlay belongs to the page that showed it and is taken off when another
 * page starts; it comes back when its page shows it again.
 */
public class MOMLWebViewOverlayController
{
	private final MOMLUIAgateWebView webView;
	private final HashMap<String, OverlayEntry> entryMap = new HashMap<String, OverlayEntry>();
	private final ArrayList<OverlayEntry> entries = new ArrayList<OverlayEntry>();
	private final ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private final ArrayList<OverlayItem> shownOverlays = new ArrayList<OverlayItem>();
	private String pageKey = "";

	public MOMLWebViewOverlayController(MOMLUIAgateWebView webView)
	{
		this.webView = webView;
		webView.getWebView().addJavascriptInterface(new OverlayLayoutScriptObject(this), "overlay");
	}

	/** A LAYOUT, found by its id and by its class. */
	public void addLayout(WindowElement layoutEl)
	{
		OverlayEntry entry = new OverlayEntry(layoutEl);
		entries.add(entry);
		String id = layoutEl.getAttrValue(MOMLUIAgateWebView.ATTR_ID);
		if (id != null) {
			entryMap.put(id, entry);
		}
	}

	public Map<String, OverlayEntry> getEntryMap()
	{
		return entryMap;
	}

	public ArrayList<OverlayEntry> getEntries()
	{
		return entries;
	}

	/** The overlay shown under that name before; null if none was. */
	public OverlayItem findOverlay(String name)
	{
		for (OverlayItem item : overlays) {
			if (item.name.equals(name)) {
				return item;
			}
		}
		return null;
	}

	/** A page starts: it is the current page, and the overlays of others come off the view. */
	public void setPage(String url)
	{
		pageKey = url == null ? "" : url;
		for (OverlayItem item : new ArrayList<OverlayItem>(shownOverlays)) {
			if (!pageKey.equals(item.pageKey)) {
				webView.removeView(item.view);
				shownOverlays.remove(item);
			}
		}
	}

	/** The overlays lie over the page, in the web view's own frame. */
	public static ViewGroup getOverlayLayout(MOMLWebViewOverlayController c)
	{
		return c.webView;
	}

	/** The overlays are controls of the container the web view lies in. */
	public static MOMLUIContainer getHostContainer(MOMLWebViewOverlayController c)
	{
		return (MOMLUIContainer) c.webView.superView;
	}

	/** The current page's URL; "" before a page has started. */
	public static String getPageKey(MOMLWebViewOverlayController c)
	{
		return c.pageKey;
	}

	public static List<OverlayItem> getOverlays(MOMLWebViewOverlayController c)
	{
		return c.overlays;
	}

	public static List<OverlayItem> getShownOverlays(MOMLWebViewOverlayController c)
	{
		return c.shownOverlays;
	}

	/** The overlay takes its place and size, converted into layout units; the first time, its initial update. */
	public static void showOverlay(MOMLWebViewOverlayController c, OverlayItem item)
	{
		MOMLUIContainer view = (MOMLUIContainer) item.view;
		MOMLUIContainer units = getHostContainer(c).getParentContainer();
		view.setAttrValue("layout", item.left / units.getWidthRatio() + "," + item.top / units.getHeightRatio() + ","
				+ item.width / units.getWidthRatio() + "," + item.height / units.getHeightRatio());
		view.updateLayoutMOMLAttribute();
		if (!item.updated) {
			item.updated = true;
			view.initialUpdate();
		}
	}

	/** The overlay object pages reach as "overlay". */
	public static class OverlayLayoutScriptObject
	{
		private final MOMLWebViewOverlayController controller;

		OverlayLayoutScriptObject(MOMLWebViewOverlayController controller)
		{
			this.controller = controller;
		}

		/** Called by the page, on the browser's thread: the overlay is shown on the main thread. */
		@JavascriptInterface
		public void show(String name, String id, String className, int left, int top, int width, int height)
		{
			controller.webView.getMomlContext().mainUIHandler.post(new OverlayShowTask(this).configure(name, id, className, left, top, width, height));
		}

		public static MOMLWebViewOverlayController getController(OverlayLayoutScriptObject o)
		{
			return o.controller;
		}

		/** One part of a random colour. */
		public static int colorComponent()
		{
			return (int) (Math.random() * 256);
		}

		/** Where the LAYOUTs are found. */
		public static MOMLWebViewOverlayController getLayoutSource(OverlayLayoutScriptObject o)
		{
			return o.controller;
		}
	}
}
