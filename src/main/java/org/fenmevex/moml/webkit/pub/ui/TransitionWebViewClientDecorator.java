/*
 * Covers page changes in a WebView with a bitmap snapshot. After the first load, a history update,
 * or a page start at a back/forward index other than backIndex for a URL other than targetUrl,
 * captures the WebView into an ImageView on a black layer inserted just above it in parentView.
 * Once a transition has started, onPageFinished calls checkTransitionEffect, which posts
 * TransitionFinishRunnable after 500 ms if progress is 100, or otherwise TransitionCheckRunnable.
 * The flags firstLoad, transitionStarted, finished and pendingReveal, plus backIndex and
 * targetUrl, are shared with outside code through static accessors.
 */
package org.fenmevex.moml.webkit.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.fenmevex.moml.core.framework.ViewCapture;
import org.fenmevex.moml.core.framework.FirstLoadRunnable;
import org.fenmevex.moml.core.framework.TransitionFinishRunnable;
import org.fenmevex.moml.core.framework.TransitionCheckRunnable;
import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;

public class TransitionWebViewClientDecorator extends WebViewClientDecorator
{
	/**
	 * While true, onPageStarted does nothing more and onPageFinished records backIndex instead of
	 * checking the transition.
	 */
	private boolean firstLoad = true;	

	private boolean finished = false;
	private boolean navigatingBack = false;
	/**
	 * -1 means unset, and it turns off the index comparison in onPageStarted.
	 */
	private int backIndex = -1;
	private String targetUrl = null;
	private boolean transitionStarted = false;
	private boolean pendingReveal = false;
	public static String TAG = "transition";
	
	private ViewGroup parentView;
	private WebView webView;
	private FrameLayout snapshotLayer;
	private FrameLayout containerLayer;
	private ImageView snapshotView;
	
	public TransitionWebViewClientDecorator(WebViewClient client, ViewGroup parentView, WebView webView)
	{
		super(client);
		this.parentView = parentView;
		this.webView = webView;
	}
	


