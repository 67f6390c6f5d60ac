/*
 * Shows a named overlay view on a page's overlay layout, as a Runnable that is configured with a
 * name, id, class and geometry and then run. run reuses an overlay the controller already holds
 * under that name, reattaching its view and updating its geometry. Failing that, it builds a new
 * overlay from a layout-source element found by name or else by class attribute. Controller state
 * (overlay layout, host container, page key, overlays and shown lists) is reached through static
 * accessors. Every path that ends up with an overlay passes it to showOverlay.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController.OverlayLayoutScriptObject;

public final class OverlayShowTask implements Runnable {
	private OverlayLayoutScriptObject scriptObject;
	private String name;
	private String id;
	private String className;
	private int left;
	private int top;
	private int width;
	private int height;
	
	public OverlayShowTask(OverlayLayoutScriptObject scriptObject) {
		
		this.scriptObject = scriptObject;
	}
	
	/**
	 * Returns the first entry whose class attribute equals className, or null if none does. An empty
	 * list returns null without reading className.
	 */
	private static WindowElement findElementByClass(ArrayList<OverlayEntry> entries, String className) {
		
		Iterator<OverlayEntry> it = entries.iterator();
		while (it.hasNext()) {
			WindowElement element = it.next().element;
			if (className.equals(element.getAttrValue(MOMLUIAgateWebView.ATTR_CLASS))) {
				return element;
			}
		}
		
		return null;
	}
	
	private OverlayItem createOverlay(WindowElement windowElement) {
		
		View bgview = new View(MOMLWebViewOverlayController.getOverlayLayout(OverlayLayoutScriptObject.getController(scriptObject)).getContext());
		bgview.setBackgroundColor(Color.argb(80, OverlayLayoutScriptObject.colorComponent(), OverlayLayoutScriptObject.colorComponent(), OverlayLayoutScriptObject.colorComponent()));
		
		// The window element needs at least one child, because childs.get(0) throws on an empty
		// list.
		ArrayList<MOMLElement> childs = windowElement.getChilds();
		MOMLElement firstChild = childs.get(0);
		
		String layout = firstChild.getAttrValue("layout");
		// Without its own layout, the first child fills the overlay: width 320 and height 240 give
		// "0,0,320,240", flagged by isOverlayFillSizeLayout.
		if (layout == null) {
			firstChild.addAttr("layout", "0,0," + width + "," + height);
			firstChild.addAttr("isOverlayFillSizeLayout", "true");
		}
		// The wrapping CONTAINER element takes the window element's children after the default
		// above has been set, and carries the configured id and the window's document id.
		WindowElement containerElement = new WindowElement();
		containerElement.setChilds(childs);
		containerElement.setName("CONTAINER");
		containerElement.addAttr("id", id);
		// Width and height are divided by the parent container's ratios; for example, width 640
		// with a width ratio of 2 puts 320 in the layout.
		containerElement.addAttr("layout", "0,0," + (width/MOMLWebViewOverlayController.getHostContainer(OverlayLayoutScriptObject.getController(scriptObject)).getParentContainer().getWidthRatio())+ "," +(height /MOMLWebViewOverlayController.getHostContainer(OverlayLayoutScriptObject.getController(scriptObject)).getParentContainer().getHeightRatio()));
		containerElement.addAttr("align", "relative:");
		containerElement.setDocumentId(windowElement.getDocumentId());
	
		MOMLUIContainer container = (MOMLUIContainer) containerElement.createView(MOMLWebViewOverlayController.getHostContainer(OverlayLayoutScriptObject.getController(scriptObject)).getMomlContext(), null);
		container.setDefaultLayout(container.uiElement.getAttrValue("layout"));
		
		// Links the container to the host container in both directions before registering the
		// overlay, adding its view to the overlay layout and marking it shown.
		container.superView = MOMLWebViewOverlayController.getHostContainer(OverlayLayoutScriptObject.getController(scriptObject));
		MOMLWebViewOverlayController.getHostContainer(OverlayLayoutScriptObject.getController(scriptObject)).childViews.add(container);
		
		OverlayItem overlay = new OverlayItem(OverlayLayoutScriptObject.getController(scriptObject), name, container, left, top, width, height, MOMLWebViewOverlayController.getPageKey(OverlayLayoutScriptObject.getController(scriptObject)));
		MOMLWebViewOverlayController.getOverlays(OverlayLayoutScriptObject.getController(scriptObject)).add(overlay);
		MOMLWebViewOverlayController.getOverlayLayout(OverlayLayoutScriptObject.getController(scriptObject)).addView(container);
		MOMLWebViewOverlayController.getShownOverlays(OverlayLayoutScriptObject.getController(scriptObject)).add(overlay);
		
		if (container instanceof ControlHost) {
			container.setLayoutAttrs(containerElement.getAttributes());
			container.updateLayoutMOMLAttribute();
			container.setChildElement(containerElement, null, -1);
		}

		container.setLoadedFromFile(true);
		return overlay;
	}
	
	/**
	 * Stores the arguments and returns this, so configuring the task and handing it to a runner
	 * can be chained; a later call replaces every value.
	 */
	public Runnable configure(String name, String id, String className, int left, int top, int width, int height) {
		
		this.name = name;
		this.id = id;
		this.className = className;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		
		return this;
	}

	@Override
	public void run() {
		
		if (id != null) {
			OverlayItem overlay = OverlayLayoutScriptObject.getController(scriptObject).findOverlay(name);
			if (overlay == null) {
				WindowElement overlayElement = null;
				// A new overlay's element is looked up by name in the entry map first, then by
				// class; if neither is found, the run ends without showing anything.
				OverlayEntry entry = OverlayLayoutScriptObject.getLayoutSource(scriptObject).getEntryMap().get(name);
				if (entry != null) {
					overlayElement = entry.element;
				}
				
				if (overlayElement == null) {
					overlayElement = findElementByClass(OverlayLayoutScriptObject.getLayoutSource(scriptObject).getEntries(), className);
				}
				if (overlayElement == null) {
					return;
				}
				overlay = createOverlay(overlayElement);
			} else {
				
				// The view is reattached only when it is missing from the overlay layout and the
				// overlay belongs to the current page key.
				if (MOMLWebViewOverlayController.getOverlayLayout(OverlayLayoutScriptObject.getController(scriptObject)).indexOfChild(overlay.view) == -1
						&& MOMLWebViewOverlayController.getPageKey(OverlayLayoutScriptObject.getController(scriptObject)).equals(overlay.pageKey) == true) {
					MOMLUIContainer container = (MOMLUIContainer)overlay.view;
					MOMLUIFrameLayout parent = container.getParentView();
					
					// A view still inside a container is moved to the host container; otherwise
					// the overlay goes back into the shown list. In either case its view is then
					// added to the overlay layout.
					if (parent instanceof MOMLUIContainer) {
						parent .removeView(container);
						container.superView = MOMLWebViewOverlayController.getHostContainer(OverlayLayoutScriptObject.getController(scriptObject));
						MOMLWebViewOverlayController.getHostContainer(OverlayLayoutScriptObject.getController(scriptObject)).childViews.add(container);
					}
					else
					{
						MOMLWebViewOverlayController.getShownOverlays(OverlayLayoutScriptObject.getController(scriptObject)).add(overlay);
					}
					MOMLWebViewOverlayController.getOverlayLayout(OverlayLayoutScriptObject.getController(scriptObject)).addView(overlay.view);
				}
				
				// Only reused overlays take the new geometry here; new ones get it through the
				// OverlayItem constructor.
				overlay.left = left;
				overlay.top = top;
				overlay.width = width;
				overlay.height = height;
			}
			
			
			MOMLWebViewOverlayController.showOverlay(OverlayLayoutScriptObject.getController(scriptObject), overlay);
		}
	}
}
