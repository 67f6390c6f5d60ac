/*
 * Stretches each colour channel of a bitmap so that its busy range of levels fills 0 to 255. The
 * constructor reads the bitmap's pixels into an array. stretchContrast rewrites that array in
 * place from per-channel histograms, and toBitmap builds a bitmap from the array with the source's
 * size and config, so stretchContrast has to run first for the output to differ. Every rewritten
 * pixel is opaque, because Color.rgb sets full alpha.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.lang.reflect.Array;

public final class ContrastStretcher {
	private Bitmap.Config config;
	private Bitmap result;
	private int[] originalPixels;
	private int[] pixels;
	private int width;
	private int height;

	private static int max(int first, int second) {
		return first > second ? first : second;
	}

	private static int min(int first, int second) {
		return first < second ? first : second;
	}

	public ContrastStretcher(Bitmap bitmap) {
		try {
			this.width = bitmap.getWidth();
			this.height = bitmap.getHeight();
			this.pixels = new int[this.width * this.height];
			this.originalPixels = new int[this.width * this.height];
			bitmap.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
			bitmap.getPixels(this.originalPixels, 0, this.width, 0, 0, this.width, this.height);
			this.config = bitmap.getConfig();
			this.result = Bitmap.createBitmap(this.width, this.height, this.config);
		} catch (OutOfMemoryError e) {
			return;
		}
	}

	/**
	 * Recycles the bitmap held in result and replaces it with one built from the current pixels,
	 * so the bitmap returned by an earlier call is recycled on the next one.
	 */
	public final Bitmap toBitmap() {
		this.result.recycle();
		this.result = null;
		System.gc();
		this.result = Bitmap.createBitmap(this.pixels, this.width, this.height, this.config);
		return this.result;
	}

	public final void stretchContrast() {
		int[][] histogram = (int[][]) Array.newInstance(Integer.TYPE, 3, 256);
		int[] count = new int[3];
		int[] low = new int[3];
		int[] high = new int[3];
		float[] scale = new float[3];
		// minimum pixel count for a level to count as the edge of the range
		float threshold = (float) (this.width * this.height / 4000.0D);
		int[] channel = new int[3];
		for (int i = 0; i < 255; i++) {
			histogram[0][i] = 0;
			histogram[1][i] = 0;
			histogram[2][i] = 0;
		}

		for (int i = 0; i < this.width * this.height; i++) {
			histogram[0][Color.red(this.pixels[i])] += 1;
			histogram[1][Color.green(this.pixels[i])] += 1;
			histogram[2][Color.blue(this.pixels[i])] += 1;
		}

		// low is the first level counting up from 0, and high the first counting down from 255,
		// that holds at least threshold pixels; a 1000 by 800 image needs 200. A channel with no
		// such level keeps low and high at 0.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 255; j++) {
				count[i] = max(histogram[i][j], 0);
				if (count[i] >= threshold) {
					low[i] = j;
					break;
				}
			}

			low[i] = max(low[i], 0);
			for (int j = 255; j > 0; j--) {
				count[i] = max(histogram[i][j], 0);
				if (count[i] >= threshold) {
					high[i] = j;
					break;
				}
			}

			high[i] = min(high[i], 255);
		}

		// Example: low 20 and high 220 give 255 / 200 = 1.275, so level 120 becomes (120 - 20) *
		// 1.275 = 127.5, truncated to 127; levels outside the range clamp to 0 or 255. Equal
		// bounds keep scale 1 so there is no division by zero.
		scale[0] = high[0] == low[0] ? 1.0F : (float) (255.0D / (high[0] - low[0]));
		scale[1] = high[1] == low[1] ? 1.0F : (float) (255.0D / (high[1] - low[1]));
		scale[2] = high[2] == low[2] ? 1.0F : (float) (255.0D / (high[2] - low[2]));

		// Runs on the already rewritten array, so a second call stretches again from these
		// results.
		for (int j = 0; j < this.width * this.height; j++) {
			channel[0] = min(255, max(0, (int) ((Color.red(this.pixels[j]) - low[0]) * scale[0])));
			channel[1] = min(255, max(0, (int) ((Color.green(this.pixels[j]) - low[1]) * scale[1])));
			channel[2] = min(255, max(0, (int) ((Color.blue(this.pixels[j]) - low[2]) * scale[2])));
			this.pixels[j] = Color.rgb(channel[0], channel[1], channel[2]);
		}
	}
}