	/**
	 * Matches by identity among the parent's children and returns -1 when the parent is not a
	 * ViewGroup; showSnapshot then inserts at index 0.
	 */
	private static int indexInParent(View view)
	{
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup)
		{
			ViewGroup p = (ViewGroup)parent;
			int count = p.getChildCount();
			for (int i = 0; i < count; ++i)
			{
				View child = p.getChildAt(i);
				if (child == view)
				{
					return i;
				}
			}
			return -1;
		}
		else
		{
			return -1;
		}
	}
	
	
	/**
	 * Does nothing once finished is set. If the WebView is at index i, the container is added at
	 * i+1 and the snapshot layer is then also added at i+1, which pushes the container to i+2.
	 */
	private void showSnapshot()
	{
		if (finished)
		{
			return;
		}
		Bitmap bitmap = ViewCapture.capture(webView, webView.getWidth(), webView.getHeight());
		// On later calls both layers already exist, so this copy keeps the WebView's own size and
		// is applied to snapshotView unchanged.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(webView.getLayoutParams());
		
		if (containerLayer == null)
		{
			containerLayer = new FrameLayout(parentView.getContext());
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			int parentIndex = indexInParent(webView);
			lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
			lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
			parentView.addView(containerLayer,parentIndex+1, lp);
		}
		
		if(snapshotLayer == null)
		{		
			snapshotLayer = new FrameLayout(parentView.getContext());
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
			lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
			snapshotLayer.setBackgroundColor(Color.BLACK);
			snapshotView = new ImageView(parentView.getContext());
			int parentIndex = indexInParent(webView);
			snapshotLayer.addView(snapshotView, lp);
			parentView.addView(snapshotLayer, parentIndex+1, lp);	
		}
		else 
		{
			snapshotView.setLayoutParams(lp);
			snapshotLayer.setVisibility(View.VISIBLE);
		}
		
		BitmapDrawable d = new BitmapDrawable(bitmap);
		snapshotView.setImageDrawable(d);
	}

	/**
	 * snapshotView is created by showSnapshot, so this must run only after at least one snapshot.
	 * The bitmap is detached before it is recycled.
	 */
	private void clearSnapshot(boolean animated)
	{
		Drawable d = snapshotView.getDrawable();
		if (d instanceof BitmapDrawable)
		{
			BitmapDrawable bd = (BitmapDrawable)d;
			snapshotView.setImageDrawable(null);
			bd.getBitmap().recycle();
		}
	}


	/**
	 * Only the bitmap is freed: both layers stay attached, and pendingReveal, backIndex and
	 * targetUrl keep their values.
	 */
	private void resetTransition() {
		transitionStarted = false;
		finished = false;
		clearSnapshot(false);
		navigatingBack = false;
	}

	/**
	 * These static accessors give code outside the class read and write access to private
	 * transition state.
	 */
	public static boolean isPendingReveal(TransitionWebViewClientDecorator decorator) {
		return decorator.pendingReveal;
	}

	public static void setBackIndex(TransitionWebViewClientDecorator decorator, int backIndex) {
		decorator.backIndex = backIndex;
	}
	public static void setTargetUrl(TransitionWebViewClientDecorator decorator, String targetUrl) {
		decorator.targetUrl = targetUrl;
	}
	public static void setNavigatingBack(TransitionWebViewClientDecorator decorator, boolean navigatingBack) {
		decorator.navigatingBack = navigatingBack;
	}



	public static void clearPendingReveal(TransitionWebViewClientDecorator decorator) {
		decorator.pendingReveal = false;
	}



	public static WebView webViewOf(TransitionWebViewClientDecorator decorator) {
		return decorator.webView;
	}



	public static int backIndexOf(TransitionWebViewClientDecorator decorator) {
		return decorator.backIndex;
	}



	public static boolean isNavigatingBackOf(TransitionWebViewClientDecorator decorator) {
		return decorator.navigatingBack;
	}



	public static void setFinished(TransitionWebViewClientDecorator decorator) {
		decorator.finished = true;
	}



	public static FrameLayout containerLayerOf(TransitionWebViewClientDecorator decorator) {
		return decorator.containerLayer;
	}
	


	public static FrameLayout snapshotLayerOf(TransitionWebViewClientDecorator decorator) {
		return decorator.snapshotLayer;
	}



	public static void resetTransitionOf(TransitionWebViewClientDecorator decorator) {
		decorator.resetTransition();
	}



	public static void markNotFirstLoad(TransitionWebViewClientDecorator decorator) {
		decorator.firstLoad = false;
	}
	
	/**
	 * Acts only while a snapshot layer exists, a WebView is set and finished is false. It uses
	 * parentView's Handler, which Android provides only while the view is attached to a window.
	 */
	public void checkTransitionEffect()
	{
		if (!(snapshotLayer == null || webView == null || finished)) {
			if (webView.getProgress() == 100) {
				this.parentView.getHandler().postDelayed(new TransitionFinishRunnable(this), 500);
			} else {
				this.parentView.getHandler().postDelayed(new TransitionCheckRunnable(this), 500);
			}
		}
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) 
	{
	    super.doUpdateVisitedHistory(view, url, isReload);
		// The first history update only clears firstLoad, and later updates start at most one
		// transition until reset.
		if(firstLoad)
		{
			firstLoad = false;
			return;
		}
		
		if (!transitionStarted)
		{
			transitionStarted = true;
			showSnapshot();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) 
	{
		super.onPageFinished(view, url);
		if (webView.copyBackForwardList().getCurrentIndex() != -1) {
			webView.copyBackForwardList().getCurrentIndex();
			webView.copyBackForwardList().getCurrentItem().getUrl();
		}
		webView.copyBackForwardList().getSize();
		// Records the index of the first page and posts FirstLoadRunnable after 500 ms on a
		// Handler for the current thread's looper.
		if (firstLoad)
		{
			backIndex = webView.copyBackForwardList().getCurrentIndex();
			new Handler().postDelayed(new FirstLoadRunnable(this), 500);
			return;
		}
		
		if (transitionStarted && !finished)
		{
			checkTransitionEffect();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		if (webView.copyBackForwardList().getCurrentIndex() != -1) {
			webView.copyBackForwardList().getCurrentIndex();
			webView.copyBackForwardList().getCurrentItem().getUrl();
		}
		webView.copyBackForwardList().getSize();
		if(firstLoad)
		{
			return;
		}
		
		// For example, with backIndex 3 and a page starting at index 2 whose URL differs from
		// targetUrl, a snapshot is shown. The same page at index 3 shows none, and a null
		// targetUrl never matches.
		final int currentBackIndex = webView.copyBackForwardList().getCurrentIndex();
		if (
			(backIndex != -1 && currentBackIndex < backIndex && !url.equals(targetUrl)) ||
			(backIndex != -1 && currentBackIndex > backIndex && !url.equals(targetUrl)))
		{
			transitionStarted = true;
			showSnapshot();
		}
		
		// A page that starts after the transition has finished is marked for reveal instead of
		// starting a new snapshot.
		if (transitionStarted)
		{
			if (finished)
			{
				pendingReveal = true;
			}
		}	
	}
	
	@Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
    }	
	
}
