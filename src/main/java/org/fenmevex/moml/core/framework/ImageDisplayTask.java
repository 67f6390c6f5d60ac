package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

/**
 * Runs on the view's handler thread. It always finishes and completes the task, cancelled or not.
 * Only non-cancelled tasks are delivered.
 */
final class ImageDisplayTask implements Runnable {
	private ImageLoadTask task;
	private Bitmap bitmap;

	public final Runnable bind(final ImageLoadTask task, final Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
		
		return this;
	}
	
	@Override
	public final void run() {
		if (task.isCancelled()) {
			String tag = ImageWorker.TAG;
		} else {
			final BitmapSlot slot = RequestDispatcher.getInstance().getSlot(task);
			int sz[] = slot.getMaxSize();
			// Returns null when either slot dimension is 0.
			Bitmap b = ImageWorker.fitBitmap(bitmap, sz[0], sz[1]);
			String tag = ImageWorker.TAG;
			task.getPath();
			
			String tName = Thread.currentThread().getName();
			
			RequestDispatcher.getInstance().deliver(task, slot, b);
		}
        
        if (task != null) {
        	ImageLoaderPool.getInstance().finish(task);
        	RequestDispatcher.getInstance().complete(task);
        }
	}
}
