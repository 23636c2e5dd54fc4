/*
 * Turns any bitmap into a small blurred BitmapDrawable built with KidSongApp's resources; the
 * input bitmap is only read, never modified.
 */
package pribevan.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import pribevan.KidSongApp;

/**
 * 背景模糊: 先缩小图片，再做三遍横竖方向的盒式模糊，近似高斯模糊
 */
public class GaussianBlur {
	private static final int SIZE = 64;
	private static final int RADIUS = 3;

	public static Drawable BoxBlurFilter(Bitmap bmp) {
		int width = SIZE;
		// Keeps the aspect ratio, e.g. a 640x480 bitmap becomes 64x48; the Math.max calls stop a
		// width of 0 from dividing and keep the height at least 1.
		int height = Math.max(1, bmp.getHeight() * SIZE / Math.max(1, bmp.getWidth()));
		Bitmap small = Bitmap.createScaledBitmap(bmp, width, height, true);
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		small.getPixels(in, 0, width, 0, 0, width, height);
		for (int i = 0; i < 3; i++) {
			blur(in, out, width, height, RADIUS);
			// After each pair the pixels are back in in with the original row layout, which is why
			// createBitmap reads in; three pairs widen the blur toward a bell shape.
			blur(out, in, height, width, RADIUS);
		}
		Bitmap result = Bitmap.createBitmap(in, width, height, Bitmap.Config.ARGB_8888);
		return new BitmapDrawable(KidSongApp.getInstance().getResources(), result);
	}

	/**
	 * 对每一行做半径为radius的平均，结果转置写入out，两次调用即完成横竖两个方向
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		int window = radius * 2 + 1;
		for (int y = 0; y < height; y++) {
			int a = 0, r = 0, g = 0, b = 0;
			int row = y * width;
			for (int i = -radius; i <= radius; i++) {
				// Out-of-range indexes clamp to the edge pixel; with radius 3 at x=0 the first
				// window reads pixels 0,0,0,0,1,2,3.
				int p = in[row + clamp(i, width)];
				a += p >>> 24;
				r += (p >> 16) & 0xFF;
				g += (p >> 8) & 0xFF;
				b += p & 0xFF;
			}
			for (int x = 0; x < width; x++) {
				out[x * height + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
				// Slides the 7-pixel window one step by adding the pixel at x+radius+1 and
				// dropping the one at x-radius; each channel sum stays at most 7*255.
				int add = in[row + clamp(x + radius + 1, width)];
				int remove = in[row + clamp(x - radius, width)];
				a += (add >>> 24) - (remove >>> 24);
				r += ((add >> 16) & 0xFF) - ((remove >> 16) & 0xFF);
				g += ((add >> 8) & 0xFF) - ((remove >> 8) & 0xFF);
				b += (add & 0xFF) - (remove & 0xFF);
			}
		}
	}

	private static int clamp(int i, int size) {
		return i < 0 ? 0 : (i >= size ? size - 1 : i);
	}
}
