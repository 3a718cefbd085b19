/*
 * Loads the URL from the "URL" extra into a WebView, adding a fixed Referer header to the first
 * load and to every in-page link that Utils.ParseWebUrlToJump does not take over. The title bar
 * shows the "text" extra when one is given, or else the page's own title, and a progress bar
 * tracks loading. The issue button turns the current page into a Posts link: after a background
 * HEAD check it either returns the link to a calling activity or opens the posts screen.
 * webDownload queues files with DownloadManager and keeps the download id in default shared
 * preferences for status queries.
 */
package com.seldator.space.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Posts;
import com.seldator.space.utils.PostsManager;
import com.seldator.space.utils.StartActivityUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.MProgress;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * web页面加载
 */
public class WebLoadUrlActiviy extends GActivity implements View.OnClickListener, View.OnTouchListener {
	private Context mContext;
	@InjectView(R.id.title)
	private TextView mTitle;
	private WebView mWebView;
	private ProgressBar progressBar;
	private DownloadManager downloadManager;
	/**
	 * Shared-preferences key for the single tracked download id.
	 */
	private static final String DL_ID = "downloadId";
	private SharedPreferences prefs;
	private String url;
	/**
	 * Optional extra, true by default; when false the issue button is made invisible but keeps its
	 * space.
	 */
	@InjectExtra(optional = true, value = "isshow")
	private boolean isshow = true;
	/**
	 * Title reported by the page; used only when no tranTitle was passed.
	 */
	private String headTitle = "";
	private String tranTitle = "";
	MProgress bp ;

