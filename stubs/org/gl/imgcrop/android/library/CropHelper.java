// Stand-in for the image crop library org.gl.imgcrop.android.library (a PhotoCropper fork):
// only the members this app calls. A small working replacement: it starts the gallery picker or
// the camera, and on the result crops the chosen image itself (with CropParams.enable: the centred
// square, scaled to DEFAULT_OUTPUT px a side; else the whole image, scaled down to at most MAX_SIDE
// px), writes it into CropParams.uri and hands that Uri to the CropHandler. No separate crop screen
// is started.
package org.gl.imgcrop.android.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropHelper {

	private static final String TAG = "CropHelper";

	/** Request code for the gallery (crop) result. */
	private static final int REQUEST_CROP = 127;
	/** Request code for the camera result. */
	private static final int REQUEST_CAMERA = 128;

	static final String CROP_CACHE_FOLDER = "imgcrop";
	/** Longest side of an image that is kept as is (not cropped by the picker). */
	private static final int MAX_SIDE = 1024;

	private static File cacheDir;

	static synchronized void setCacheDir(File dir) {
		cacheDir = dir;
	}

	static synchronized Uri generateUri() {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		String name = "crop_" + System.currentTimeMillis() + "_" + System.nanoTime() % 1000000 + ".jpg";
		return Uri.fromFile(new File(cacheDir, name));
	}

	/** Picks an image; with params.enable the picker is asked to crop a square. */
	public static Intent buildGalleryIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		if (params.enable) {
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", CropParams.DEFAULT_OUTPUT);
			intent.putExtra("outputY", CropParams.DEFAULT_OUTPUT);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
		}
		return intent;
	}

	/**
	 * Takes a photo. No output file is given (a file:// Uri may not leave the app), so the camera
	 * answers with its picture in the "data" extra.
	 */
	public static Intent buildCameraIntent(CropParams params) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	}

	/**
	 * Handles the result of the intents above (request 127 or 128; other request codes are
	 * ignored). The image is written to params.uri, then onPhotoCropped is called; a cancelled
	 * pick calls onCancel, an unreadable one onFailed.
	 */
	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		if (handler == null || (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA)) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			handler.onCancel();
			return;
		}
		CropParams params = handler.getCropParams();
		if (params == null || params.uri == null) {
			handler.onFailed("CropParams is not set");
			return;
		}
		File out = new File(params.uri.getPath());
		try {
			// the camera's picture (or a picker's own crop), else the chosen image
			Bitmap bm = data == null ? null : (Bitmap) data.getParcelableExtra("data");
			if (bm == null && data != null && data.getData() != null) {
				bm = decodeScaled(params, data.getData());
			}
			if (bm == null) {
				handler.onFailed("No image was returned");
				return;
			}
			save(params.enable ? crop(bm, CropParams.DEFAULT_OUTPUT) : bm, out);
			handler.onPhotoCropped(params.uri);
		} catch (IOException e) {
			Log.e(TAG, "cannot keep the picked image", e);
			handler.onFailed(e.getMessage());
		}
	}

	/** Deletes the images kept in the crop cache directory. */
	public static synchronized void clearCacheDir() {
		if (cacheDir == null || !cacheDir.isDirectory()) {
			return;
		}
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private static Bitmap decodeScaled(CropParams params, Uri uri) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream in = BitmapUtil.openStream(params.context, uri);
		try {
			BitmapFactory.decodeStream(in, null, opts);
		} finally {
			BitmapUtil.closeQuietly(in);
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= MAX_SIDE || opts.outHeight / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = sample;
		in = BitmapUtil.openStream(params.context, uri);
		try {
			return BitmapFactory.decodeStream(in, null, decode);
		} finally {
			BitmapUtil.closeQuietly(in);
		}
	}

	/** The centred square of the picture, scaled to size x size. */
	static Bitmap crop(Bitmap bm, int size) {
		int side = Math.min(bm.getWidth(), bm.getHeight());
		Bitmap square = Bitmap.createBitmap(bm, (bm.getWidth() - side) / 2, (bm.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, size, size, true);
	}

	private static void save(Bitmap bm, File out) throws IOException {
		File dir = out.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(out);
		try {
			if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
				throw new IOException("cannot write " + out);
			}
		} finally {
			fos.close();
		}
	}
}
