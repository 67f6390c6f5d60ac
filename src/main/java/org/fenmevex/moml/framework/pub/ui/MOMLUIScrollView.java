/*
 * Scroll window object that places a generated inner content window inside a vertical, horizontal
 * or two-way scroll container, chosen from the "scroll" attribute. setMOMLAttribute drives setup:
 * it parses the mode, applies the inherited attributes, builds the container and content window,
 * and then gives the content window a layout size of "auto" along each scrolling axis. The
 * script-facing scroll getters and setters convert between pixels and layout units with the parent
 * width and height ratios. Static helpers expose the private views, the content window and the
 * pending-callback flag, and the hit-test helpers walk child views to find content under a point
 * that can scroll.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.HashMap;

import org.fenmevex.moml.core.framework.HorizontalScrollContainer;
import org.fenmevex.moml.core.framework.ScreenSide;
import org.fenmevex.moml.core.framework.ScrollCallbackRunnable;
import org.fenmevex.moml.core.framework.TwoDScrollContainer;
import org.fenmevex.moml.core.framework.VerticalScrollContainer;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.ui.TwoDScrollView;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * scroll 오브젝트
 */

public class MOMLUIScrollView extends MOMLUIWindow {

	public MOMLUIScrollView(MOMLContext momlContext, WindowElement uiElement) {
		this(momlContext, null, uiElement);
		this.momlContext = momlContext;
	}

	public MOMLUIScrollView(MOMLContext momlContext,
			MOMLUIFrameLayout superView, WindowElement uiElement) {
		super(momlContext, superView, uiElement);
		this.momlContext = momlContext;
	}

	public static View getHorizontalView(final MOMLUIScrollView el) {
		return el.horizontalScrollView;
	}

	/**
	 * In 2D mode both fields hold the same TwoDScrollContainer. In vertical or horizontal mode
	 * only one is set and the other stays null, which the scroll getters and setters check before
	 * use.
	 */
	private View verticalScrollView, horizontalScrollView;

	private MOMLContext momlContext;
	// 1: 세로, 2: 가로, 3: 2D
	private int scrollMode;
	/**
	 * Created by the first initContentWindow call. It carries the scroll's own element definition
	 * and receives every child element passed to setChildElement.
	 */
	private MOMLUIWindow contentWindow;
	/**
	 * Width,height pair given to the content window's layout. The scrolling axis is "auto" so the
	 * content can grow past the viewport, and this default stays in place when the scroll mode is
	 * not recognized.
	 */
	private String layoutSizeValue = "auto,auto";

	/**
	 * True from the moment a callback is scheduled until resetScrollPending clears it, so a burst
	 * of scroll events posts at most one runnable.
	 */
	private boolean scrollCallbackPending;
	private boolean scrollBarVisible;

	/**
	 * Creates the content window and its container only once. Vertical mode pairs
	 * getLayoutValueStr(2) with an auto height, horizontal mode pairs an auto width with
	 * getLayoutValueStr(3), and 2D mode uses auto for both. With any other mode no container is
	 * built.
	 */
	private void initContentWindow() {
		if (contentWindow == null) {
			// The window must exist before the build methods run, because each one adds
			// contentWindow to its LinearLayout.
			contentWindow = new MOMLUIWindow(momlContext);
			if (scrollMode == 1) {
				layoutSizeValue = this.getLayoutValueStr(2) + ",auto";
				buildVerticalScroll();
			} else if (scrollMode == 2) {
				layoutSizeValue = "auto," + this.getLayoutValueStr(3);
				buildHorizontalScroll();
			} else if (scrollMode == 3) {
				layoutSizeValue = "auto,auto";
				buildTwoDScroll();
			}
		}

		// These steps sit outside the null check, so they run again on every call.
		contentWindow.superView = this;
		this.childViews.add(contentWindow);
		// The fresh WINDOW element carries the scroll's document id and source file position, and
		// the scroll's own element is nested inside it.
		contentWindow.uiElement = new WindowElement();
		contentWindow.uiElement.setName("WINDOW");
		contentWindow.setId(momlContext.getGeneratedId(this.uiElement.getName()));
		contentWindow.setAlign(getAttrValue("align"));
		contentWindow.uiElement.setDocumentId(this.uiElement.getDocumentId());
		contentWindow.uiElement.setSrcFileInfo(this.uiElement.getFilePath(), 
				this.uiElement.getLineNumber(), this.uiElement.getColumnNumber());
		// 컨텐트 윈도우에 엘리먼트 정의 붙이기
		contentWindow.uiElement.addElement(this.uiElement);

	}

