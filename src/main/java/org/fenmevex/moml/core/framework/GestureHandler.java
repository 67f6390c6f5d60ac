/*
 * Turns gestures reported by an Android GestureDetector into script events of a ControlHost. Each
 * script is read from the attribute named after its event (onTouchIn, onDoubleClick,
 * onFlickLeft/Right/Up/Down) and runs only when that attribute is non-empty. Two flags carry state
 * between callbacks: doubleTapArmed marks a double tap in progress, and doubleTapActive, read
 * through getDoubleTapActive, records that a double click or flick script ran until a later press
 * clears it.
 */
package org.fenmevex.moml.core.framework;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureHandler extends GestureDetector.SimpleOnGestureListener
{
    private boolean doubleTapActive = false;
    private boolean doubleTapArmed = false;
    private ControlHost view;

    GestureHandler(ControlHost view)
    {
      this.view = view;
    }

    final boolean getDoubleTapActive()
    {
      return this.doubleTapActive;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event)
    {
      // Arms the double tap on the second press; GestureDetector calls this before onDown for that
      // press, so onDown then keeps doubleTapActive.
      this.doubleTapArmed = true;
      return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent me)
    {
      String attrValue = this.view.getAttrValue("onDoubleClick");
      if ((attrValue != null) && (attrValue.length() > 0))
      {
        // ACTION_DOWN arms the double tap. ACTION_UP fires onDoubleClick and disarms it.
        if (me.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
          this.doubleTapActive = true;
          this.doubleTapArmed = true;
        }
        if (me.getActionMasked() == MotionEvent.ACTION_UP)
        {
          this.doubleTapActive = true;
          view.fireEventWithScript("onDoubleClick", attrValue);
          this.doubleTapArmed = false;
        }
      }
      else if (me.getActionMasked() == MotionEvent.ACTION_UP)
        // Without a script, the double tap that onDoubleTap armed ends with its up.
        this.doubleTapArmed = false;
      // The base listener returns false here.
      return super.onDoubleTapEvent(me);
    }

    @Override
    public final boolean onDown(MotionEvent event)
    {
      if (!this.doubleTapArmed)
        this.doubleTapActive = false;
      String attrValue = this.view.getAttrValue("onTouchIn");
      if ((attrValue != null) && (attrValue.length() > 0))
        this.view.fireEventWithScript("onTouchIn", attrValue);
      // Reports the press as handled even when there is no onTouchIn script.
      return true;
    }

    @Override
    public final boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY)
    {
      float startX = startEvent.getX();
      float startY = startEvent.getY();
      float endX = endEvent.getX();
      float endY = endEvent.getY();
      String eventName = null;
      try
      {
        // Directions are tested in the order left, right, up, down, and each needs over 120 px of
        // travel and over 200 px/s on its axis, so a diagonal fling counts as horizontal. For
        // example, start x 300, end x 150 and velocityX -500 give 150 > 120 and 500 > 200, so the
        // event is onFlickLeft.
        if ((startX - endX > 120.0F) && (Math.abs(velocityX) > 200.0F))
        {
          eventName = "onFlickLeft";
        }
        else
        {
          if (((endX - startX > 120.0F) && (Math.abs(velocityX) > 200.0F)))
          {
            eventName = "onFlickRight";
          }
          else
          {
            if (((startY - endY > 120.0F) && (Math.abs(velocityY) > 200.0F)))
            {
              eventName = "onFlickUp";
            }
            else
            {
              if (((endY - startY > 120.0F) && (Math.abs(velocityY) > 200.0F)))
                eventName = "onFlickDown";
            }
          }
        }
        String script = view.getAttrValue(eventName);
        if ((script != null) && (script.length() > 0))
        {
          // Sets the same flag as a double click, which the next unarmed onDown clears.
          this.doubleTapActive = true;

          view.runAction(script);
        }
      }
      catch (Exception e)
      {
        // failures while handling a flick are ignored
      }
      return super.onFling(startEvent, endEvent, velocityX, velocityY);
    }
  }
