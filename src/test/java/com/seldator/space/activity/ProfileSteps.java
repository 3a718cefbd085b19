package com.seldator.space.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldator.space.AppRun;
import com.seldator.space.bean.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the profile, tag and company tests share: taps on texts and list rows. */
final class ProfileSteps {
	private ProfileSteps() {
	}

	/** Taps the first text view on the screen that shows the text. */
	static void tap(Activity a, String text) throws InterruptedException {
		TextView tv = MsgsScreens.shown(a.getWindow().getDecorView(), text);
		if (tv == null) {
			throw new AssertionError("no " + text + " in\n" + AppRun.describe(a));
		}
		tv.performClick();
		AppRun.settle(100);
	}

	/** Taps the row of the list that shows the text. */
	static void tapRow(ListView list, String text) throws InterruptedException {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (MsgsScreens.shown(row, text) != null) {
				row.performClick();
				AppRun.settle(100);
				return;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** The names of the tags, sorted. */
	static String names(List<Tag> tags) {
		List<String> names = new ArrayList<String>();
		for (Tag t : tags) {
			names.add(t.getName());
		}
		Collections.sort(names);
		return names.toString();
	}
}
