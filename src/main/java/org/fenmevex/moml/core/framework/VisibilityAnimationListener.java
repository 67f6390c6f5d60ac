/*
 * Callback for a visibility animation on a ControlHost. If the view was not visible before, it
 * applies the stored visibility and visible attribute at the start; otherwise it applies them at
 * the end. It then refreshes the visible state and removes the view from ViewEffectEngine's active
 * views.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class VisibilityAnimationListener implements EffectCallback {
	  private int preVisibility;
	  private String visibleValue;
	  private boolean hidden;
	  private ControlHost view;

	  VisibilityAnimationListener(ControlHost view)
	  {
	    this.view = view;
	  }

	  /**
	   * Returns this so the listener can be set up inline.
	   */
	  public final EffectCallback configure(int preVisibility, String visibleValue, boolean hidden)
	  {
	    this.preVisibility = preVisibility;
	    this.visibleValue = visibleValue;
	    this.hidden = hidden;
	    return this;
	  }

	  @Override
	  public final void onAnimationEnd()
	  {
	    if (!this.hidden)
	    {
	      this.view.setPreVisibility(this.view, this.preVisibility, this.preVisibility, this.preVisibility);
	      this.view.setAttrValue("visible", this.visibleValue);
	    }
	    ControlHost.updateVisibleState(this.view, this.visibleValue);
	    ViewEffectEngine.removeActiveView(this.view);
	  }

	  @Override
	  public final void onAnimationStart()
	  {
	    if (this.preVisibility != View.VISIBLE)
	    {
	      this.view.setVisibility(View.INVISIBLE);
	      this.view.setPreVisibility(this.view, this.preVisibility, this.preVisibility, this.preVisibility);
	      this.view.setAttrValue("visible", this.visibleValue);
	      // Marks the values as applied, so onAnimationEnd skips them.
	      this.hidden = true;
	    }
	  }
	}
