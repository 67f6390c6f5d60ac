/*
 * Caches child-view lookups for a row view in a SparseArray stored as that view's tag, so
 * findViewById runs at most once per id while its result is non-null.
 */
package com.jalnovex.pointm.component.list.common;

import android.util.SparseArray;
import android.view.View;

/**
 * @description Android ViewHolder的帮助类，减轻代码量，简洁代码。
 */
public class ViewHolderHelper {

  @SuppressWarnings("unchecked")
  public static <T extends View> T get(View view, int id) {
    // The tag slot belongs to this cache; any other tag type already set on the view makes this
    // cast throw ClassCastException.
    SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
      if (viewHolder == null) {
          viewHolder = new SparseArray<>();
          view.setTag(viewHolder);
      }
      View childView = viewHolder.get(id);
      // A missing child is stored as null, so the lookup repeats on every later call for that id.
      if (childView == null) {
          childView = view.findViewById(id);
          viewHolder.put(id, childView);
      }
      return (T) childView;
    }

}
