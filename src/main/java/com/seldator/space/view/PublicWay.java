/*
 * Holds a static, shared Activity list and an int named num that starts at 9.
 */
package com.seldator.space.view;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	public static List<Activity> activityList = new ArrayList<Activity>();
	public static int num = 9;

}
