package com.seldator.space.fragment;

import android.content.Context;

import com.seldator.space.view.NormalDialog;

import roboguice.fragment.RoboFragment;

/**
 * Base of the main screen's pages (support fragments; RoboGuice injects their members).
 * loadData() is the hook the main screen calls when a page is selected.
 */
public class BaseFragment extends RoboFragment {

	/** Loads the page's data; pages override it and call super. */
	public void loadData() {
	}

	/** The hosting activity (this support library's Fragment has no getContext()). */
	public Context getContext() {
		return getActivity();
	}

	/** Message dialog (NormalDialog); may be called from any thread. */
	protected void showDlg(int resId) {
		if (getActivity() == null) {
			return;
		}
		final String msg = getString(resId);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && !getActivity().isFinishing()) {
					new NormalDialog(getActivity()).setMessage(msg).show();
				}
			}
		});
	}
}
