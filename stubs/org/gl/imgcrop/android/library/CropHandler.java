// Stand-in for the image crop library org.gl.imgcrop.android.library (a PhotoCropper fork):
// the callback interface this app's activities implement.
package org.gl.imgcrop.android.library;

import android.content.Intent;
import android.net.Uri;

public interface CropHandler {

	/** The picked image, cropped if the picker cropped it, as a file:// Uri. */
	void onPhotoCropped(Uri uri);

	/** A smaller copy of the picked image; this stand-in makes none, so it never calls this. */
	void onCompressed(Uri uri);

	void onCancel();

	void onFailed(String message);

	/** Asked to start an intent for result (the handler is the activity). */
	void handleIntent(Intent intent, int requestCode);

	CropParams getCropParams();
}
