package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * A control's handle into the image cache. The control asks for images by name (an attribute such
 * as defaultImg, or its own key); each comes back, on the main thread, as
 * host.updateImage(name, drawable, path), with a null drawable when it goes away.
 */
public final class ImageTarget {
    private final ImageKey key = new ImageKey();
    private final ControlHost host;
    private final BusyCounter busyCounter = new BusyCounter();
    private final HashMap<String, String> paths = new HashMap<String, String>();
    private final HashSet<BitmapSlot> slots = new HashSet<BitmapSlot>();

    /** Loads that are queued or running. */
    public static final class BusyCounter extends AtomicInteger {
        public void decrement() {
            decrementAndGet();
        }
    }

    public ImageTarget(ControlHost host) {
        this.host = host;
    }

    public ImageKey getKey() {
        return key;
    }

    public BusyCounter getBusyCounter() {
        return busyCounter;
    }

    /** Remembers a slot the target has a request in. */
    void bind(BitmapSlot slot) {
        slots.add(slot);
    }

    HashSet<BitmapSlot> getSlots() {
        return slots;
    }

    /**
     * The image at path, at most width by height pixels, under name; state is "SHOW" or "HIDE". An
     * image the name had before is let go.
     */
    public void requestImage(MOMLContext context, String path, String name, int width, int height, String state) {
        String old = paths.put(name, path);
        if (old != null && !old.equals(path)) {
            RequestDispatcher.getInstance().remove(this, old, name);
        }
        RequestDispatcher.getInstance().request(context, this, path, name, width, height, ImageCallback.valueOf(state));
    }

    /** The image at path under name is no longer shown (state "HIDE"): its use ends and name gets null. */
    public void hideImage(String path, String name, String state) {
        paths.remove(name);
        RequestDispatcher.getInstance().remove(this, path, name);
    }

    /** The image under name goes away. */
    public void removeImage(String name) {
        String path = paths.remove(name);
        if (path != null) {
            RequestDispatcher.getInstance().remove(this, path, name);
        }
    }

    /** Lets go of every image. */
    public void release() {
        RequestDispatcher.getInstance().release(this);
        paths.clear();
        slots.clear();
    }

    void deliver(String name, Bitmap bitmap, String path) {
        host.updateImage(name, bitmap == null ? null : ImageWorker.toDrawable(host.getContext(), bitmap), path);
    }
}
