// Stand-in for the image crop library org.gl.imgcrop.android.library (a PhotoCropper fork):
// only the members this app calls.
package org.gl.imgcrop.android.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	private static final String TAG = "BitmapUtil";

	/** Decodes the image at uri (file:// or content://); null if it can't be read. */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = openStream(context, uri);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + uri, e);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	static InputStream openStream(Context context, Uri uri) throws IOException {
		if ("file".equals(uri.getScheme())) {
			return new FileInputStream(uri.getPath());
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("no stream for " + uri);
		}
		return in;
	}

	static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
