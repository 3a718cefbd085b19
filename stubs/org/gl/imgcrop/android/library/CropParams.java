// Stand-in for the image crop library org.gl.imgcrop.android.library (a PhotoCropper fork):
// only the members this app calls. Holds where the picked (and possibly cropped) image is written.
package org.gl.imgcrop.android.library;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class CropParams {

	/** Side of the square that a crop gives. */
	static final int DEFAULT_OUTPUT = 300;

	/** A file:// Uri in the crop cache directory; refreshUri() makes a new one. */
	public Uri uri;
	/** Crop the picked image to a centred square (and ask the picker for one). */
	public boolean enable = true;
	/** The app reads it and always leaves it false; this stand-in makes no smaller copy. */
	public boolean compress = false;

	final Context context;

	public CropParams(Context context) {
		this.context = context.getApplicationContext();
		CropHelper.setCacheDir(new File(context.getCacheDir(), CropHelper.CROP_CACHE_FOLDER));
		refreshUri();
	}

	public void refreshUri() {
		uri = CropHelper.generateUri();
	}
}
