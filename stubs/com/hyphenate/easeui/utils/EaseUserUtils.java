// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.controller.EaseUI;

/**
 * Fills views with a chat user's nickname or avatar through the app's user profile provider.
 */
public class EaseUserUtils {

	public static void setUserNick(Context context, String username, TextView textView) {
		EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
		if (provider != null) {
			provider.loadUserNick(context, username, textView);
		} else {
			textView.setText(username);
		}
	}

	public static void setUserAvatar(Context context, String username, ImageView imageView) {
		EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
		if (provider != null) {
			provider.loadUserAdver(context, username, imageView);
		} else {
			imageView.setImageResource(android.R.drawable.sym_def_app_icon);
		}
	}
}
