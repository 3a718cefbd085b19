/*
 * Callback that hands back an ImageView together with the Bitmap meant for it.
 */
package com.seldator.space.view.choosepic;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	void resultImgCall(ImageView mImg, Bitmap btm);
}
