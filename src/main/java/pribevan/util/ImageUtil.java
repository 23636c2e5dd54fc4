/*
 * Composites bitmaps with Canvas and Paint and writes them to disk. Two methods lay a centered
 * icon, kept to its own aspect ratio, over a CD image; one of them first clips the CD with a mask
 * and shades it. Another insets a square album cover into a background. Each composite is drawn
 * into a new ARGB_8888 bitmap the size of its first argument, so the inputs are left untouched.
 */
package pribevan.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {
	public static Bitmap getMaskedCDWithIcon(Bitmap cd, Bitmap cdMask, Bitmap cdBack, Bitmap icon, float ratioOfIconCDWidth){
		Bitmap result = Bitmap.createBitmap(cd.getWidth(), cd.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// CD背景
		Paint paint = new Paint();
		paint.setAntiAlias(true);		
		canvas.drawBitmap(cd, 0, 0, paint);
		// CD形状
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canvas.drawBitmap(cdMask, 0, 0, paint);
		// CD中的阴影
		paint.setXfermode(new PorterDuffXfermode(Mode.DARKEN));
		canvas.drawBitmap(cdBack, 0, 0, paint);		
		// Icon		
		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		// Icon width is the CD width times the ratio, and its height follows the icon's aspect
		// ratio. For example, a 200x200 CD, ratio 0.5 and a 100x50 icon give a 100x50 rect offset
		// to (50, 75).
		Rect dst = new Rect(0, 0, (int) (result.getWidth() * ratioOfIconCDWidth),
				(int) (result.getWidth() * ratioOfIconCDWidth / icon.getWidth() * icon.getHeight()));
		dst.offset((result.getWidth() - dst.width()) / 2,
				(result.getHeight() - dst.height()) / 2);
		// The Paint still carries DARKEN, so the mode must be reset or the icon would only darken
		// the CD instead of covering it.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
		canvas.drawBitmap(icon, src, dst, paint);
		
		return result;
	}
	
	/**
	 * 将icon置于cd的中央
	 */
	public static Bitmap getCompositeIcon(Bitmap cd, Bitmap icon, float ratioOfIconCDWidth) {
		Bitmap result = Bitmap.createBitmap(cd.getWidth(), cd.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// CD背景
		Paint paint = new Paint();
		paint.setAntiAlias(true);		
		canvas.drawBitmap(cd, 0, 0, paint);		
		// Icon		
		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		Rect dst = new Rect(0, 0, (int) (result.getWidth() * ratioOfIconCDWidth),
				(int) (result.getWidth() * ratioOfIconCDWidth / icon.getWidth() * icon.getHeight()));
		dst.offset((result.getWidth() - dst.width()) / 2,
				(result.getHeight() - dst.height()) / 2);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
		canvas.drawBitmap(icon, src, dst, paint);
			
		return result;
	}
	/**
	 * 将专辑封面合并到专辑背景之中	
	 */
	public static Bitmap composeBitmap(Bitmap albumBgBitmap,
			Bitmap albumCover, Float ratio) {
		Bitmap composedBitmap = null;
		// Any exception is printed and whatever exists is returned, which is null if the bitmap
		// couldn't be created.
		try {
			composedBitmap = Bitmap.createBitmap(albumBgBitmap.getWidth(),
					albumBgBitmap.getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(composedBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);

			canvas.drawBitmap(albumBgBitmap, 0, 0, paint);
			Rect src = new Rect(0, 0, albumCover.getWidth(), albumCover
					.getHeight());
			// Both corners come from the width alone, so the cover is stretched into a square; a
			// 300-wide background with ratio 0.1 gives (30, 30)-(270, 270).
			int lt = Float.valueOf(albumBgBitmap.getWidth() * ratio)
					.intValue();
			int rb = Float.valueOf(albumBgBitmap.getWidth() * (1-ratio)).intValue();
			Rect dst = new Rect(lt, lt, rb, rb);
			canvas.drawBitmap(albumCover, src, dst, paint);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return composedBitmap;
	}
	/**
	 * 将bitmap以PNG格式写入文件（文件已存在时不覆盖）
	 */
	public static void bitmap2File(String path, String name, Bitmap bitmap) {	
		try {			
			File targetDir = new File(path);
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
		
			File file = new File(path, name);
			// An existing file is left unchanged, and errors are only printed, so callers get no
			// sign of whether the write happened.
			if (!file.exists()) {
				file.createNewFile();
				try (FileOutputStream out = new FileOutputStream(file, false)) {
					bitmap.compress(CompressFormat.PNG, 100, out);
					out.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
