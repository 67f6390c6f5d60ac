/*
 * Runs a view transition on an image snapshot instead of the live view. applyEffect inserts a
 * transparent wrapper FrameLayout at the target's child index, places a captured bitmap of the
 * target in it at the same size and margins, and animates that snapshot with the effect named by
 * effectCode. Completion goes through an EffectCallbackChain holding the layout and wrapper, and
 * detachWrapper empties a wrapper and removes it from its layout. A separate static list records
 * views marked active.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLView;

public final class ViewEffectEngine {
	private static String TAG = "ViewEffectEngine";
	
	/**
	 * Filled by addActiveView; lookups use equals, and a view added twice stays active until it
	 * has been removed twice.
	 */
	private static ArrayList<View> activeViews = new ArrayList<View>();

	// Places an image snapshot of the target view into the wrapper at the target's position.
	private static View addSnapshot(Context context, FrameLayout pWrapper, View target) {
		// The target's layout params must be FrameLayout.LayoutParams, as the cast below requires;
		// their width, height and left and top margins, with top-left gravity, place the snapshot
		// over the target's area.
		Bitmap bmp = ViewCapture.capture(target, target.getLayoutParams().width, target.getLayoutParams().height);
		ImageView iv = new ImageView(context);
		
		iv.setImageBitmap(bmp);
		
		FrameLayout.LayoutParams tparams = (FrameLayout.LayoutParams) target.getLayoutParams();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(target.getLayoutParams().width, target.getLayoutParams().height, Gravity.LEFT|Gravity.TOP);
		
		lp.leftMargin = tparams.leftMargin;
		lp.topMargin = tparams.topMargin;
		
		lp.leftMargin = lp.leftMargin;
		lp.topMargin = lp.topMargin;
		
		pWrapper.addView(iv, lp);
		
		return iv;
	}

	private static FrameLayout createWrapper(FrameLayout layout, View target) {
		FrameLayout wrapper = null;
		
		if (layout != null) {
			wrapper = new FrameLayout(layout.getContext());
			wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			// Inserting at the target's index puts the wrapper before it, so the target draws on
			// top; a target not in the layout gets the wrapper appended last.
			int viewpos = layout.indexOfChild(target);
			if (viewpos!=-1) {
				layout.addView(wrapper, viewpos);
			} else {
				layout.addView(wrapper);
			}
			
			wrapper.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return wrapper;
	}
	
	public static void applyEffect(Context context, MOMLView mview, FrameLayout layout, View target, boolean startOrFinal, String effectCode, int duration, int direction, EffectCallback callback) {
		// A missing view, layout or target returns without calling the callback.
		if ((mview==null)||(layout==null)||(target==null)) return;

		FrameLayout pWrapper = createWrapper(layout, target);
		
		EffectCallback chain = new EffectCallbackChain().setup(layout, pWrapper, callback);
		
		View snapshotView = addSnapshot(context, pWrapper, target);
		ViewEffect effect = TransitionParser.createEffect(effectCode);

		// The caller's onStart runs before the animation begins, and also when no effect matches.
		chain.onStart();
		if (effect != null) {
			effect.apply(snapshotView, startOrFinal, duration, direction, chain);
		} else {
			// An effect code that names no effect ends at once.
			chain.scheduleFinish();
		}
	}

	public static void addActiveView(View view) {
		activeViews.add(view);
	}
	
	public static void removeActiveView(View view) {
		activeViews.remove(view);
	}

	static void detachWrapper(FrameLayout layout, FrameLayout pWrapper) {
		// A null layout does nothing; otherwise pWrapper must be non-null.
		if (layout == null) return;
		
		pWrapper.removeAllViews();
		layout.removeView(pWrapper);
	}

	public static boolean isActive(View view) {
		int pos = activeViews.indexOf(view);
		boolean isActive = false;
		
		if (pos>=0) isActive = true;
		return isActive;
	}
}
