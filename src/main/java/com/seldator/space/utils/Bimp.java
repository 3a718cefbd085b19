/*
 * Image helpers plus two shared static fields. revitionImageSize decodes a file downsampled by a
 * power of two so that both sides fit within 1000 pixels. saveBitmap copies an image file into the
 * app's storage directory, notifies the album through Utils and shows a toast for success or
 * failure. The static list holds selected ImageItem entries that all callers share for the life of
 * the process.
 */
package com.seldator.space.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.seldator.space.R;
import com.seldator.space.bean.ImageItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Bimp {
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the dimensions; the stream is then closed and reopened because
		// this pass has consumed it.
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		int i = 0;
		Bitmap bitmap = null;
		// halve the size until both sides fit within 1000 pixels
		while (true) {
			// Example: for 3000x2000, i=1 gives 1500x1000, which is still too wide; i=2 gives
			// 750x500, so inSampleSize is 4.
			if ((options.outWidth >> i <= 1000)
					&& (options.outHeight >> i <= 1000)) {
				in = new BufferedInputStream(
						new FileInputStream(new File(path)));
				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				break;
			}
			i += 1;
		}
		return bitmap;
	}

	public static void saveBitmap(Context context, String path) {
		try {
			if (TextUtils.isEmpty(path)) {
				throw new Exception("path is null");
			}
			File original = new File(path);
			if (original.exists()) {
				// The target is named with the current time in milliseconds plus .jpg, inside the
				// directory from RandomFile.getSDCardApproot.
				File target = new File(RandomFile.getSDCardApproot(context),
						System.currentTimeMillis() + ".jpg");
				// A failed copy is raised as an exception so that the catch block shows the error
				// toast.
				if (!RandomFile.copyto(original, target)) {
					throw new Exception("copy failed");
				}
				Utils.notifyAlbumRefresh(context, target);
				Toast.makeText(context, R.string.photodir, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(context, R.string.photosaveerror,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.photosaveerror, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