	/**
	 * Coalesces scroll notifications. The first call sets the flag and, when onScroll has a value,
	 * posts a ScrollCallbackRunnable after 10 ms. Later calls return at once until
	 * resetScrollPending runs, and the flag is set even when onScroll is empty.
	 */
	private void scheduleScrollCallback() {
		if (scrollCallbackPending)
			return;
		scrollCallbackPending = true;

		// 콜백 설정 됐으면
		if (MOMLMisc.isNotEmpty(this
				.getAttrValue("onScroll"))) {
			this.getHandler().postDelayed(new ScrollCallbackRunnable(this), 10);
		}
	}

	/**
	 * Tells whether a view's content extends past its own bounds, tested per view type. Any other
	 * view type returns false. Example: a ScrollView 400 px high with a child whose bottom is at
	 * 650 returns true.
	 */
	private static boolean hasScrollableOverflow(View view) {
		if (view instanceof ScrollView) {
			final ScrollView scroller = (ScrollView) view;
			final int numChild = scroller.getChildCount();
			final int scrollerHeight = view.getHeight();

			for (int i = 0; i < numChild; i++) {
				final View child = scroller.getChildAt(i);
				if (child.getBottom() > scrollerHeight) {
					return true;
				}
			}
		}

		if (view instanceof HorizontalScrollView) {
			final HorizontalScrollView scroller = (HorizontalScrollView) view;
			final int numChild = scroller.getChildCount();
			final int scrollingWidth = view.getWidth();

			for (int i = 0; i < numChild; i++) {
				final View child = scroller.getChildAt(i);
				if (child.getRight() > scrollingWidth) {
					return true;
				}
			}
		}

		if (view instanceof TwoDScrollView) {
			final TwoDScrollView scroller = (TwoDScrollView) view;
			final int numChild = scroller.getChildCount();
			final int scrollerHeight = view.getHeight();
			final int scrollingWidth = view.getWidth();

			for (int i = 0; i < numChild; i++) {
				final View child = scroller.getChildAt(i);
				if (child.getBottom() > scrollerHeight
						|| child.getRight() > scrollingWidth) {
					return true;
				}
			}
		}

		// webview
		if (view instanceof WebView) {
			final WebView scroller = (WebView) view;
			// getContentHeight is in CSS pixels, so multiplying by the scale gives the on-screen
			// height that is compared with the view height.
			final float proportion = scroller.getContentHeight()
					* scroller.getScale();
			if (proportion > scroller.getHeight()) {
				return true;
			}
		}

		// 리스트뷰
		if (view instanceof ListView) {
			ListView scroller = (ListView) view;
			// A ListView counts as scrollable when it is already scrolled past the first row, when
			// rows remain after the last visible one, or when a visible row is cut off at the
			// bottom.
			if (scroller.getFirstVisiblePosition() > 0) {
				return true;
			}
			int lastvis = scroller.getLastVisiblePosition();
			// lastvis is -1 when no row is visible, hence the guard. With 20 items and row 12 last
			// visible, 12 < 19, so more rows remain.
			if (lastvis >= 0 && lastvis < scroller.getCount() - 1) {
				return true;
			}

			int numChild = scroller.getChildCount();
			int scrollerHeight = scroller.getHeight();

			for (int i = 0; i < numChild; i++) {
				View child = scroller.getChildAt(i);
				if (child.getBottom() > scrollerHeight) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Depth-first hit test. For each child whose bounds strictly contain the point, it returns
	 * true if that child overflows or a descendant under the point does. Coordinates shift into
	 * the child's space at each level. Example: point (50, 120) over a child at left 10 and top
	 * 100 is rechecked as (40, 20). Points exactly on an edge miss.
	 */
	private boolean isScrollableAt(View rootView, float x, float y) {
		if (rootView instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) rootView;
			int num = g.getChildCount();
			if (num > 0) {
				for (int i = 0; i < num; i++) {
					View child = g.getChildAt(i);
					float left = child.getLeft();
					float top = child.getTop();
					float right = child.getRight();
					float bottom = child.getBottom();

					if (x > left && x < right && y > top && y < bottom) {
						if (hasScrollableOverflow(child) == true) {
							return true;
						}

						if (isScrollableAt(child, x - left, y - top) == true) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	public static boolean checkScrollableAt(final MOMLUIScrollView el,
			final View rootView, final float x, final float y) {
		return el.isScrollableAt(rootView, x, y);
	}

	public static View getVerticalView(final MOMLUIScrollView el) {
		return el.verticalScrollView;
	}

	/**
	 * Lets the next scheduleScrollCallback post again.
	 */
	public static void resetScrollPending(MOMLUIScrollView el) {
		el.scrollCallbackPending = false;
	}

	public static MOMLUIWindow getContentWindow(final MOMLUIScrollView el) {
		return el.contentWindow;
	}

	public static void requestScrollCallback(MOMLUIScrollView el) {
		el.scheduleScrollCallback();
	}

	/**
	 * Builds the chain this, then a full-size VerticalScrollContainer, then a wrap-content
	 * LinearLayout, then contentWindow. Bottom layout padding turns into LinearLayout bottom
	 * padding scaled by the parent height ratio, so the space appears after the last content.
	 * Example: padding 20 at ratio 1.5 gives 30 px.
	 */
	private void buildVerticalScroll() {
		Context context = momlContext.getMomlView().getContext();

		VerticalScrollContainer vsc = new VerticalScrollContainer(this, context);
		verticalScrollView = vsc;
		verticalScrollView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(verticalScrollView);

		LinearLayout containor = new LinearLayout(context);
		containor.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		float pb = this.getLayoutPadding(ScreenSide.BOTTOM);
		if (pb > 0) {
			containor.setPadding(0, 0, 0, (int) (pb * this.getParentHeightRatio()));
		}

		containor.addView(contentWindow);
		vsc.addView(containor);
	}

	/**
	 * Horizontal counterpart of buildVerticalScroll. It uses the right padding scaled by the
	 * parent width ratio, so the space appears after the rightmost content.
	 */
	private void buildHorizontalScroll() {
		Context context = momlContext.getMomlView().getContext();

		HorizontalScrollContainer hsc = new HorizontalScrollContainer(this,
				context);
		horizontalScrollView = hsc;
		horizontalScrollView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(horizontalScrollView);

		LinearLayout containor = new LinearLayout(context);
		containor.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		float pb = this.getLayoutPadding(ScreenSide.RIGHT);
		if (pb > 0) {
			containor.setPadding(0, 0, (int) (pb * this.getParentWidthRatio()), 0);
		}

		containor.addView(contentWindow);
		hsc.addView(containor);
	}

	/**
	 * A single TwoDScrollContainer serves both axes, so both fields hold it and it is added to
	 * this only once.
	 */
	private void buildTwoDScroll() {
		Context context = momlContext.getMomlView().getContext();

		TwoDScrollContainer tdv = new TwoDScrollContainer(this, context);
		verticalScrollView = tdv;
		horizontalScrollView = tdv;
		tdv.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(horizontalScrollView);

		LinearLayout containor = new LinearLayout(context);
		containor.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		float pr = this.getLayoutPadding(ScreenSide.RIGHT);
		float pb = this.getLayoutPadding(ScreenSide.BOTTOM);
		// When either padding is positive, both are applied together, each scaled by its own axis
		// ratio.
		if (pr > 0 || pb > 0) {
			containor.setPadding(0, 0, (int) (pr * this.getParentWidthRatio()),
					(int) (pb * this.getParentHeightRatio()));
		}

		containor.addView(contentWindow);
		tdv.addView(containor);
	}

	public static ObjectApiInfo objApiInfo = null;

	/**
	 * Lazily builds the script API description under the WINDOW type, with the superclass as
	 * parent. It registers the scrollBarVisible, scrollX and scrollY properties and a two-argument
	 * scrollTo backed by momlScrollTo.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("WINDOW",
					"1.0.0", "1.0.0", "",
					MOMLUIScrollView.class.getSuperclass());
			objApiInfo.registerProperty("scrollBarVisible", null,
					"1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("scrollTo", "momlScrollTo", false, 2, "1.1.1",
					"1.1.1", "");
			objApiInfo.registerProperty("scrollX", "momlScrollX",
					"1.1.5", "1.1.5", "");
			objApiInfo.registerProperty("scrollY", "momlScrollY",
					"1.1.5", "1.1.5", "");
		}
		return objApiInfo;
	}

	/**
	 * Divides the pixel offset by the parent width ratio to get layout units, for example 300 px
	 * at ratio 1.5 gives 200. Returns 0 when there is no horizontal container.
	 */
	public float getMomlScrollX() {
		if (horizontalScrollView != null) {
			return horizontalScrollView.getScrollX()
					/ this.getParentWidthRatio();
		}

		return 0;
	}

	/**
	 * Same conversion as getMomlScrollX on the vertical axis, using the height ratio. Returns 0
	 * when there is no vertical container.
	 */
	public float getMomlScrollY() {
		if (verticalScrollView != null) {
			return verticalScrollView.getScrollY()
					/ this.getParentHeightRatio();
		}

		return 0;
	}

	public boolean getScrollBarVisible() {
		return scrollBarVisible;
	}

	/**
	 * Scales both layout coordinates to pixels, truncating them to int, and scrolls each non-null
	 * container. In 2D mode the shared view receives the same scrollTo twice.
	 */
	public void momlScrollTo(int x, int y) {
		float hpixel = x * this.getParentWidthRatio();
		float vpixel = y * this.getParentHeightRatio();
		if (verticalScrollView != null) {
			verticalScrollView.scrollTo((int) hpixel, (int) vpixel);
		}
		
		if (horizontalScrollView != null) {
			horizontalScrollView.scrollTo((int) hpixel, (int) vpixel);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public void setBackgroundSound() {
		// 윈도우 오브젝트는 사운드속성이 제공되지 않음
	}

	/**
	 * 오브젝트 정의 엘리먼트 설정하기
	 */
	@Override
	public void setChildElement(WindowElement child, String objType, int row) {
		// Ignores the row argument and passes parentDataSourcePos instead. contentWindow must
		// already exist, so this depends on setMOMLAttribute having run.
		contentWindow.setChildElement(child, objType, this.parentDataSourcePos);
	}

	/**
	 * 엘리먼트 속성 설정
	 */
	@Override
	protected void setMOMLAttribute() {
		// scroll 속성 설정
		parseScrollAttr(this.getAttrValue("scroll"));
		// 속성 설정
		super.setMOMLAttribute();

		// Runs after the mode is parsed and the inherited attributes are applied, because it reads
		// the mode, layout values and paddings.
		initContentWindow();

		// 스크롤바 속성 설정
		setScrollBarVisible(getAttrValue("scrollBarVisible"));

		// 백그라운드 사운드 속성
		setBackgroundSound();

		// 컨텐트 윈도우의 레이아웃을 설정
		HashMap<String, String> contentWinAttr = new HashMap<String, String>();
		String conType = contentWindow.getRealLayoutType();
		// A relative layout also needs a position, so it gets "0,0," before the size, for example
		// "0,0,auto,auto". A null layout type also takes this branch.
		if (conType != null && conType.contains("relative") == false) {
			contentWinAttr.put("layout", layoutSizeValue);
		} else {
			contentWinAttr.put("layout", "0,0," + layoutSizeValue);
		}

		contentWindow.setLayoutAttrs(contentWinAttr);
		// The content window's own attribute pass comes last, after its layout map has been set.
		contentWindow.setMOMLAttribute();
	}

	/**
	 * A value containing "|" selects 2D, and "vertical" and "horizontal" select their single axis.
	 * Any other value leaves scrollMode at its previous value, 0 at first. val must not be null.
	 */
	private void parseScrollAttr(String val) {
		if (val.contains("|")) {
			scrollMode = 3;
		} else if ("vertical".equals(val)) {
			scrollMode = 1;
		} else if ("horizontal".equals(val)) {
			scrollMode = 2;
		}
	}

	/**
	 * Moves only the horizontal axis and keeps the current vertical pixel offset, which is 0 when
	 * there is no vertical container.
	 */
	public void setMomlScrollX(float x) {
		float hpixel = x * this.getParentWidthRatio();
		int vpixel = 0;
		
		if (verticalScrollView != null) {
			vpixel = verticalScrollView.getScrollY();
		}
		
		if (horizontalScrollView != null) {
			horizontalScrollView.scrollTo((int) hpixel, vpixel);
		}
	}

	/**
	 * Moves only the vertical axis and keeps the current horizontal pixel offset, which is 0 when
	 * there is no horizontal container.
	 */
	public void setMomlScrollY(float y) {
		float vpixel = y * this.getParentHeightRatio();
		int hpixel = 0;
		
		if (horizontalScrollView != null) {
			hpixel = horizontalScrollView.getScrollX();
		}
		
		if (verticalScrollView != null) {
			verticalScrollView.scrollTo(hpixel, (int) vpixel);
		}
	}
	
	/**
	 * A null value leaves everything as it is. Any text other than "true", in any letter case,
	 * parses to false, and both scrollbar enabling and fading follow the flag. Both branches skip
	 * the view when verticalScrollView is a TwoDScrollView.
	 */
	public void setScrollBarVisible(String scrollbarChk) {
		if (scrollbarChk == null) {
			return;
		}
		
		try {
			scrollBarVisible = Boolean.parseBoolean(scrollbarChk);
			
			if (verticalScrollView != null && !(verticalScrollView instanceof TwoDScrollView)) {
				verticalScrollView.setVerticalScrollBarEnabled(scrollBarVisible);
				verticalScrollView.setScrollbarFadingEnabled(scrollBarVisible);
			} 
			
			if (horizontalScrollView != null && !(verticalScrollView instanceof TwoDScrollView)) {
				horizontalScrollView.setHorizontalScrollBarEnabled(scrollBarVisible);
				horizontalScrollView.setScrollbarFadingEnabled(scrollBarVisible);
			}
			
		} catch(Exception e) {
			e.getMessage();
		}
	}

	/**
	 * The content window sits in the scroll container's LinearLayout, so its layout takes that
	 * layout's params.
	 */
	@Override
	public void updateLayoutMOMLAttribute() {
		super.updateLayoutMOMLAttribute();
		if (contentWindow != null && contentWindow.getParent() instanceof LinearLayout) {
			// Rebuilds LinearLayout params from the current params, which must be
			// MarginLayoutParams. This is skipped until the content window sits in its
			// LinearLayout.
			contentWindow.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) contentWindow.getLayoutParams()));
		}
	}
}
