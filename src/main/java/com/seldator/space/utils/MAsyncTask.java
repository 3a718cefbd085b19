package com.seldator.space.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.seldator.space.R;
import com.seldator.space.view.MProgress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Runs one server request with a NetworkTask on a background thread and reports through
 * IAsyncTask on the main thread, the way its twin FakeAsyncTask does for canned responses.
 * onSuccess gets the whole JSON envelope of any parsable answer ({code, message, data}); the
 * caller decides on the code. Transport failures and unparsable answers give onError(false, text,
 * json); a cancelled progress dialog gives onError(true, null, json).
 */
public class MAsyncTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	private boolean showProgress = true;
	/** POST sends the params as a form; GET puts them in the query. */
	private boolean post = true;
	private IAsyncTask task;
	private NetworkTask network;
	private MProgress bp;
	private JSONObject json = null;
	private boolean success = false;
	private volatile boolean cancel = false;
	private String err = "";

	public MAsyncTask(Context context) {
		this(context, true);
	}

	public MAsyncTask(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	/** true: POST form (the default); false: GET with a query string. */
	public MAsyncTask setPost(boolean post) {
		this.post = post;
		return this;
	}

	/**
	 * Starts the request: params (may be null) go into the form or the query. Call it once, on the
	 * main thread.
	 */
	public void run(IAsyncTask task, String url, Hashtable<String, String> params) {
		this.task = task;
		String address = url;
		ArrayList<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				form.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		if (!post) {
			address = buildQuery(url, form);
		}
		network = new NetworkTask(context, address, new NetworkTask.Listener() {
			@Override
			public void statusChanged(NetworkTask networkTask, int newstatus) {
				if (newstatus == NetworkTask.Status.CANCELED) {
					cancel = true;
				}
			}
		});
		if (post) {
			network.setPostList(form);
		}
		if (showProgress) {
			showProgress();
		}
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showProgress() {
		// A progress dialog needs a live activity window.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		bp = new MProgress(context);
		bp.setCanceledOnTouchOutside(false);
		bp.setCancelable(true);
		bp.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel = true;
				if (network != null) {
					network.cancel();
				}
			}
		});
	}

	private static String buildQuery(String url, ArrayList<BasicNameValuePair> form) {
		if (form.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		sb.append(url.indexOf('?') < 0 ? '?' : '&');
		try {
			for (int i = 0; i < form.size(); i++) {
				BasicNameValuePair pair = form.get(i);
				if (i > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	@Override
	protected Void doInBackground(Void... params) {
		network.run();
		if (cancel) {
			return null;
		}
		String text = null;
		try {
			byte[] content = network.getResponseContent();
			text = content == null ? "" : new String(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			text = "";
		}
		if (network.getStatus() == NetworkTask.Status.COMPLETE) {
			try {
				json = new JSONObject(text);
				success = true;
			} catch (Exception e) {
				Log.w("MAsyncTask", network.getUrlString() + " answered no JSON: " + text);
				err = context.getString(R.string.laoderror);
			}
		} else {
			err = text;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (bp != null) {
			try {
				if (bp.isShowing()) {
					bp.dismiss();
				}
			} catch (Exception e) {
				// the window may already be gone with its activity
			}
		}
		if (task == null) {
			return;
		}
		if (cancel) {
			task.onError(true, null, json);
		} else if (success) {
			task.onSuccess(json);
		} else {
			task.onError(false, err, json);
		}
	}
}
