/*
 * A list control that shows the rows of a data source in an Android ListView, wrapped in a
 * SwipeRefreshLayout when the canSwipeRefresh attribute is "enabled". setMOMLAttribute reads the
 * divider and dataSource attributes. Setting a data source releases any current ItemAdapter and
 * posts a ListDataRunnable to the main UI handler, and createAdapter builds a new adapter once
 * dataSourceId is set. For each row, makeListItemData picks an item template and wraps its
 * children in a WINDOW/CONTAINER element pair, and drawListItem turns that element into a layout
 * bound to that row of the data source. Scroll notifications are throttled by the scrollPending
 * flag, and static entry points give helper classes access to private members.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.ItemAdapter;
import org.fenmevex.moml.core.framework.ListDataRunnable;
import org.fenmevex.moml.core.framework.ListRefreshListener;
import org.fenmevex.moml.core.framework.ListScrollListener;
import org.fenmevex.moml.core.framework.ListScrollRunnable;
import org.fenmevex.moml.core.framework.ListTouchListener;
import org.fenmevex.moml.core.framework.ListViewImpl;
import org.fenmevex.moml.core.framework.RequestItem;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIList extends ControlHost {
	
	public ListView listView = null;
	public ItemAdapter adapter = null;
	
	/**
	 * Created by the constructor for every list, but placed in the view tree only when
	 * canSwipeRefresh is enabled.
	 */
	private SwipeRefreshLayout swipeRefreshLayout = null;
	
	public HashMap extras = new HashMap();
	/**
	 * Once set by postScrollEvent, further scroll notifications are dropped until
	 * resetScrollPending clears it.
	 */
	private boolean scrollPending = false;
	
	// Returns the deepest control with an onClick handler that contains the given point.
	private ControlHost findClickableChild(View v, float x, float y)
	{
		int l = v.getLeft();
		int t = v.getTop();
		int r = v.getRight();
		int b = v.getBottom();
		
		// Bounds are in the parent's coordinates, and the inequalities are strict, so a point on
		// an edge misses. Children are tested with the point shifted by this view's left and top:
		// point (50,30) in a view whose left and top are both 10 is checked against its children
		// as (40,20).
		if ((x > l) && (x < r) && (y > t) && (y < b)) {
			// A control with its own non-empty onClick is returned before its children are
			// searched, so an outer clickable control takes precedence over clickable controls
			// inside it.
			if (v instanceof ControlHost) {
				ControlHost ctrl = (ControlHost)v;
				String onClick = ctrl.getAttrValue("onClick");
				if (MOMLMisc.isNotEmpty(onClick)) {
					return ctrl;
				}
			}
			if (v instanceof ViewGroup) {
				ViewGroup vp = (ViewGroup)v;
				int size = vp.getChildCount();
				// Children are searched in index order, and the first match wins.
				for (int i = 0; i < size; i++) {
					View cv = vp.getChildAt(i);
					ControlHost ctrl = findClickableChild(cv, x - l, y - t);
					if (ctrl != null) return ctrl;
				}
			}
		}
		return null;
	}
	
	/**
	 * Only the vertical span of each visible row is compared with the touch. The first row
	 * strictly containing y is searched for a clickable control, and a touch on a row boundary or
	 * below the last row gives null.
	 */
	public final ControlHost findChildAt(MotionEvent e)
	{
		int count = listView.getChildCount();
		
		float y = e.getY();
		
		for (int i = 0; i < count; i++) {
			View cv = listView.getChildAt(i);
			int top = cv.getTop();
			int bottom = cv.getBottom();
			if ((top < y) && (bottom > y)) {
				return findClickableChild(cv, e.getX(), y);
			}
		}
		return null;
	}
	
	public void createAdapter()
	{
		// Without a data source no adapter is built, and the list keeps whatever adapter it had.
		if (dataSourceId == null) {
			return;
		}
		adapter = new ItemAdapter(this, listView, dataSourceId);
		try {
			listView.setAdapter(adapter);
			listView.setCacheColorHint(0);
			listView.setClickable(true);
			// The adapter serves as both the item click and the item long-click listener. If
			// attaching fails, the error is printed and the adapter field stays set.
			listView.setOnItemClickListener(adapter);
			listView.setOnItemLongClickListener(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected final void notifyChildPreVisibility(int id, ControlHost child, int type, int depth)
	{
		// Rows past the adapter's results and rows not yet loaded are ignored.
		if (adapter == null) return;
		ArrayList results = adapter.getResults();
		if ((id >= results.size())) return;
		
		RequestItem requestItem = (RequestItem)results.get(id);
		
		if (requestItem.isLoaded() == false) {
			
		} else {
			// For a top-level call (type 0, depth 0), a row outside the visible range is only
			// marked pending and not updated now.
			if ((type == 0) && (depth == 0)) {
				if ((id< listView.getFirstVisiblePosition()) || (id > listView.getLastVisiblePosition())) {
					requestItem.setPending(true);
					return;
				}
			}
			// Moves the data-source cursor to this row so that bindings in the row's controls
			// resolve against it before visibility is updated.
			XpathManager xpathManager = new XpathManager();
			xpathManager.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, id);
				
			MOMLUIFrameLayout listRootLayout = (MOMLUIFrameLayout)requestItem.getResult().getLayout();
			// The row's root layout holds its container as the first child, and visibility is
			// passed down from there.
			MOMLUIContainer ui = (MOMLUIContainer)listRootLayout.childViews.get(0);
			ui.setPreVisibility(child, type, depth, ui.getVisibility());
		}
	}
	
	@Override
	public void destroyView()
	{
		if (adapter != null) {
			// The adapter is detached from the ListView before it is released, then the base class
			// tears down the view.
			listView.setAdapter(null);
			adapter.release();
			adapter = null;
		}
		super.destroyView();
	}
	
	protected final void onInitialUpdate()
	{
		super.onInitialUpdate();
		
		// Defaults to the bare ListView. A case-insensitive "enabled" for canSwipeRefresh nests
		// the ListView inside the swipe layout, which is added instead.
		View child = listView;
		
		String swipeRefresh = getAttrValue("canSwipeRefresh");
		if ((swipeRefresh != null) && (swipeRefresh.equalsIgnoreCase("enabled"))) {
			swipeRefreshLayout.addView(listView);
			child = swipeRefreshLayout;
		}

		addView(child);
		
		
		listView.setOnTouchListener(new ListTouchListener(this));
		listView.setOnScrollListener(new ListScrollListener(this));
		
		// The refresh listener is attached whether or not the swipe layout is shown.
		swipeRefreshLayout.setOnRefreshListener(new ListRefreshListener(this));
	}
	
	protected final void preVisibility(ControlHost sender, int visibility, int windowVisibility, int parentVisibility) {
		// Ignored until the initial update has run. After that, each visibility change makes the
		// adapter rebind its rows.
		if (!isInitialUpdated) return;

		super.preVisibility(sender, visibility, windowVisibility, parentVisibility);
		
		if (adapter != null) adapter.notifyDataSetChanged();		
	}
	
	private void fireDataSourceChanged() {
		fireEvent("onDataSourceChanged");
	}
	
	@Override	
	protected final void _setDataSourceInternal(CallContext context, String value) {
		// The old adapter is always released before the new source is applied, so rows from the
		// previous source are not rebound.
		if (adapter != null) {
			listView.setAdapter(null);
			adapter.release();
			adapter = null;
		}
		applyDataSource(context, value);
		
	}
	
	private void postScrollEvent(int flag)
	{
		// The flag is set even when no onScroll handler exists. The runnable is posted after 10 ms
		// with the given flag and a first argument of 0.
		if (scrollPending != false) return;
		scrollPending = true;
		String onScrollHandler = this.getAttrValue("onScroll");
		if (MOMLMisc.isNotEmpty(onScrollHandler)) {
			getHandler().postDelayed(new ListScrollRunnable(this, 0, flag), 10);
		}
	}
	
	// Entry points used by the list's helper classes.
	public static void dispatchScrollEvent(MOMLUIList list, int flag)
	{
		list.postScrollEvent(flag);
	}
	
	public static boolean isInsideScrollView(MOMLUIList list)
	{
		return list.isInScrollView();
	}
	
	public static void notifyDataSourceChanged(MOMLUIList list)
	{
		list.fireDataSourceChanged();
	}
	
	public static void resetScrollPending(MOMLUIList list)
	{
		list.scrollPending = false;
	}
	
	/**
	 * Builds a row's view from an element made by makeListItemData and sets this list as its
	 * superView. A ControlHost view is bound to row itemId of this list's data source before its
	 * children are created from the element.
	 */
	public MOMLUIFrameLayout drawListItem(WindowElement itemRootElement, int itemId)
	{
		MOMLUIFrameLayout itemView = itemRootElement.createLayout(getMomlContext(), null);
		
		itemView.superView = this;
		
		if (itemView instanceof ControlHost) {
			ControlHost itemWindow = (ControlHost)itemView;
			itemWindow.setLayoutAttrs(itemRootElement.getAttributes());
			itemWindow.setParentDataSourceInfo(dataSourceId, itemId);
			itemWindow.updateLayoutMOMLAttribute();
			
			itemWindow.setChildElement(itemRootElement, dataSourceId, itemId);
		}
		
		return itemView;
	}
	
	/**
	 * Walks up the parents. A MOMLUIScrollView found before the enclosing MOMLView gives true,
	 * while reaching the MOMLView or the top of the tree gives false.
	 */
	private boolean isInScrollView()
	{
		ViewParent parent = this.getParent();
		while (parent != null) {
			if (parent instanceof MOMLView)
				break;
			if (parent instanceof MOMLUIScrollView)
				return true;
			parent = parent.getParent();
		}
		return false;
	}
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		// The divider is applied before the data source, and each call gets its own CallContext
		// bound to this list.
		applyDivider(new CallContext(this), getAttrValue("divider"));
		setDataSource(new CallContext(this), getAttrValue("dataSource"));	
	}
	
	
	/**
	 * A null value keeps the default divider and "none" removes it. A colour becomes a one-pixel
	 * divider of that colour. Any other value is treated as a path relative to this element and
	 * decoded as a drawable; decode errors are printed, and the stream is closed in every case.
	 */
	private void applyDivider(CallContext context, String src)
	{
		if (src == null) return;
		
		if (src.equals("none")) {
			listView.setDivider(null);
		}
		else if (MOMLColor.isColor(src)) {
			int color = MOMLColor.parseColor(src);
			ColorDrawable colorDrawable = new ColorDrawable(color);
			listView.setDivider(colorDrawable);
			listView.setDividerHeight(1);
		}
		else {
			String resolvedSrc = MOMLMisc.resolveUrl(uiElement.getRelativePath(), src);
			ScriptEvaluator sc = new ScriptEvaluator(getMomlContext(), context);
			InputStream is = sc.openStream(resolvedSrc);
			try {
				Drawable d = Drawable.createFromStream(is, null);
				listView.setDivider(d);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try { if (is != null) is.close(); } catch (IOException e) { }
			}
		}	
	}

	private void applyDataSource(CallContext context, String value) {
		// The base class resolves dataSourceId. A ListDataRunnable is queued only when it is
		// non-null, so an unresolved source leaves the list without an adapter.
		super._setDataSourceInternal(context, value);
		if (dataSourceId != null) {
			Handler handler = getMomlContext().mainUIHandler;
						
			handler.post(new ListDataRunnable(this));
		}
	}
	
	public void scrollToIndex(int row)
	{
		// Negative rows and empty lists are ignored, and rows past the end are clamped: row 12 in
		// a list of 10 scrolls to row 9. setSelection after the smooth scroll jumps straight to
		// the row.
		if ((row >= 0) && (listView.getCount() > 0)) {
			if (row >= listView.getCount()) {
				row = listView.getCount() - 1;
			}
			listView.setSmoothScrollbarEnabled(true);
			listView.smoothScrollToPosition(row);
			listView.setSelection(row);
		}
	}
	
	public int getDataSourceCount()
	{
		// Counts nodes in the data source itself, not the rows the adapter has built.
		return DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);
	}
	
	/**
	 * Only the name "items" with a single index is handled. It returns the first child view of
	 * that row's layout, or null when the row is out of range, not built, or has no children.
	 */
	protected final MOMLUIFrameLayout getArrayUIView(String name, List index)
	{
		if ("items".equals(name)) {
			if (index.size() == 0) return null;
			else if (index.size() == 1) {
				if (adapter == null) return null;
				ArrayList results = adapter.getResults();
				
				int row = (Integer)index.get(0);
				if (results == null || row < 0 || row >= results.size()) return null;
				
				RequestItem requestItem = (RequestItem)results.get(row);
				// A row not built yet, or left empty for want of a template, has no container.
				if (!(requestItem.getResult().getLayout() instanceof MOMLUIFrameLayout)) return null;
				MOMLUIFrameLayout layout = (MOMLUIFrameLayout)requestItem.getResult().getLayout();
				if (layout.childViews.size() > 0) {
					return (MOMLUIFrameLayout)layout.childViews.get(0);
				}
			}
		}
		return null;
	}
	
	public int getFirstVisiblePosition()
	{
		return listView.getFirstVisiblePosition();
	}
	
	public int getLastVisiblePosition()
	{
		return listView.getLastVisiblePosition();
	}
	
	// Picks the first item whose condition evaluates to true, else the first item without a condition.
	private WindowElement selectItemTemplate() {
		
		int cnt = uiElement.getItemSize();
		WindowElement defaultTemplate = null;
		
		for (int i = 0; i < cnt; i++) {
			WindowElement template = (WindowElement)uiElement.getItem(i);
			String condition = template.getAttrValue("condition");
			if (condition == null) {
				if (defaultTemplate == null)
					defaultTemplate = template;
				continue;
			}
			
			// A condition in braces is reduced to the text between the first "{" and the first
			// "}", so "{count > 0}" evaluates "count > 0".
			int pos = condition.indexOf("{");
			if (pos != -1) {
				int endPos = condition.indexOf("}");
				condition = condition.substring(pos + 1, endPos);
			}				
			
			String value = ScriptEvaluator.evaluate(new CallContext(this), condition);
			// An empty result, "0" and "false" count as false, and any other result, such as "1"
			// or "yes", selects the template.
			boolean result = (value.equals("")) ? (false) : ((value.equals("0")) ? (false) : (value.equals("false") ? (false) : (true)));
			
			if (result) {
				return template;
			}
		}
		return defaultTemplate;
	}
	
	/**
	 * Moves the data-source cursor to row id first, so template conditions are evaluated against
	 * that row. Returns null when no template applies. Otherwise it builds a WINDOW that spans the
	 * parent's width with auto height and carries the template's onClick and onDelete. The WINDOW
	 * holds a CONTAINER that gets the template's child list and the list's dataSource, and both
	 * elements report the list element's document and source position.
	 */
	public WindowElement makeListItemData(int id)
	{
		XpathManager xpathManager = new XpathManager();
		xpathManager.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, id);
		
		WindowElement template = selectItemTemplate();
		
		if (template == null) return null;
		
		ArrayList childs = template.getChilds();
		WindowElement child = new WindowElement();				
		child.setChilds(childs);
		child.setName("CONTAINER");
		child.addAttr("layout", "0,0,{parent.width},auto");			
		child.addAttr("dataSource", uiElement.getAttrValue("dataSource"));
		
		child.setDocumentId(uiElement.getDocumentId());
		child.setSrcFileInfo(uiElement.getFilePath(), uiElement.getLineNumber(), uiElement.getColumnNumber());
		
		WindowElement item = new WindowElement();
		
		item.addElement(child);
		item.setName("WINDOW");
		item.addAttr("align", "relative:");
		item.addAttr("layout", "0,0,{parent.width},auto");
		
		item.setDocumentId(uiElement.getDocumentId());
		item.setSrcFileInfo(uiElement.getFilePath(), uiElement.getLineNumber(), uiElement.getColumnNumber());		
		
		item.addAttr("onClick", template.getAttrValue("onClick"));
		item.addAttr("onDelete", template.getAttrValue("onDelete"));
		
		return item;
	}
	
	public void setParentDataSourceInfo(String parentDataSourceId, int parentDataSourcePos)
	{
		this.parentDataSourceId = parentDataSourceId;
		this.parentDataSourcePos = parentDataSourcePos;
	}
	
	public RequestItem getRequestResult(int index) {
		// Returns null when there is no adapter or when index is at or past the number of built
		// results.
		if (adapter == null) return null;
		ArrayList results = adapter.getResults();
		if (results.size() == 0) return null;
		if (results.size() <= index) return null;
		return (RequestItem)results.get(index);
	}
	
	public void stopRefreshAnimation()
	{
		swipeRefreshLayout.setRefreshing(false);
	}
	
	/**
	 * Returns an empty string rather than null when no data source is set.
	 */
	public String getDataSourceId() {
		if (dataSourceId != null) {
			return dataSourceId;
		}
		return "";
	}

	public void setChildElement(WindowElement listRootElement, String parentDataSourceId, int parentDataSourcePos)
	{
	}
	
	protected String getDefaultAttrValue(String attrName) {
		return super.getDefaultAttrValue(attrName);
	}
	
	/**
	 * Creates the swipe layout, sized to fill its parent, and a non-focusable ListViewImpl.
	 * Neither joins the view tree until onInitialUpdate.
	 */
	public MOMLUIList(MOMLContext momlContext, MOMLUIFrameLayout parent, WindowElement elem) 
	{
		super(momlContext, parent, elem);
		if (listView == null) {
			swipeRefreshLayout = new SwipeRefreshLayout(getWindowContext());
			swipeRefreshLayout.setLayoutParams(
					new 
					LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));
			
			listView = new ListViewImpl(this, getWindowContext());
			listView.setFocusable(false);
		}
	}
	
	public void initialUpdate()
	{
		super.initialUpdate();
	}
	
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Built on the first call and then cached in the static field. It adds six script-visible
	 * members to the superclass's API, and the integer argument equals each Java method's
	 * parameter count, for example 1 for scrollToIndex.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("LIST", "1.1.0", "1.0.0", "", MOMLUIList.class.getSuperclass());
			objApiInfo.registerMethod("dataSourceId", "getDataSourceId", 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("dataSourceCount", "getDataSourceCount", 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("stopRefreshAnimation", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("scrollToIndex", null, 1, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("getFirstVisiblePosition", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("getLastVisiblePosition", null, 0, "1.1.0", "1.1.0", "");
		}
		return objApiInfo;
	}
}
