/*
 * A list control that shows data-source rows in a RecyclerView laid out by a one-span
 * GridLayoutManager, so items form a single column or a single row, depending on the orientation
 * attribute. The snap attribute can add page snapping, and canSwipeRefresh wraps the view in a
 * SwipeRefreshLayout. setChildElement collects the list element's LISTLAYOUT children as
 * ListLayout entries, which getListLayoutCount and getListLayout expose by index. Setting a data
 * source empties any current RecyclerItemAdapter and posts a RecyclerDataRunnable to the main UI
 * handler. Scroll notifications are throttled by the scrollPending flag, and static entry points
 * give helper classes access to private members.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.ListLayout;
import org.fenmevex.moml.core.framework.RecyclerDataRunnable;
import org.fenmevex.moml.core.framework.RecyclerItemAdapter;
import org.fenmevex.moml.core.framework.RecyclerRefreshListener;
import org.fenmevex.moml.core.framework.RecyclerScrollListener;
import org.fenmevex.moml.core.framework.RecyclerScrollRunnable;
import org.fenmevex.moml.core.framework.RecyclerTouchListener;
import org.fenmevex.moml.core.framework.RecyclerViewImpl;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIList2 extends ControlHost {

	public RecyclerView recyclerView = null;
	public RecyclerItemAdapter adapter = null;

	private SwipeRefreshLayout swipeRefreshLayout = null;
	private boolean scrollPending = false;

	/**
	 * Holds one ListLayout per LISTLAYOUT child, in element order. The list is rebuilt on every
	 * setChildElement call.
	 */
	private ArrayList listLayouts = new ArrayList();

	// Returns the deepest control with an onClick handler that contains the given point.
	private ControlHost findClickableChild(View v, float x, float y)
	{
		int l = v.getLeft();
		int t = v.getTop();
		int r = v.getRight();
		int b = v.getBottom();

		// The point is shifted into each child's coordinates, and a clickable outer control is
		// returned before its children are searched.
		if ((x > l) && (x < r) && (y > t) && (y < b)) {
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
	 * Only the vertical span of each attached item view is compared with the touch. In a
	 * horizontal list every item spans the same height, so the first attached item is the one
	 * searched.
	 */
	public final ControlHost findChildAt(MotionEvent e)
	{
		int count = recyclerView.getChildCount();

		float y = e.getY();

		for (int i = 0; i < count; i++) {
			View cv = recyclerView.getChildAt(i);
			int top = cv.getTop();
			int bottom = cv.getBottom();
			if ((top < y) && (bottom > y)) {
				return findClickableChild(cv, e.getX(), y);
			}
		}
		return null;
	}

	public void destroyView()
	{
		// The base teardown runs before the adapter's rows are cleared, and the adapter stays
		// attached to the RecyclerView.
		super.destroyView();
		if (adapter != null) {
			adapter.clear();
		}
	}

	protected final void onInitialUpdate()
	{
		super.onInitialUpdate();

		View child = recyclerView;

		String swipeRefresh = getAttrValue("canSwipeRefresh");
		if ((swipeRefresh != null) && (swipeRefresh.equalsIgnoreCase("enabled"))) {
			swipeRefreshLayout.addView(recyclerView);
			child = swipeRefreshLayout;
		}

		addView(child);

		String orientation = getAttrValue("orientation");
		// An empty or missing orientation means vertical. Any value other than a case-insensitive
		// "horizontal" also gives a vertical list.
		if ((orientation == null) || (orientation.length() == 0)) {
			orientation = "vertical";
		}

		String snap = getAttrValue("snap");
		if ((snap == null) || (snap.length() == 0)) {
			snap = "disabled";
		}

		// A span count of 1 makes the grid a single column when vertical or a single row when
		// horizontal.
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getWindowContext(), 1);
		if (orientation.equalsIgnoreCase("horizontal")) {
			gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
			// With snap enabled, a PagerSnapHelper stops each fling with one item aligned, page by
			// page.
			if (snap.equalsIgnoreCase("enabled")) {
				gridLayoutManager.setAutoMeasureEnabled(true);
				SnapHelper snapHelper = new PagerSnapHelper();
				snapHelper.attachToRecyclerView(recyclerView);
			}
		}
		else {
			gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
			if (snap.equalsIgnoreCase("enabled")) {
				gridLayoutManager.setAutoMeasureEnabled(true);
				SnapHelper snapHelper = new PagerSnapHelper();
				snapHelper.attachToRecyclerView(recyclerView);
			}
		}

		recyclerView.setLayoutManager(gridLayoutManager);

		recyclerView.setOnTouchListener(new RecyclerTouchListener(this));
		recyclerView.setOnScrollListener(new RecyclerScrollListener(this));

		swipeRefreshLayout.setOnRefreshListener(new RecyclerRefreshListener(this));
	}

	protected final void preVisibility(ControlHost sender, int visibility, int windowVisibility, int parentVisibility) {
		if (!isInitialUpdated) return;

		super.preVisibility(sender, visibility, windowVisibility, parentVisibility);

		if (adapter != null) adapter.notifyDataSetChanged();
	}

	private void fireDataSourceChanged() {
		fireEvent("onDataSourceChanged");
	}

	@Override
	protected final void _setDataSourceInternal(CallContext context, String value) {
		// The base class resolves the new source first, and the existing adapter is emptied and
		// refreshed so old rows disappear at once. The runnable is posted even when dataSourceId
		// comes back null.
		super._setDataSourceInternal(context, value);
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		Handler handler = getMomlContext().mainUIHandler;
		handler.post(new RecyclerDataRunnable(this));

	}

	private void postScrollEvent(int firstVisible, int visibleItemCount)
	{
		// The flag is set even when no onScroll handler exists. The runnable is posted after 10 ms
		// with the visible range it was given.
		if (scrollPending != false) return;
		scrollPending = true;
		String onScrollHandler = this.getAttrValue("onScroll");
		if (MOMLMisc.isNotEmpty(onScrollHandler)) {
			getHandler().postDelayed(new RecyclerScrollRunnable(this, firstVisible, visibleItemCount), 10);
		}
	}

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

	// Entry points used by the list's helper classes.
	public static void dispatchScrollEvent(MOMLUIList2 list, int firstVisible, int visibleItemCount)
	{
		list.postScrollEvent(firstVisible, visibleItemCount);
	}

	public static boolean isInsideScrollView(MOMLUIList2 list)
	{
		return list.isInScrollView();
	}

	public static void notifyDataSourceChanged(MOMLUIList2 list)
	{
		list.fireDataSourceChanged();
	}

	public static void resetScrollPending(MOMLUIList2 list)
	{
		list.scrollPending = false;
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		CallContext context = new CallContext(this);
		applyDivider(context, getAttrValue("divider"));
		setDataSource(context, getAttrValue("dataSource"));
	}


	private void applyDivider(CallContext context, String src)
	{
		if (src == null) return;

		if (src.equals("none")) {
			// the recycler view has no divider to clear
		}
		else if (MOMLColor.isColor(src)) {
			int color = MOMLColor.parseColor(src);
			ColorDrawable colorDrawable = new ColorDrawable(color);
		}
		else {
			String resolvedSrc = MOMLMisc.resolveUrl(uiElement.getRelativePath(), src);
			ScriptEvaluator sc = new ScriptEvaluator(getMomlContext(), context);
			sc.openStream(resolvedSrc);
		}
	}

	public void scrollToIndex(int row)
	{
		if (adapter == null) return;
		// Bounds come from the adapter's item count, and out-of-range rows are clamped: row 7 with
		// 5 items scrolls to row 4. Negative rows and an empty adapter are ignored.
		if ((row >= 0) && (adapter.getItemCount() > 0)) {
			if (row >= adapter.getItemCount()) {
				row = adapter.getItemCount() - 1;
			}
			recyclerView.smoothScrollToPosition(row);
		}
	}
	
	public int getDataSourceCount() {
		return DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);
	}

	/**
	 * Handles only the name "items" with an index. The first index is passed to the adapter, which
	 * decides what an out-of-range position returns.
	 */
	protected final MOMLUIFrameLayout getArrayUIView(String name, List index)
	{
		if ("items".equals(name)) {
			if (index.size() == 0) return null;
			else if (adapter == null) return null;

			int pos = ((Integer)index.get(0)).intValue();

			return adapter.getItemView(pos);
		}
		return null;
	}

	public int getFirstVisiblePosition()
	{
		// Relies on the GridLayoutManager that onInitialUpdate installs.
		return ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
	}

	public int getLastVisiblePosition()
	{
		return ((GridLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
	}

	public void setParentDataSourceInfo(String parentDataSourceId, int parentDataSourcePos)
	{
		this.parentDataSourceId = parentDataSourceId;
		this.parentDataSourcePos = parentDataSourcePos;
	}

	public void stopRefreshAnimation()
	{
		swipeRefreshLayout.setRefreshing(false);
	}

	public String getDataSourceId() {
		if (dataSourceId != null) {
			return dataSourceId;
		}
		return "";
	}

	/**
	 * The parent data-source arguments are not used. Only LISTLAYOUT children are kept, each with
	 * its position among all children: with children [ITEM, LISTLAYOUT], the layout gets index 1.
	 */
	public void setChildElement(WindowElement listRootElement, String parentDataSourceId, int parentDataSourcePos)
	{
		listLayouts.clear();
		int cnt = listRootElement.getItemSize();
		for (int i = 0; i < cnt; i++) {
			WindowElement itemRootElement = (WindowElement)listRootElement.getItem(i);
			if (itemRootElement.getName().equals("LISTLAYOUT")) {
				ListLayout listLayout = new ListLayout(itemRootElement, i);
				listLayouts.add(listLayout);
			}
		}
	}

	protected final String getDefaultAttrValue(String attrName) {
		return super.getDefaultAttrValue(attrName);
	}

	public int getListLayoutCount()
	{
		return listLayouts.size();
	}

	public ListLayout getListLayout(int index)
	{
		return (ListLayout)listLayouts.get(index);
	}

	/**
	 * Creates the swipe layout, sized to fill its parent, and a non-focusable, clickable
	 * RecyclerViewImpl with the animation cache off. The layout manager and listeners are added
	 * later in onInitialUpdate.
	 */
	public MOMLUIList2(MOMLContext momlContext, MOMLUIFrameLayout parent, WindowElement elem)
	{
		super(momlContext, parent, elem);
		if (recyclerView == null) {
			swipeRefreshLayout = new SwipeRefreshLayout(getWindowContext());
			swipeRefreshLayout.setLayoutParams(
					new
					LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));

			recyclerView = new RecyclerViewImpl(this, getWindowContext());
			recyclerView.setFocusable(false);

			recyclerView.setAnimationCacheEnabled(false);
			recyclerView.setClickable(true);
		}
	}

	public static ObjectApiInfo objApiInfo;

	/**
	 * Built on the first call and then cached in the static field. It adds six script-visible
	 * members of the LIST2 object to the superclass's API, and the integer argument equals each
	 * Java method's parameter count.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("LIST2", "1.1.0.dev", "1.0.0", "", MOMLUIList2.class.getSuperclass());
			objApiInfo.registerMethod("dataSourceId", "getDataSourceId", 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("dataSourceCount", "getDataSourceCount", 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("stopRefreshAnimation", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("scrollToIndex", null, 1, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("getFirstVisiblePosition", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("getLastVisiblePosition", null, 0, "1.1.0", "1.1.0", "");
		}
		return objApiInfo;
	}
}