	/**
	 * True between onPageFinished and the next onPageStarted; addPostsLink refuses to share while
	 * a page is still loading.
	 */
	private boolean isLoadFinish = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_web_url_layout);
		mContext = this;
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		findViews();

		Intent in = getIntent();
		url = in.getStringExtra("URL");
		tranTitle = in.getStringExtra("text");
		// A title from the intent wins, and checkWebviewTitleText then leaves it alone.
		if (!TextUtils.isEmpty(tranTitle)) {
			mTitle.setText(tranTitle);
		}

		// Without a URL the WebView is never configured or loaded; only an error toast is shown.
		if (in == null || url == null) {
			showTost(R.string.laoderror);
		} else {
			initWebView();
		}

		if (isshow) {
			findViewById(R.id.btn_issue).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_issue).setVisibility(View.INVISIBLE);
		}

	}

	private void findViews() {
		mTitle = (TextView) findViewById(R.id.title);
		mWebView = (WebView) this.findViewById(R.id.dictnewsdetail_wb);
		progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		// onTouch returns false, so touches are never consumed here and still reach the WebView.
		mWebView.setOnTouchListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {

		mWebView.getSettings().setJavaScriptEnabled(true);
		// Pages that declare no charset are decoded as GBK.
		mWebView.getSettings().setDefaultTextEncodingName("GBK");
		// Together with clearCache(true) below, this makes each page load come from the network.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.clearCache(true);
		mWebView.setWebViewClient(new NewsWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				headTitle = title;
				checkWebviewTitleText();
			};

			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides; any lower value makes it visible again, so each new load
				// shows it afresh.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {

				// Downloads started by the page go to an external handler, not to webDownload.
				StartActivityUtils.startExternalDowmLoad(WebLoadUrlActiviy.this, url);
			}
		});

		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Referer", "http://share.example");
		// 在发起请求时添加http头
		mWebView.loadUrl(url, extraHeaders);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			clearWebView();
			finish();
			break;
		case R.id.btn_issue:
			addPostsLink();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		clearWebView();
		super.onBackPressed();
	}

	private void clearWebView() {
		mWebView.onPause();
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * 加载链接
	 */
	private class NewsWebViewClient extends WebViewClient {
		/**
		 * Returns true on every path, so the WebView never navigates by itself; when
		 * ParseWebUrlToJump returns false, the URL is loaded here by hand so it carries the same
		 * Referer header.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean flag = Utils.ParseWebUrlToJump(mContext, url, "", true, false);
			if (!flag) {
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", "http://share.example");
				// 在发起请求时添加http头
				view.loadUrl(url, extraHeaders);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			isLoadFinish = true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			isLoadFinish = false;
		}

		/**
		 * Any load error shows a toast, and the WebView is left as it is.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			showTost(R.string.httploaderor);
		}
	}

	// 下载外联地址
	public void webDownload(String url) {
		if (!TextUtils.isEmpty(url)) {
			// Only one download is tracked: once an id has been saved, later calls report that
			// download's status instead of queueing another.
			if (!prefs.contains(DL_ID)) {
				Uri resource = Uri.parse(url.trim());

				DownloadManager.Request request = new DownloadManager.Request(resource);

				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
				request.setAllowedOverRoaming(false);

				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
				request.setMimeType(mimeString);

				// 在通知栏中显示，下载完成后仍保留
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setVisibleInDownloadsUi(true);

				// sdcard的目录下的download文件夹，必须设置
				String filename = getFileName(url);
				request.setDestinationInExternalPublicDir("/download/", filename);
				request.setTitle("示例工坊app");

				// 将下载请求加入下载队列
				long id = downloadManager.enqueue(request);
				// 保存下载id
				prefs.edit().putLong(DL_ID, id).commit();

			} else {
				queryDownloadStatus();
			}
			// 注册广播接收者，监听下载状态
			registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}

	/**
	 * Returns everything after the last '/', e.g. "a/b/app.apk" gives "app.apk"; a trailing slash
	 * gives "", and a string with no slash gives null.
	 */
	public String getFileName(String pathandname) {

		int start = pathandname.lastIndexOf("/");
		int end = pathandname.length();

		if (start != -1 && end != -1) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}

	}

	/**
	 * Runs on any download-complete broadcast, but it queries the saved id, not the id carried in
	 * the intent.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.v("intent", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) + "");
			queryDownloadStatus();
		}
	};

	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		// 0 is the default when no id has been saved yet.
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
			switch (status) {
			// Paused and pending fall through into the running case, so all three show the same
			// in-progress toast.
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				// 正在下载
				Log.v("down", "STATUS_RUNNING");
				showTost("程序正在下载中，请查看顶部消息通知");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// 完成
				Log.v("down", "下载完成");
				break;
			case DownloadManager.STATUS_FAILED:
				// 清除已下载的内容
				Log.v("down", "STATUS_FAILED");
				// A failed download is removed from DownloadManager, while its id stays saved in
				// preferences.
				downloadManager.remove(prefs.getLong(DL_ID, 0));
				break;
			}
		}
	}

	/**
	 * 设置标题
	 */
	public void checkWebviewTitleText() {
		if (mTitle != null) {
			if (TextUtils.isEmpty(tranTitle)) {
				if (!TextUtils.isEmpty(headTitle)) {
					mTitle.setText(headTitle);
					mTitle.forceLayout();
				}
			}
		}
	}

	/**
	 * 添加帖子链接
	 */
	public void addPostsLink() {
		// The WebView is paused before the link is read, and nothing in this method resumes it.
		clearWebView();
		WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
		WebHistoryItem item = mWebBackForwardList.getCurrentItem();
		final String link = item == null ? null : item.getUrl();
		final String title = item == null ? null : item.getTitle();

		// An empty history or a blank page cannot be shared.
		if (TextUtils.isEmpty(link) || "about:blank".equals(link)) {
			showTost(R.string.link_error);
			return;
		}

		// Both a non-empty title bar and a finished load are required.
		if (TextUtils.isEmpty(mTitle.getText().toString()) || !isLoadFinish) {
			showTost(R.string.link_text_error);
			return;
		}

		if (bp != null && bp.isShowing()) {
			bp.dismiss();
		}
		
		// A non-cancellable dialog blocks further taps until the background check dismisses it.
		bp = new MProgress(this);
		bp.setCanceledOnTouchOutside(false);
		bp.setCancelable(false);
		bp.show();

		// The network check runs off the UI thread; every UI change goes back through
		// runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				boolean flag = false;
				try {
					try {
						HttpHead head = new HttpHead(link);
						HttpClient client = new DefaultHttpClient();
						HttpResponse resp;
						// The client is shut down right after the HEAD request, whether or not
						// execute threw.
						try {
							resp = client.execute(head);
						} finally {
							client.getConnectionManager().shutdown();
						}
						// Only status 200 counts as reachable; any other code, or an exception,
						// leaves flag false.
						if (resp.getStatusLine().getStatusCode() == 200) {
							System.out.println("URL可用！");
							flag = true;
							runOnUiThread(new Runnable() {
								public void run() {
									Posts item = new Posts();
									// A missing or non-numeric _id or channelid only prints a
									// stack trace and leaves that field unset; the link is still
									// used.
									try {
										item.setId(Integer.parseInt(PostsManager.getMyUriParameter(link, "_id")));
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										item.setChannelid(Integer.parseInt(PostsManager.getMyUriParameter(link,
												"channelid")));
									} catch (Exception e) {
										e.printStackTrace();
									}
									item.setTitle(title);
									item.setLink(link);
									item.setType(4);
									item.setStype(PostsManager.getMyUriParameter(link, "_type"));
									item.setIcon("");
									// Opened for a link (Utils.openUrlForPosts): the link goes back to
									// the editor that asked for it.
									if (getCallingActivity() != null) {
										setResult(RESULT_OK, new Intent().putExtra("title", title).putExtra("purl", link)
												.putExtra("id", item.getId()).putExtra("type", item.getStype()).putExtra("icon", ""));
									} else {
										PostsManager.startPostsActivity(mContext, item);
									}
									// Closes this screen on both paths, after setting the result
									// or after opening the posts screen.
									finish();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {
					// Runs even when the request throws, so the dialog is dismissed on every path.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bp.dismiss();
						}
					});
				}
				// flag is set on the worker thread before the success runnable is queued, so a 200
				// reply never also shows the error toast.
				if (!flag) {
					runOnUiThread(new Runnable() {
						public void run() {
							showTost(R.string.link_error);
						}
					});
				}
			}
		}).start();

	}

}
