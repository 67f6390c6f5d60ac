package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Joins targets, slots and loads, on the main thread: one slot a source path, shared by every
 * target that uses it. A shown use whose slot holds no bitmap is loaded by the worker pool; a slot
 * nothing uses any more is released and forgotten.
 */
public final class RequestDispatcher {
    private static RequestDispatcher instance;
    private final HashMap<String, BitmapSlot> slots = new HashMap<String, BitmapSlot>();

    private RequestDispatcher() {
    }

    public static synchronized RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    void request(MOMLContext context, ImageTarget target, String path, String name, int width, int height, ImageCallback callback) {
        BitmapSlot slot = slots.get(path);
        if (slot == null) {
            slot = new BitmapSlot(context, new ImageSource(path, false));
            slots.put(path, slot);
        }
        slot.addRequest(target, name, callback, width, height);
        if (slot.getBitmap() != null) {
            slot.notifyRequests(false, target.getKey(), slot.getBitmap());
        } else if (callback == ImageCallback.SHOW) {
            target.getBusyCounter().incrementAndGet();
            ImageLoaderPool.getInstance().enqueue(new ImageLoadTask(context, target, path, name));
        }
    }

    /** The target's use name of the image at path ends. */
    void remove(ImageTarget target, String path, String name) {
        ImageLoaderPool.getInstance().cancelByKeyAndPath(target.getKey(), name);
        BitmapSlot slot = slots.get(path);
        if (slot != null) {
            slot.removeRequest(target.getKey(), name);
            releaseIfUnused(slot);
        }
    }

    /** Every use of the target ends. */
    void release(ImageTarget target) {
        ImageLoaderPool.getInstance().cancelByKey(target.getKey());
        for (BitmapSlot slot : new ArrayList<BitmapSlot>(target.getSlots())) {
            slot.cancelRequest(target.getKey());
            releaseIfUnused(slot);
        }
    }

    private void releaseIfUnused(BitmapSlot slot) {
        if (slot.release()) {
            slots.remove(slot.getSource().getPath());
        }
    }

    /** Null when the task's slot is gone. */
    public BitmapSlot getSlot(ImageLoadTask task) {
        return slots.get(task.getPath());
    }

    /** The loaded bitmap (null: the load failed) becomes the slot's, for all its requests. */
    public void deliver(ImageLoadTask task, BitmapSlot slot, Bitmap bitmap) {
        new BitmapUpdater().init(slot, bitmap).run();
    }

    public void complete(ImageLoadTask task) {
        task.getHolder().getBusyCounter().decrement();
    }
}
