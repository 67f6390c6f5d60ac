/*
 * Animates a tree of MOMLUIFrameLayout views from their earlier layout to their current one.
 * setOldValues first snapshots copies of each visible view's layout params. After the layout
 * changes, initAnimation gathers the views in levels and builds AnimationHelper objects: a
 * translate from the old to the new margins and a scale from the old to the new size.
 * startAnimation then starts them. Levels begin with the visible leaves under the root and climb
 * through the sibling sets of successive ancestors until a weight count of views reaches ANI_MAX.
 */
package org.fenmevex.moml.framework.pub.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.core.framework.AnimationHelper;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class MOMLInterpolationAnimation {

	/**
	 * Maps each snapshotted view to a copy of its params, so later layout changes don't alter the
	 * stored old values.
	 */
	private HashMap oldParams;
	public static final int ANI_MAX = 30;
	public static final int ANIDURATION = 1000;
	/**
	 * Running number of views gathered into levels, compared with ANI_MAX to stop climbing.
	 */
	private int weightCount = 0;
	/**
	 * Index 0 holds the leaves, and each higher index holds sibling views one ancestor further up.
	 */
	private ArrayList levels = new ArrayList();

	private ArrayList animations;
	private Animation.AnimationListener listener;

	public MOMLInterpolationAnimation() {

		oldParams = new HashMap();
	}

	/**
	 * Goes from the highest level down. createAnimation also recurses into each view's children.
	 */
	private void animateAll() {

		ArrayList level;
		for (int i = levels.size() - 1; i >= 0; i--) { // 뒤에서부터, 즉 자식부터
			level = (ArrayList) levels.get(i);
			Iterator iter = level.iterator();
			while (iter.hasNext()) {

				MOMLUIFrameLayout view = (MOMLUIFrameLayout) iter.next();
				createAnimation(view, false);
			}
		}
	}

	/**
	 * For each view in the level, takes its parent. If that parent has its own superView and is
	 * not yet in newLevel, the parent and all its siblings are added and countWeight is charged. A
	 * view with no superView ends the climb without storing the new level.
	 */
	private void collectLevel(int level) {

		ArrayList initLevel = (ArrayList) levels.get(level);
		ArrayList newLevel = new ArrayList();
		MOMLUIFrameLayout view;
		for (int i = initLevel.size() - 1; i >= 0; i--) {

			view = (MOMLUIFrameLayout) initLevel.get(i);
			view = view.superView;
			if (view == null) {
				return;
			}

			boolean contained = false;
			for (int j = 0; j < newLevel.size(); j++) {

				if (((MOMLUIFrameLayout) newLevel.get(j)).equals(view)) {

					contained = true;
					break;
				}
			}
			if (!contained && view.superView != null) {

				weightCount += countWeight(view);
				if (weightCount < ANI_MAX) {

					int size = view.superView.childViews.size();
					for (int j = 0; j < size; j++) {

						newLevel.add(view.superView.childViews.get(j));
					}
				}
			}
		}
		if (newLevel.size() > 0) {
			levels.add(newLevel);
		}

		if (weightCount < ANI_MAX && newLevel.size() > 0) {
			collectLevel(level + 1);
		}
	}

	private void addLevel(MOMLUIFrameLayout view) {

		ArrayList level = new ArrayList();
		collectLeaves(view, level);
		levels.add(level);
	}

	/**
	 * Removes every descendant of view from levels 0 to level. createAnimation on the ancestor
	 * already recurses into them, so without this they would be animated twice.
	 */
	private void removeFromLevels(MOMLUIFrameLayout view, int level) {

		MOMLUIFrameLayout temp;
		int size = view.childViews.size();
		for (int i = 0; i < size; i++) {

			temp = (MOMLUIFrameLayout) view.childViews.get(i);
			for (int k = level; k >= 0; k--) {
				ArrayList list = (ArrayList) levels.get(k);
				list.remove(temp);
			}
			removeFromLevels(temp, level);
		}
	}

	/**
	 * GONE and INVISIBLE subtrees are skipped, and each visible childless view adds one to
	 * weightCount.
	 */
	private void collectLeaves(MOMLUIFrameLayout view, ArrayList leaves) {

		if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {
			return;
		}

		int size = view.childViews.size();
		if (size == 0) {
			weightCount++;
			leaves.add(view);
		}

		for (int i = 0; i < size; i++) {

			MOMLUIFrameLayout child = (MOMLUIFrameLayout) view.childViews.get(i);
			collectLeaves(child, leaves);
		}
	}

	/**
	 * A view gets an animation only when both a snapshot and current params exist. recurse is true
	 * for children reached through recursion; their values are corrected by the parent's own scale
	 * change, because the parent is animated too.
	 */
	private void createAnimation(MOMLUIFrameLayout view, boolean recurse) {

		AnimationHelper oldAnimation = null;
		ViewGroup.LayoutParams oldParam = (ViewGroup.LayoutParams) oldParams.get(view);

		ViewGroup.LayoutParams newParam = view.getLayoutParams();
		if (oldParam != null && newParam != null) {

			oldAnimation = new AnimationHelper();
			oldAnimation.setTarget(view);

			if (newParam instanceof FrameLayout.LayoutParams && oldParam instanceof FrameLayout.LayoutParams) {

				float margins[] = computeMargin(view, (FrameLayout.LayoutParams) oldParam, (FrameLayout.LayoutParams) newParam, recurse);

				if (margins[0] != 0 || margins[1] != 0) {
					oldAnimation.addTranslate(margins[0], margins[1]);
				}
			}

			// Old width 200 and new width 100 at the top level give 2.0. For a child whose parent
			// also went from 200 to 100, the result is 200 / 2 / 100 = 1.0.
			float scale[] = computeScale(view, oldParam, newParam, recurse);
			if (scale[0] != 0 || scale[1] != 0) {
				oldAnimation.addScale(scale[0], scale[1]);
			}
		}

		if (oldAnimation != null) {

			animations.add(oldAnimation);
		}

		int childNum = view.childViews.size();
		for (int i = 0; i < childNum; i++) {

			MOMLUIFrameLayout child = (MOMLUIFrameLayout) view.childViews.get(i);
			createAnimation(child, true);
		}
	}

	private float[] computeScale(MOMLUIFrameLayout view, ViewGroup.LayoutParams oldParams, ViewGroup.LayoutParams newParams, boolean recurse) {

		float ret[] = new float[2];
		float parentScale[] = unitScale();

		if (recurse) {
			parentScale = getParentScale(view);
		}

		float ratioWidth = (float) oldParams.width / parentScale[0] / (float) newParams.width;
		float ratioHeight = (float) oldParams.height / parentScale[1] / (float) newParams.height;

		ret[0] = ratioWidth;
		ret[1] = ratioHeight;

		return ret;
	}

	private float[] computeMargin(MOMLUIFrameLayout view, FrameLayout.LayoutParams oldParams, FrameLayout.LayoutParams newParams, boolean recurse) {

		float margin[] = new float[2];

		float parentScale[] = unitScale();
		if (recurse) {
			parentScale = getParentScale(view);
		}

		// Old leftMargin 40, new leftMargin 10 and a parent scale of 2 give (40 / 2 - 10) * 2 =
		// 20.
		float xDisparity = oldParams.leftMargin / parentScale[0] - newParams.leftMargin;
		float yDisparity = oldParams.topMargin / parentScale[1] - newParams.topMargin;

		xDisparity *= parentScale[0];
		yDisparity *= parentScale[1];

		margin[0] = xDisparity;
		margin[1] = yDisparity;

		return margin;
	}

	/**
	 * Counts the view and its siblings plus all their descendants, for example 3 siblings where
	 * one has 2 children gives 5. A view without a superView counts 0.
	 */
	private int countWeight(MOMLUIFrameLayout view) {

		MOMLUIFrameLayout child;
		MOMLUIFrameLayout parent = view.superView;
		if (parent == null) {
			return 0;
		}

		int count = view.superView.childViews.size();
		int size = count;
		for (int i = 0; i < size; i++) {

			child = (MOMLUIFrameLayout) view.superView.childViews.get(i);
			if (child.childViews.size() > 0) {

				count += countDescendants(child);
			}
		}

		return count;
	}

	private static float[] unitScale() {

		return new float[] { 1.0f, 1.0f };
	}

	private int countDescendants(MOMLUIFrameLayout root) {

		int total = 0;
		MOMLUIFrameLayout child;
		int size = root.childViews.size();
		total += size;
		for (int i = 0; i < size; i++) {

			child = (MOMLUIFrameLayout) root.childViews.get(i);
			if (child.childViews.size() > 0) {

				total += countDescendants(child);
			}
		}
		return total;
	}

	private void initLevels(MOMLUIFrameLayout root) {

		addLevel(root);
		if (weightCount < ANI_MAX) {

			collectLevel(0);
		}

		for (int i = levels.size() - 1; i >= 0; i--) {

			// Each level is iterated through a copy, because removeFromLevels also edits the list
			// at index i.
			ArrayList clone = new ArrayList((ArrayList) levels.get(i));
			Iterator iter = clone.iterator();
			while (iter.hasNext()) {

				MOMLUIFrameLayout view = (MOMLUIFrameLayout) iter.next();
				removeFromLevels(view, i);
			}
		}

		animateAll();
	}

	/**
	 * The parent's old-to-new width and height ratios, or 1 and 1 when the parent or either of its
	 * params is missing.
	 */
	private float[] getParentScale(MOMLUIFrameLayout view) {

		float[] ret = unitScale();
		MOMLUIFrameLayout parent = view.superView;
		if (parent != null) {

			ViewGroup.LayoutParams oldParam = (ViewGroup.LayoutParams) oldParams.get(parent);

			ViewGroup.LayoutParams newParam = parent.getLayoutParams();
			if (oldParam != null && newParam != null) {

				ret[0] = (float) oldParam.width / newParam.width;
				ret[1] = (float) oldParam.height / newParam.height;
			}
		}

		return ret;
	}

	public int getAniCount() {

		return animations.size();
	}

	/**
	 * Must follow setOldValues and the layout change, because views without a snapshot get no
	 * animation. Creates the animations list that getAniCount and startAnimation read.
	 */
	public void initAnimation(MOMLUIFrameLayout root, Animation.AnimationListener listener) {

		animations = new ArrayList();
		this.listener = listener;

		initLevels(root);
	}

	/**
	 * Hidden views and their subtrees are not snapshotted. FrameLayout params are copied with
	 * their margins; any other params keep only width and height.
	 */
	public void setOldValues(MOMLUIFrameLayout view) {

		if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {
			return;
		}

		int size = view.childViews.size();

		ViewGroup.LayoutParams param = view.getLayoutParams();
		if (param instanceof FrameLayout.LayoutParams) {

			oldParams.put(view, new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) param));
		}
		else {

			oldParams.put(view, new ViewGroup.LayoutParams(param));
		}

		for (int i = 0; i < size; i++) {

			MOMLUIFrameLayout child = (MOMLUIFrameLayout) view.childViews.get(i);

			setOldValues(child);
		}
	}

	public void startAnimation() {

		int size = animations.size();
		for (int i = 0; i < size; i++) {

			AnimationHelper animationHelper = (AnimationHelper) animations.get(i);

			// Only the last helper gets the listener, so the listener hears only that one
			// animation's events.
			if (i == size - 1) {
				animationHelper.start(listener);
			}
			else {
				animationHelper.start(null);
			}
		}
	}
}
