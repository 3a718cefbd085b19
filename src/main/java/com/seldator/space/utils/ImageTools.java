package com.seldator.space.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * 图片处理
 */
public class ImageTools {

	/**
	 * 裁剪为圆形头像：the largest centred square of bitmap, drawn inside a circle on a transparent
	 * background. Returns null for a null bitmap.
	 */
	public static Bitmap toCroppedRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int diameter = Math.min(width, height);
		if (diameter <= 0) {
			return bitmap;
		}
		int left = (width - diameter) / 2;
		int top = (height - diameter) / 2;

		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + diameter, top + diameter),
				new Rect(0, 0, diameter, diameter), paint);
		return output;
	}

	/**
	 * 按比例缩放：scale 1 returns the bitmap itself, 2.5f gives a bitmap 2.5 times as wide and high.
	 * Returns the bitmap unchanged for a null bitmap or a scale that is not positive.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, float scale) {
		if (bitmap == null || scale <= 0 || scale == 1f) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
