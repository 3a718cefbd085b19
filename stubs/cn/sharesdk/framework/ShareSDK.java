// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK, Mob): only the members this app calls.
// The sharing service can't be had: there is no app key to register and nothing is sent.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** The real SDK registers the app key and loads platform settings here; nothing to do. */
	public static void initSDK(Context context) {
	}
}
