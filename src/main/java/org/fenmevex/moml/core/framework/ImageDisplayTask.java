/*
 * Posted to the task view's handler to hand a decoded bitmap to its slot, and bind must be called
 * before run. Unless the task was cancelled, the bitmap is shrunk to the slot's maximum size with
 * fitBitmap and delivered through RequestDispatcher. The task is then finished in ImageLoaderPool
 * and completed in RequestDispatcher.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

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
			// A cancelled task's bitmap is not delivered.
		} else {
			final BitmapSlot slot = RequestDispatcher.getInstance().getSlot(task);
			int maxSize[] = slot.getMaxSize();
			Bitmap fitted = ImageWorker.fitBitmap(bitmap, maxSize[0], maxSize[1]);
			task.getPath();
			
			RequestDispatcher.getInstance().deliver(task, slot, fitted);
		}
        
        if (task != null) {
        	ImageLoaderPool.getInstance().finish(task);
        	RequestDispatcher.getInstance().complete(task);
        }
	}
}
