/*
 * Decodes images for views in two ways: a worker thread that takes tasks from an ImageLoaderPool,
 * and static helpers that open a URL, downsample, apply EXIF orientation, shrink to a requested
 * size and keep results in a cache. The run loop calls processNext until interrupted and posts
 * each decoded bitmap as an ImageDisplayTask to the task view's handler. Cached entries are raw
 * pixel copies in MemoryFiles, each prefixed by a header from buildHeader and read back by
 * readBitmapFromFile. The cache is static state: a map from key to file, plus parallel lists of
 * files and keys from oldest to newest that touchCache keeps in step, with no locking of its own.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.os.MemoryFile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ImageWorker extends Thread {
	public static String TAG = "MOMLImageWorker";

	/**
	 * Shared queue of pending tasks; the worker also uses it as the monitor for wait and
	 * notifyAll.
	 */
	private ImageLoaderPool queue;
	
	public ImageWorker(ImageLoaderPool queue){
		this.queue = queue;
	}

	/**
	 * Returns the file's EXIF orientation tag, or ORIENTATION_NORMAL when the tag is absent; if
	 * the file cannot be read, 0 is returned, which matches no case in rotateBitmap, so no
	 * rotation happens.
	 */
	private static int readOrientation(String path) {
		int orientation = 0;
		
		try {
			ExifInterface exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch(Exception e) { }
		
		return orientation;
	}

	/**
	 * Applies the orientation with a matrix and returns a new bitmap, recycling the source; normal
	 * or unknown orientations, or running out of memory, return the source unchanged.
	 */
	private static Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
		Matrix matrix = null;
		
		if (orientation==ExifInterface.ORIENTATION_NORMAL) return bitmap;
		matrix = new Matrix();
		
		switch(orientation) {
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL :
			matrix.setScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180 :
			matrix.setRotate(180);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL :
			// Turning by 180 degrees and then mirroring horizontally gives a vertical flip.
			matrix.setRotate(180);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE :
			// Transpose and transverse are mirrored quarter turns: rotate, then mirror
			// horizontally.
			matrix.setRotate(90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90 :
			matrix.setRotate(90);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE :
			matrix.setRotate(-90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270 :
			matrix.setRotate(-90);
			break;
		default :
			return bitmap;
		}
		
		try {
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			// The source is recycled only after the rotated copy exists, so a failed allocation
			// leaves the original usable.
			bitmap.recycle();
			bitmap = rotatedBitmap;
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/**
	 * Scales a bitmap down, keeping its aspect ratio, when it exceeds destWidth or destHeight; it
	 * never enlarges. A zero destination side returns null, while a null bitmap, a nine-patch or
	 * one already within both bounds is returned as passed.
	 */
	public static Bitmap fitBitmap(Bitmap bitmap, int destWidth, int destHeight) {
		
		if ((destWidth==0)||(destHeight==0)) return null;
		
		if ((bitmap!=null)&&(!NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk()))) {
			int h = bitmap.getHeight();
			int w = bitmap.getWidth();
			Bitmap resizedBitmap = null;
			
			if ((destWidth<w)||(destHeight<h)) {
				int cappedHeight = Math.min(destHeight, h);
				int widthAtCappedHeight = (cappedHeight*w)/h;
				
				int cappedWidth = Math.min(destWidth, w);
				int heightAtCappedWidth = (h*cappedWidth)/w;
				
				// The larger-area candidate is passed on: a 400x200 bitmap for 100x100 gives
				// 200x100 against 100x50, so scaleBitmap gets 200x100 and, with equal areas there,
				// returns a 200x100 bitmap.
				if (cappedHeight*widthAtCappedHeight>cappedWidth*heightAtCappedWidth) {
					resizedBitmap = scaleBitmap(bitmap, widthAtCappedHeight, cappedHeight);
				} else {
					resizedBitmap = scaleBitmap(bitmap, cappedWidth, heightAtCappedWidth);
				}
				
				// The source is recycled only when a distinct copy was made, since
				// createScaledBitmap can return the same object when the size is unchanged.
				if ((resizedBitmap!=null)&&(resizedBitmap!=bitmap)) {
					bitmap.recycle();
					bitmap = resizedBitmap;
				}
			}
		}
		
		return bitmap;
	}

	// Scales the bitmap to the larger of the two aspect-preserving fits inside the given size.
	private static Bitmap scaleBitmap(Bitmap bitmap, int destWidth, int destHeight) {
		int h = bitmap.getHeight();
		int w = bitmap.getWidth();
		
		int cappedHeight = Math.min(destHeight, h);
		int widthAtCappedHeight = (cappedHeight*w)/h;
		
		int cappedWidth = Math.min(destWidth, w);
		int heightAtCappedWidth = (h*cappedWidth)/w;
		
		// Areas are compared as products: a 300x300 bitmap for 100x50 gives 50x50 (2500) against
		// 100x100 (10000), so the result is 100x100.
		if (cappedHeight*widthAtCappedHeight>cappedWidth*heightAtCappedWidth) {
			return Bitmap.createScaledBitmap(bitmap, widthAtCappedHeight, cappedHeight, false);
		}
		
		return Bitmap.createScaledBitmap(bitmap, cappedWidth, heightAtCappedWidth, false);
	}

	/**
	 * Unlike fitBitmap, this passes the requested size straight to scaleBitmap, and a zero side
	 * returns the bitmap unchanged instead of null; the bitmap must be non-null.
	 */
	private static Bitmap resizeIfNeeded(Bitmap bitmap, int destWidth, int destHeight) {
		if ((destWidth!=0)&&(destHeight!=0)&&(!NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk()))
				&&((destWidth<bitmap.getWidth())||(destHeight<bitmap.getHeight()))) {
			Bitmap resizedBitmap = scaleBitmap(bitmap, destWidth, destHeight);
			
			if ((resizedBitmap!=null)&&(resizedBitmap!=bitmap)) {
				bitmap.recycle();
				bitmap = resizedBitmap;
			}
		}
		
		return bitmap;
	}

	/**
	 * Reads an entry written by encodeToMemoryFile: the buildHeader header, then the raw pixels.
	 * Only the first 100 bytes (all of a shorter entry) are scanned for the header. arrayReqSize
	 * receives the header's two "requested" fields. loadBitmap fills those with the original image
	 * size.
	 */
	public static Bitmap readBitmapFromFile(MemoryFile file, int arrayReqSize[]) {
		int header_length = 100;
		Bitmap bitmap = null;
		byte readData[] = new byte[header_length];
		
		try {
			file.readBytes(readData, 0, 0, Math.min(header_length, file.length()));
			// readPayload keeps the length field plus the payload it announces, so
			// readBitmapData.length is the whole header and marks where the pixels begin.
			byte[] readBitmapData = readPayload(readData);
			
			int width = readBitmapWidth(readBitmapData);
			int height = readBitmapHeight(readBitmapData);
			int reqWidth = readRequestedWidth(readBitmapData);
			int reqHeight = readRequestedHeight(readBitmapData);
			Bitmap.Config config = readConfig(readBitmapData);
			bitmap = Bitmap.createBitmap(width, height, config);
			
				// Everything after the header is pixel data, as encodeToMemoryFile wrote it.
				int bitmap_length = file.length()-readBitmapData.length;
				byte bitmapData[] = new byte[bitmap_length];
				
				file.readBytes(bitmapData, readBitmapData.length, 0, bitmap_length);
				
				bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bitmapData));
				
				// arrayReqSize is optional; when it is given it needs at least two slots.
				if (arrayReqSize != null) {
					arrayReqSize[0] = reqWidth;
					arrayReqSize[1] = reqHeight;
				}
				
				
			
		} catch (IOException e) {
			// An I/O failure returns null, which loadBitmap treats like a cache miss and decodes
			// from the source instead.
			e.printStackTrace();
			bitmap = null;
		}
		
		return bitmap;
	}

	private static Bitmap getCachedBitmap(String imgPath, int destWidth, int destHeight, int arrayReqSize[]) {
		// The key joins the path and the requested size, e.g. "a.png_100x50", in the same format
		// putCache uses, so one image requested at two sizes makes two entries; a hit is moved to
		// the newest end.
		String key = imgPath + "_" + destWidth + "x" + destHeight;
		MemoryFile cachedFile = cache.get(key);
		
		if (cachedFile!=null) {
			touchCache(key, cachedFile);
			return readBitmapFromFile(cachedFile, arrayReqSize);
		} else return null;
	}

	/**
	 * Opens the URL through a ScriptEvaluator, applies EXIF orientation for file streams and
	 * shrinks to dwReqWidth by dwReqHeight when both are non-zero. arrayReqSize, if given,
	 * receives the oriented image size before any sampling or shrinking, and that size is also
	 * what putCache stores in the header. Returns null when no stream opens or decoding yields
	 * nothing.
	 */
	public static Bitmap loadBitmap(MOMLContext context, String strNormUrl, int dwReqWidth, int dwReqHeight, int arrayReqSize[]) {
		Bitmap bitmap = null;
		
		
		if (cacheEnabled) {
			bitmap = getCachedBitmap(strNormUrl, dwReqWidth, dwReqHeight, arrayReqSize);
			
			if (bitmap!=null) {
				return bitmap;
			}
		}
		
		InputStream input = null;
		try {
			CallContext cxt = new CallContext(context.getMomlView().getRootContainer());
			ScriptEvaluator se = new ScriptEvaluator(context, cxt);
			input = se.openStream(strNormUrl);
			
			if (input == null) return null;

			int orientation = 0;
			
			// Only a FileStream exposes a path for EXIF; other streams keep orientation 0 and are
			// not rotated.
			if (input instanceof FileStream) {
				FileStream fs = (FileStream)input;
				
				orientation = readOrientation(fs.getPath());
			}
			
			int width = 0;
			int height = 0;

			// Without a requested size, or with a stream that cannot mark and reset, the image is
			// decoded in full through MOMLMisc.runOnThreadAndWait, since the bounds-only pass
			// needs to rewind.
			if ((dwReqWidth==0)||(dwReqHeight==0)||(!input.markSupported())) {
				bitmap = (Bitmap)MOMLMisc.runOnThreadAndWait(new BitmapDecodeCallable(input));
				input.close();

				bitmap = rotateBitmap(orientation, bitmap);
				
				if (bitmap !=null) {
					width = bitmap.getWidth();
					height = bitmap.getHeight();
				}
				
				if (arrayReqSize != null) {
					arrayReqSize[0] = width;
					arrayReqSize[1] = height;
				}
			} else {
				int inSampleSize = 1;
				BitmapFactory.Options opt = new BitmapFactory.Options();
				final int DEF_MARKSIZE = 1024*1024;
				
				// Reset is only guaranteed within the 1 MiB read limit; an IOException from reset
				// is caught below and the result is null.
				input.mark(DEF_MARKSIZE);
				
				// This first pass only fills opt.outWidth and opt.outHeight and allocates no
				// pixels.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new BufferedInputStream(new WrappedInputStream(input)), null, opt);
				
				// These four orientations turn the image by a quarter, so the displayed width is
				// the stored height.
				if ((orientation==ExifInterface.ORIENTATION_ROTATE_90)
					||(orientation==ExifInterface.ORIENTATION_TRANSVERSE)
					||(orientation==ExifInterface.ORIENTATION_ROTATE_270)
					||(orientation==ExifInterface.ORIENTATION_TRANSPOSE)) {
					width = opt.outHeight;
					height = opt.outWidth;
				} else {
					width = opt.outWidth;
					height = opt.outHeight;
				}
				
				// Largest power-of-two sample size that still covers the requested size
				int sampleWidth = width;
				int sampleHeight = height;
				
				// Halves while both halves still reach the request: 4000x3000 for 1000x700 passes
				// at 2000x1500 and at 1000x750, then stops because 500 is less than 1000, so
				// inSampleSize is 4.
				while((sampleWidth/2)>=dwReqWidth && (sampleHeight/2)>=dwReqHeight) {
					sampleWidth = sampleWidth/2;
					sampleHeight = sampleHeight/2;
					inSampleSize *= 2;
				}
				
				// Rewinds to the mark for the real decode; the fresh Options clears
				// inJustDecodeBounds.
				input.reset();
				opt = new BitmapFactory.Options();
				opt.inSampleSize = inSampleSize;
				
				bitmap = BitmapFactory.decodeStream(new BufferedInputStream(new WrappedInputStream(input)), null, opt);
				input.close();
				
				bitmap = rotateBitmap(orientation, bitmap);
				
				if (arrayReqSize != null) {
					arrayReqSize[0] = width;
					arrayReqSize[1] = height;
				}
			}
			
			if (bitmap != null) {
				// Sampling stops at a power of two, so the bitmap is shrunk further here, and the
				// cache stores this final bitmap under the requested size.
				bitmap = resizeIfNeeded(bitmap, dwReqWidth, dwReqHeight);
			
				if (cacheEnabled) {
					putCache(bitmap, strNormUrl, dwReqWidth, dwReqHeight, width, height);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A stream that decoding left open is closed here.
			try {
				if (input != null) input.close();
			} catch (IOException ce) { }
		}

		return bitmap;
	}
	
	/**
	 * Nine-patch bitmaps become a NinePatchDrawable built with the context's resources so they
	 * stretch by their chunk; others become a plain BitmapDrawable. The bitmap must be non-null.
	 */
	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		Drawable drawable = null;
		
		if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
			NinePatch np = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
			drawable = new NinePatchDrawable(context.getResources(), np);
		} else {	
			drawable = new BitmapDrawable(bitmap);
		}
		
		return drawable;
	}

	/**
	 * Writes buildHeader's header and then the raw pixels into a MemoryFile named strUrl; reqWidth
	 * and reqHeight go into the header only. A nine-patch, a header that cannot be built or an I/O
	 * error returns null.
	 */
	public static MemoryFile encodeToMemoryFile(Bitmap bitmap, String strUrl,
			int reqWidth, int reqHeight) {
		Bitmap srcBitmap = bitmap;
		Bitmap tmpBitmap = null;
		
		// A bitmap without a known config is first drawn onto an ARGB_8888 copy, so the header can
		// name a config.
		if (srcBitmap.getConfig() == null) {
			tmpBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas cvs = new Canvas();
			cvs.setBitmap(tmpBitmap);
			cvs.drawBitmap(bitmap, 0, 0, null);
			srcBitmap = tmpBitmap;
		}
		
		if (NinePatch.isNinePatchChunk(srcBitmap.getNinePatchChunk())) {
			return null;
		}
		
		byte[] headerBytes = buildHeader(srcBitmap, reqWidth, reqHeight);
		
		if (headerBytes == null) return null;
		
		// The shift by 2 counts 4 bytes per pixel, e.g. 100x50 gives 20000 bytes after the header.
		int length = headerBytes.length + (srcBitmap.getWidth()*srcBitmap.getHeight() << 2);
		byte[] bitmapBytes = new byte[length - headerBytes.length];
		
		srcBitmap.copyPixelsToBuffer(ByteBuffer.wrap(bitmapBytes));
		
		// Only the temporary copy is recycled; the caller's bitmap is left alone.
		if (tmpBitmap != null) {
			tmpBitmap.recycle();
		}
		
		try {
			MemoryFile memoryFile = new MemoryFile(strUrl, length);
			
			memoryFile.writeBytes(headerBytes, 0, 0, headerBytes.length);
			memoryFile.writeBytes(bitmapBytes, 0, headerBytes.length, length-headerBytes.length);
			
			return memoryFile;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}




	

	


	public static void clearCache() {
		cache.clear();
	}

	/**
	 * Stores the bitmap unless its key already exists, so the first result cached for a path and
	 * size is kept; szX and szY become the header's requested fields.
	 */
	private static void putCache(Bitmap bitmap, String strUrl, int reqWidth, int reqHeight, int szX, int szY) {
		if (bitmap==null) return;
		
		String key = strUrl + "_" + reqWidth + "x" + reqHeight;

		if (cache.containsKey(key)) {
			return;
		}
		
		MemoryFile newFile = encodeToMemoryFile(bitmap, key, szX, szY);
		
		if (newFile != null) {
			cache.put(key, newFile);
			touchCache(key, newFile);
		}
	}

	/**
	 * cacheFiles and cacheKeys hold the same entries as this map, in parallel and oldest first,
	 * and cacheSize sums their lengths in bytes.
	 */
	private static HashMap<String, MemoryFile> cache = new HashMap<String, MemoryFile>();
	private static ArrayList<MemoryFile> cacheFiles = new ArrayList<MemoryFile>();
	private static ArrayList<String> cacheKeys = new ArrayList<String>();
	private static int cacheSize = 0;
	private static int maxCacheSizeMb = 50;
	/**
	 * Checked on each loadBitmap call; when false, no lookup or store happens.
	 */
	public static boolean cacheEnabled = true;

	// Moves the entry to the most recently used end; when the size limit is exceeded,
	// the oldest entries are dropped until half the limit is reached.
	private static void touchCache(String key, MemoryFile newFile) {
		int index = cacheFiles.indexOf(newFile);
		int count = cacheFiles.size();
		
		// An entry already at the newest end needs no change.
		if (count>0&&index==(count-1)) return;
		if (index<0) {
			// Only a file not yet listed adds to the running size; moving a listed file leaves the
			// size as it is.
			cacheSize += newFile.length();
			
			// maxCacheSizeMb<<10<<10 converts megabytes to bytes, so 50 gives 52428800, and
			// eviction trims to 26214400. The new file counts toward the size but is appended only
			// after the loop, so this call does not evict it, even if it alone exceeds half.
			if (cacheSize>(maxCacheSizeMb<<10<<10)) {
				final int maxCacheSize = maxCacheSizeMb<<10<<10;
				
				while(count>0&&cacheSize>(maxCacheSize/2)) {
					MemoryFile file = cacheFiles.get(0);
	
					String strKey = cacheKeys.get(0);
					cacheSize -= file.length();
					
					cacheFiles.remove(0);
					cacheKeys.remove(0);
					
					cache.remove(strKey);
					// Evicted files are closed and removed from the map, so later lookups for
					// their keys miss.
					file.close();
					count--;
				}
			}

		} else {
			// A listed file is taken out of its slot and appended again at the newest end below.
			cacheKeys.remove(index);
			cacheFiles.remove(index);
		}
		
		cacheFiles.add(newFile);
		cacheKeys.add(key);
	}

	/**
	 * Returns the 4-byte length field plus the payload it announces, which is the whole header; if
	 * that length does not fit in the bytes read, the copy fails and null is returned.
	 */
	private static byte[] readPayload(byte[] readData) {
		byte[] payloadByteLength = new byte[4];
		byte[] byteStored = null;
		
		try {
			System.arraycopy(readData, 0, payloadByteLength, 0, 4);
			int payloadLength = MOMLMisc.bytesToInt(payloadByteLength);
			byte[] payload = new byte[payloadLength];
			
			System.arraycopy(readData, 4, payload, 0, payloadLength);
			byteStored = new byte[payloadLength+4];
			
			System.arraycopy(payloadByteLength, 0, byteStored, 0, 4);
			System.arraycopy(payload, 0, byteStored, 4, payload.length);
		} catch (Exception e) {
			e.getMessage();
		}
		
		return byteStored;
	}

	/**
	 * Header fields sit at the fixed offsets buildHeader writes: width at 4, height at 8,
	 * requested width at 12 and requested height at 16; null data gives -1.
	 */
	private static int readBitmapWidth(byte[] data) {
		if (data == null) return -1;
		byte values[] = new byte[4];
		System.arraycopy(data, 4, values, 0, 4);
		return MOMLMisc.bytesToInt(values);
	}

	private static int readBitmapHeight(byte[] data) {
		if (data == null) return -1;
		
		byte values[] = new byte[4];
		System.arraycopy(data, 8, values, 0, 4);
		
		return MOMLMisc.bytesToInt(values);
	}

	private static int readRequestedWidth(byte[] data) {
		if (data == null) return -1;
		
		byte values[] = new byte[4];
		System.arraycopy(data, 12, values, 0, 4);
		
		return MOMLMisc.bytesToInt(values);
	}

	private static int readRequestedHeight(byte[] data) {
		if (data == null) return -1;
		
		byte values[] = new byte[4];
		System.arraycopy(data, 16, values, 0, 4);
		
		return MOMLMisc.bytesToInt(values);
	}

	/**
	 * The config name fills the rest of the payload: a stored length of 25 (16 plus the 9 bytes of
	 * "ARGB_8888") gives 25+4-20 = 9 bytes read from offset 20.
	 */
	private static Bitmap.Config readConfig(byte[] data) {
		byte lengthBytes[] = new byte[4];
		System.arraycopy(data, 0, lengthBytes, 0, 4);
		
		byte configBytes[] = new byte[MOMLMisc.bytesToInt(lengthBytes)+4-20];
		System.arraycopy(data, 20, configBytes, 0, configBytes.length);
		
		return Bitmap.Config.valueOf(new String(configBytes));
	}

	// Header layout: payload length, bitmap width, bitmap height, requested width,
	// requested height (4 bytes each), followed by the config name.
	private static byte[] buildHeader(Bitmap bitmap, int reqWidth, int reqHeight) {
		if (bitmap==null||bitmap.getConfig()==null) return null;
		
		byte[] widthBytes = MOMLMisc.intToBytes(bitmap.getWidth());
		byte[] heightBytes = MOMLMisc.intToBytes(bitmap.getHeight());
		byte[] reqWidthBytes = MOMLMisc.intToBytes(reqWidth);
		byte[] reqHeightBytes = MOMLMisc.intToBytes(reqHeight);
		byte[] configBytes = bitmap.getConfig().toString().getBytes();
		// The length field counts the payload after itself: four 4-byte fields plus the config
		// name.
		byte[] lengthBytes = MOMLMisc.intToBytes(16+configBytes.length);
		
		if (configBytes == null) return null;
		
		// The header totals the 4-byte length, 16 bytes of sizes and the config name.
		byte[] header = new byte[4+16+configBytes.length];
		
		System.arraycopy(lengthBytes, 0, header, 0, 4);
		System.arraycopy(widthBytes, 0, header, 4, 4);
		System.arraycopy(heightBytes, 0, header, 8, 4);
		System.arraycopy(reqWidthBytes, 0, header, 12, 4);
		System.arraycopy(reqHeightBytes, 0, header, 16, 4);
		System.arraycopy(configBytes, 0, header, 20, configBytes.length);
		
		return header;
	}




    /**
     * Takes one task. A cancelled task, or one whose stream does not open, is finished and
     * completed here. Otherwise the image is decoded in full and posted to the view's handler as
     * an ImageDisplayTask, which does the finishing. If take returns null, the thread waits on the
     * queue until notified. RuntimeExceptions are caught, so the loop goes on with the next task.
     */
    private void processNext() throws InterruptedException {
        try {
	    	ImageLoadTask task = queue.take();
	    	
	    	if (task!=null) {
	    		// Notifies threads waiting on the queue monitor once a task has been removed.
	    		synchronized (queue) {
	    			queue.notifyAll();
	    		}
		    	
		    	if (task.isCancelled()) {
		    		ImageLoaderPool.getInstance().finish(task);
		    		RequestDispatcher.getInstance().complete(task);
		    		return;
		    	}
		    	
		    	CallContext cxt = new CallContext(task.getContext().getMomlView().getRootContainer());
		    	ScriptEvaluator se = new ScriptEvaluator(task.getContext(), cxt);
		    	InputStream input = se.openStream(task.getPath());
		    	
		    	if (input!=null) {
			        // Decoded without sampling or orientation; ImageDisplayTask later shrinks it
			        // to the slot's maximum size.
			        Bitmap bitmap = BitmapFactory.decodeStream(new WrappedInputStream(input));
			        task.getPath();

			        // From here ImageDisplayTask finishes and completes the task on the view's
			        // thread, so this path must not do it as well.
			        task.getView().getHandler().post(new ImageDisplayTask().bind(task, bitmap));
		    	} else {
		    		ImageLoaderPool.getInstance().finish(task);
		    		RequestDispatcher.getInstance().complete(task);
		    	}

		    	try {
		    		if (input!=null) {
		    			try {
		    				input.close();
		    			} catch (Exception e) {
		    				e.getMessage();
		    			}
		    		}
		    	} finally {
		    		synchronized (queue) {
		    			queue.notifyAll();
		    			yield();
		    		}
		    	}
	    	} else {
				synchronized (queue) {
					queue.wait();
				}
	    	}
        } catch (RuntimeException e) {
			e.getMessage();
        }
	}

	/**
	 * Loops until an InterruptedException, for example from waiting on the queue, ends the thread;
	 * any other exception is dropped and the next task is taken.
	 */
	@Override
	public final void run() {
		while(true) {
			try {
				processNext();
			} catch(InterruptedException e) {
				e.getMessage();
				break;
			} catch(Exception e) {
				e.getMessage();
				Thread.currentThread().getName();
			}
		} 
	}
}
