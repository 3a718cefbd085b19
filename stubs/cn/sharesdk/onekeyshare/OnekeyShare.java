// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare.OnekeyShare, Mob): only the members
// this app calls. Sharing can't be had: show() records the share parameters (a test reads them with
// getLastShare()) and reports success as the kit's own toast does. Nothing is sent.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

public class OnekeyShare {

	private static volatile HashMap<String, Object> lastShare;

	private final HashMap<String, Object> params = new HashMap<String, Object>();

	public OnekeyShare() {
		params.put("silent", Boolean.FALSE);
		params.put("disableSSO", Boolean.FALSE);
	}

	public void disableSSOWhenAuthorize() {
		params.put("disableSSO", Boolean.TRUE);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	/** A ShareSDK platform name, e.g. "Wechat", "WechatMoments", "SinaWeibo". */
	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setSilent(boolean silent) {
		params.put("silent", Boolean.valueOf(silent));
	}

	/** Records this share as the last one and reports it done; nothing leaves the device. */
	public void show(Context context) {
		lastShare = new HashMap<String, Object>(params);
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * For tests: a copy of the parameters of the last show() (keys title, text, imageUrl, imagePath,
	 * url, platform, silent, disableSSO), or null if nothing was shared.
	 */
	public static HashMap<String, Object> getLastShare() {
		HashMap<String, Object> last = lastShare;
		return last == null ? null : new HashMap<String, Object>(last);
	}

	/** For tests: forgets the last share. */
	public static void clearLastShare() {
		lastShare = null;
	}
}
