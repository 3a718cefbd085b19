/*
 * Simulates a network request by reading a canned JSON response from an app asset on a background
 * thread, optionally sleeping for a given delay, then reporting the outcome to an IAsyncTask
 * callback on the UI thread. The constructor optionally builds a progress dialog; onPreExecute
 * shows it and onPostExecute dismisses it. doInBackground fills json, success and err, and
 * onPostExecute reads them together with the cancel flag that the dialog's cancel listener sets.
 * The three callback outcomes are cancel, success or error.
 */
package com.seldator.space.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.seldator.space.view.MProgress;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Run with a single JSONObject whose "name" is the asset path and whose optional "delay" is a
 * pause in milliseconds.
 */
public class FakeAsyncTask extends AsyncTask<JSONObject, String, Void> {

	private IAsyncTask task;
	private JSONObject json = null;
	private Context activity;
	private boolean success = false;
	private boolean cancel = false;
	private boolean showProgress = true;
	private MProgress bp;
	private NetworkTask network;
	/**
	 * Holds the raw asset text until parsing, and the exception message if anything fails.
	 */
	private String err = "";
	private boolean cancelable = true;

	public FakeAsyncTask(Context activity, IAsyncTask task) {
		this(activity, task, true);
	}

	public FakeAsyncTask(Context activity, IAsyncTask task,
			boolean showProgress) {
		this(activity, task, showProgress, true);
	}

	public FakeAsyncTask(Context activity, IAsyncTask task,
			boolean showProgress, boolean cancelable) {
		this.activity = activity;
		this.task = task;
		this.showProgress = showProgress;
		if (showProgress) {
			bp = new MProgress(activity);
			bp.setCanceledOnTouchOutside(false);
			if (cancelable) {
				bp.setCancelable(true);
				// Cancelling only sets the flag, so onPostExecute reports a cancel even when the
				// asset was read successfully.
				bp.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel = true;
						if (network != null) {
							network.cancel();
						}
					}
				});
			} else {
				bp.setCancelable(false);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			bp.show();
		}
	}

	@Override
	protected Void doInBackground(JSONObject... params) {
		// With no params, err stays empty and parsing it throws, so the result is an error
		// carrying that exception's message.
		long delay = 0;
		try {
			// Reads a canned JSON response from the named asset file
			if (params != null && params.length > 0) {
				JSONObject jo = params[0];
				String name = jo.optString("name", null);
				delay = jo.optLong("delay", 0);
				
				InputStream in = activity.getAssets().open(name);
				byte[] bs = new byte[in.available()];
				in.read(bs);
				in.close();
				err = new String(bs, "UTF-8");
			}
			
			json = new JSONObject(err);
			// Success needs an integer "code" of 0; a response without "code" reads as -1 and goes
			// to onError.
			success = json != null && json.optInt("code", -1) == 0;
			
			if (delay > 0) {
				Thread.sleep(delay);
			}
		} catch (Exception e) {
			// json keeps whatever was parsed before the failure, possibly null, and is passed to
			// onError as is.
			err = "" + e.getLocalizedMessage();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (showProgress && bp != null && bp.isShowing()) {
			bp.dismiss();
		}

		if (task != null) {
			// Cancel is checked first, so it wins over a successful response.
			if (cancel) {
				task.onError(true, null, json);
			} else if (success) {
				task.onSuccess(json);
			} else {
				task.onError(false, err, json);
			}
		}
	}
}
