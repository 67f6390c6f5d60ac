/*
 * Holds a copy of an ARGB pixel grid and filters it in place. applySepia runs a 3 by 3 colour
 * matrix over each pixel, and applySharpen runs a 3 by 3 convolution kernel over each
 * neighbourhood. Both read from a snapshot made by copyPixels and write into pixels, so values
 * already written in a pass never feed into their neighbours. limitX and limitY bound the
 * processed area, and resetLimits sets them to the full size. Every output pixel is fully opaque.
 */
package org.fenmevex.moml.core.framework;

public final class ImageFilter implements Cloneable {
	private int[] pixels;
	private int width;
	private int height;
	private int limitX;
	private int limitY;

	private ImageFilter(int width, int height) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
		resetLimits();
	}

	/**
	 * prototype may hold at most width * height entries; a shorter one leaves the remaining pixels
	 * at 0.
	 */
	public ImageFilter(int width, int height, int[] prototype) {
		this(width, height);
		for (int i = 0; i < prototype.length; i++) {
			this.pixels[i] = prototype[i];
		}
	}

	private void applyKernel(double[] kernel) {
		applyConvolution(kernel);
	}

	/**
	 * Each row of three matrix entries gives output red, green or blue as a weighted sum of the
	 * input red, green and blue.
	 */
	private void applyColorMatrix(double[] matrix) {
		double v11 = matrix[0];
		double v12 = matrix[1];
		double v13 = matrix[2];
		double v21 = matrix[3];
		double v22 = matrix[4];
		double v23 = matrix[5];
		double v31 = matrix[6];
		double v32 = matrix[7];
		double v33 = matrix[8];

		int[] srcPixels = (int[]) copyPixels();

		for (int y = 0; y < this.limitY; y++) {
			int p = 0 + y * this.width;

			int srcIndex = p;

			// each pixel takes its own colour
			int current = srcPixels[srcIndex];
			for (int x = 0; x < this.limitX; x++) {
				if (x < this.width - 1) {
					srcIndex++;
				}
				int following = srcPixels[srcIndex];

				// Shifting left and then unsigned right isolates one byte: 0xFF804020 << 8 is
				// 0x80402000, and >>> 24 leaves 0x80, a red level of 128.
				int r = current << 8 >>> 24;
				int g = current << 16 >>> 24;
				int b = current << 24 >>> 24;

				// Strongly red pixels, with r at least 101 and at least 80 above both g and b,
				// skip the matrix and get red raised by 32, capped at 255; for example (200, 50,
				// 40) becomes (232, 50, 40).
				if ((r < 101) || (r < g + 80) || (r < b + 80)) {
					double dr = r;

					dr = dr * v11 + g * v12 + b * v13;

					double dg = r;

					dg = dg * v21 + g * v22 + b * v23;

					double db = r;

					db = db * v31 + g * v32 + b * v33;

					g = (int) dg;
					b = (int) db;
					r = (int) dr;
				} else {
					r += 32;
					if (r > 255) {
						r = 255;
					}
					if (g < 0) {
						g = 0;
					}
					if (b < 0) {
						b = 0;
					}
				}

				// Matrix sums can go below 0 or above 255, so every channel is clamped before it
				// is packed.
				if (r < 0) {
					r = 0;
				}
				if (g < 0) {
					g = 0;
				}
				if (b < 0) {
					b = 0;
				}
				if (r > 255) {
					r = 255;
				}
				if (g > 255) {
					g = 255;
				}
				if (b > 255) {
					b = 255;
				}

				this.pixels[p] = (0xFF000000 | r << 16 | g << 8 | b);

				p++;
				current = following;
			}
		}
	}

	/**
	 * Kernel entries are summed with truncation to int, and a zero sum becomes 1 to avoid dividing
	 * by zero. Adding sum/2 rounds: the sharpen kernel sums to 6, so a flat area of 100 gives (600
	 * + 3) / 6 = 100.5, truncated to 100.
	 */
	private void applyConvolution(double[] kernel) {
		int sum = 0;

		double v11 = kernel[0];
		double v12 = kernel[1];
		double v13 = kernel[2];
		double v21 = kernel[3];
		double v22 = kernel[4];
		double v23 = kernel[5];
		double v31 = kernel[6];
		double v32 = kernel[7];
		double v33 = kernel[8];

		for (int i = 0; i < kernel.length; i++) {
			sum = (int) (sum + kernel[i]);
		}

		if (sum == 0) {
			sum = 1;
		}

		int[] srcPixels = (int[]) copyPixels();

		for (int y = 0; y < this.limitY; y++) {
			int p = 0 + y * this.width;

			// On the top and bottom rows the missing neighbour row is replaced by the current row,
			// so the border repeats its own pixels.
			int aboveOffset = y > 0 ? this.width : 0;

			int belowOffset = y < this.height - 1 ? this.width : 0;

			int aboveIndex = p - aboveOffset;

			int centerIndex = p;

			int belowIndex = p + belowOffset;

			// The window starts with its left column equal to the first pixel, and on the last
			// column the indexes stop advancing, so the right column repeats the edge pixel.
			int aboveLeft = srcPixels[aboveIndex];
			int left = srcPixels[centerIndex];
			int belowLeft = srcPixels[belowIndex];

			int above = aboveLeft;
			int center = left;
			int below = belowLeft;
			for (int x = 0; x < this.limitX; x++) {
				if (x < this.width - 1) {
					aboveIndex++;
					centerIndex++;
					belowIndex++;
				}
				int aboveRight = srcPixels[aboveIndex];
				int right = srcPixels[centerIndex];
				int belowRight = srcPixels[belowIndex];

				double dr = ((aboveLeft << 8 >>> 24) * v11 + (above << 8 >>> 24) * v12 + (aboveRight << 8 >>> 24) * v13
						+ (left << 8 >>> 24) * v21 + (center << 8 >>> 24) * v22 + (right << 8 >>> 24) * v23
						+ (belowLeft << 8 >>> 24) * v31 + (below << 8 >>> 24) * v32 + (belowRight << 8 >>> 24) * v33
						+ sum / 2) / sum;

				double dg = ((aboveLeft << 16 >>> 24) * v11 + (above << 16 >>> 24) * v12 + (aboveRight << 16 >>> 24) * v13
						+ (left << 16 >>> 24) * v21 + (center << 16 >>> 24) * v22 + (right << 16 >>> 24) * v23
						+ (belowLeft << 16 >>> 24) * v31 + (below << 16 >>> 24) * v32 + (belowRight << 16 >>> 24) * v33
						+ sum / 2) / sum;

				double db = ((aboveLeft << 24 >>> 24) * v11 + (above << 24 >>> 24) * v12 + (aboveRight << 24 >>> 24) * v13
						+ (left << 24 >>> 24) * v21 + (center << 24 >>> 24) * v22 + (right << 24 >>> 24) * v23
						+ (belowLeft << 24 >>> 24) * v31 + (below << 24 >>> 24) * v32 + (belowRight << 24 >>> 24) * v33
						+ sum / 2) / sum;

				int r = (int) dr;
				int g = (int) dg;
				int b = (int) db;

				if (r < 0) {
					r = 0;
				}
				if (g < 0) {
					g = 0;
				}
				if (b < 0) {
					b = 0;
				}
				if (r > 255) {
					r = 255;
				}
				if (g > 255) {
					g = 255;
				}
				if (b > 255) {
					b = 255;
				}

				this.pixels[p] = (0xFF000000 | r << 16 | g << 8 | b);

				p++;
				// Slides the 3 by 3 window one column to the right, keeping two columns so that
				// only the new right column is read on the next step.
				aboveLeft = above;
				left = center;
				belowLeft = below;
				center = right;
				below = belowRight;
				above = aboveRight;
			}
		}
	}

	private Object copyPixels() {
		int[] copy = new int[this.width * this.height];
		System.arraycopy(this.pixels, 0, copy, 0, this.width * this.height);

		return copy;
	}

	private void resetLimits() {
		this.limitX = this.width;
		this.limitY = this.height;
	}

	/**
	 * Returns the internal array itself, so callers see later filter passes and anything they
	 * write changes this filter's pixels.
	 */
	public final Object getPixels() {
		return this.pixels;
	}

	public final void applySepia() {
		// Rows of a single pixel are left unchanged.
		if (this.width > 1) {
			double[] matrix = { 0.6093000173568726D, 0.4108999967575073D, 0.07980000227689743D, 0.2092999964952469D,
					0.8108999729156494D, 0.07980000227689743D, 0.2092999964952469D, 0.4108999967575073D,
					0.4798000156879425D };

			applyColorMatrix(matrix);
		}
	}

	public final void applySharpen() {
		if (this.width > 1) {
			// A centre weight of 10 minus four neighbours gives a sum of 6, so flat regions keep
			// their value while differences from the neighbours are amplified.
			double[] kernel = { 0.0D, -1.0D, 0.0D, -1.0D, 10.0D, -1.0D, 0.0D, -1.0D, 0.0D };
			applyKernel(kernel);
		}
	}
}
