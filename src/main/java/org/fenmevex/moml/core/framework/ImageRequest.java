package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One target's request to one slot: the names the target uses the slot's image under (its paths,
 * one reference each), what it wants of each use, and the largest size it needs. The image is
 * delivered to the target under every name.
 */
final class ImageRequest {
    private ImageTarget target;
    private final LinkedHashMap<String, ImageCallback> uses = new LinkedHashMap<String, ImageCallback>();
    private int[] size;

    ImageRequest(ImageTarget target, String path, int[] size, ImageCallback callback) {
        this.target = target;
        update(path, size, callback);
    }

    /** Adds the path if it is new; its callback takes effect through changeCallback. */
    void update(String path, int[] size, ImageCallback callback) {
        this.size = size;
        if (!uses.containsKey(path)) {
            uses.put(path, null);
        }
    }

    /** True when the path's callback differs from the one it had. */
    boolean changeCallback(String path, ImageCallback callback) {
        return uses.put(path, callback) != callback;
    }

    /** CUR_SHOW when a use is shown, CUR_HIDE when one is hidden. */
    boolean[] getUsageStates() {
        boolean[] states = new boolean[UsageState.USING_MAX.ordinal()];
        states[UsageState.CUR_SHOW.ordinal()] = uses.containsValue(ImageCallback.SHOW);
        states[UsageState.CUR_HIDE.ordinal()] = uses.containsValue(ImageCallback.HIDE);
        return states;
    }

    boolean hasPath(String path) {
        return uses.containsKey(path);
    }

    int getRefCount() {
        return uses.size();
    }

    void removePath(String path) {
        uses.remove(path);
    }

    /** Once no path is left, the request lets go of its target. */
    void dispose() {
        if (uses.isEmpty()) {
            target = null;
        }
    }

    int[] getSize() {
        return size;
    }

    /** Hands the bitmap (null: none) of the source at path to the target under each name. */
    void deliver(Bitmap bitmap, String path) {
        if (target == null) {
            return;
        }
        for (String name : new ArrayList<String>(uses.keySet())) {
            target.deliver(name, bitmap, path);
        }
    }
}
