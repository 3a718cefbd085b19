/*
 * Performs one HTTP GET or form POST through an Apache HttpClient on whatever thread runs it,
 * stores the response code, headers, Set-Cookie values and body, and reports progress as Status
 * codes through the Listener. A caller constructs the task, optionally sets headers, form fields
 * and Basic credentials, then runs it; a started run normally sends START, one outcome (COMPLETE,
 * ERROR, CANCELED or DOWNLOAD) and then END. Getters read the stored results afterwards, and
 * getResponseContent turns a failure into a message body. cancel() may be called from another
 * thread and is checked at fixed points. A separate static helper uploads one file as multipart
 * form data over HttpURLConnection.
 */
package com.seldator.space.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.message.BufferedHeader;

@SuppressWarnings("deprecation")
public class NetworkTask implements Runnable {
	/**
	 * Called synchronously on the thread running run(), several times per run; the second argument
	 * is the new Status code, and DOWNLOAD and END are only passed here, never stored in the
	 * status field.
	 */
	public interface Listener {
		public void statusChanged(NetworkTask networkTask, int newstatus);
	}

	/**
	 * Values left in errorReason when status is ERROR; construction and reset() both start from
	 * OTHER.
	 */
	public class ErrorReason {
		public static final int OTHER = 0;
		public static final int NONE_NETWORK_FOUNT = 1;
		public static final int INVALID_HTTP_URL = 2;
		public static final int TIMEOUT = 7;
		public static final int NORESPONCE = 3;
		public static final int REDIRECT = 4;
		public static final int UNAUTHORIZED = 5;
		public static final int NO_PAGE = 6;

	}

	public class Status {
		public static final int CREATE = 1;
		public static final int START = 2;
		public static final int COMPLETE = 3;
		public static final int CANCELED = 4;
		public static final int ERROR = 5;
		public static final int DOWNLOAD = 6;
		public static final int END = 7;
	}

	private Context context;
	private String urlString = null;
	private ArrayList<BasicNameValuePair> headerList = null;
	private ArrayList<BasicNameValuePair> postList = null;
	private String authorization = null;

	/**
	 * Volatile so a cancel() from another thread is seen by run() and the body read loop, which
	 * check it before sending, after the response arrives and before each 1024-byte read; the flag
	 * does not interrupt an execute already in progress.
	 */
	public volatile boolean cancel = false;
	public boolean running = false;

	private int responseCode;
	private long contentLength;
	private long receivedLength;
	private String contentType = null;
	private String contentEncoding = null;

	private Header[] headers;
	private String cookies[];

	private byte[] responseContent = null;

	private int status = NetworkTask.Status.CREATE;

	private int errorReason = NetworkTask.ErrorReason.OTHER;
	private Listener listener;
	public String err = "";

	/**
	 * Replaced with a fresh client at the end of every run after its connection manager is shut
	 * down, so the same task can be run again.
	 */
	private HttpClient httpClient = new DefaultHttpClient();

	public NetworkTask(Context context, String urlString, Listener listener) {
		this.context = context;
		this.listener = listener;

		this.urlString = urlString;
	}

	public void setHeaderList(ArrayList<BasicNameValuePair> headerList) {
		this.headerList = headerList;
	}

	public void setPostList(ArrayList<BasicNameValuePair> postList) {
		this.postList = postList;
	}


	/**
	 * Stores username:password in Base64 with flag 2 (Base64.NO_WRAP, so no line breaks) for a
	 * Basic Authorization header; an empty or null username leaves any earlier value in place.
	 */
	public void setAuthorization(String username, String password) {
		if (!TextUtils.isEmpty(username))
			this.authorization = Base64.encodeToString((username + ":" + password).getBytes(),
					2);
	}

	/**
	 * Clears the per-run results and status so run() can be called again; headers, cookies, err
	 * and the request settings are kept.
	 */
	public void reset() {
		this.cancel = false;
		this.running = false;
		this.responseCode = 0;
		this.contentLength = 0;
		this.receivedLength = 0;
		this.contentType = null;
		this.contentEncoding = null;
		this.responseContent = null;
		this.status = NetworkTask.Status.CREATE;
		this.errorReason = NetworkTask.ErrorReason.OTHER;
	}

	@Override
	public void run() {
		running = true;
		// A task canceled before it starts reports only CANCELED, with neither START nor END.
		if (cancel) {
			status = NetworkTask.Status.CANCELED;
			listener.statusChanged(this, status);
			running = false;
			return;
		} else {
			status = NetworkTask.Status.START;
		}
		listener.statusChanged(this, status);

		// No network type means the request is not attempted; this path sends ERROR and END itself
		// because it returns before the try whose finally sends END.
		String sNet_type = NetworkUtil.getNetTypeName(context);
		if (sNet_type == null || "" == sNet_type) {
			status = NetworkTask.Status.ERROR;
			errorReason = NetworkTask.ErrorReason.NONE_NETWORK_FOUNT;
			listener.statusChanged(this, status);
			listener.statusChanged(this, NetworkTask.Status.END);
			running = false;
			return;
		}

		HttpResponse response = null;

		// buildurl may append a common query tail; the stored urlString is left unchanged.
		String wml2 = buildurl(urlString);

		try {
			// Any non-null form list, even an empty one, makes the request a POST; otherwise it is
			// a GET.
			if (postList != null) {
				HttpPost httpPost = new HttpPost(wml2);

				if (headerList != null) {
					for (BasicNameValuePair temp : headerList) {
						httpPost.addHeader(temp.getName(), temp.getValue());
					}
				}

				// setHeader replaces any Authorization header that came from headerList.
				if (authorization != null) {
					httpPost.setHeader("Authorization", "Basic " + authorization);
				}

				// 设置请求参数
				try {
					UrlEncodedFormEntity encode = new UrlEncodedFormEntity(postList, "UTF-8");
					httpPost.setHeader("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					httpPost.setEntity(encode);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					status = NetworkTask.Status.ERROR;
					errorReason = NetworkTask.ErrorReason.OTHER;
					listener.statusChanged(this, status);
					return;
				}

				response = httpClient.execute(httpPost);
			} else {
				HttpGet httpGet = new HttpGet(wml2);
				if (headerList != null) {
					for (NameValuePair temp : headerList) {
						httpGet.addHeader(temp.getName(), temp.getValue());
					}
				}

				if (authorization != null) {
					httpGet.setHeader("Authorization", "Basic " + authorization);
				}

				response = httpClient.execute(httpGet);
			}

			// Checked only after execute returns, so cancellation cannot cut short a request that
			// is still waiting on the server.
			if (cancel) {
				status = NetworkTask.Status.CANCELED;
				listener.statusChanged(this, status);
				return;
			} else if (response == null) {
				status = NetworkTask.Status.ERROR;
				errorReason = NetworkTask.ErrorReason.NORESPONCE;
				listener.statusChanged(this, status);
				return;
			}

			responseCode = response.getStatusLine().getStatusCode();
			// Only the listed 2xx codes read the body; 401, the three redirect codes, 404 and
			// everything else, 403 included, end as ERROR with the matching reason, so for example
			// 302 gives REDIRECT.
			switch (responseCode) {
			case HttpStatus.SC_OK:
			case HttpStatus.SC_ACCEPTED:
			case HttpStatus.SC_CREATED:
			case HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION:
			case HttpStatus.SC_NO_CONTENT:
			case HttpStatus.SC_RESET_CONTENT:
			case HttpStatus.SC_PARTIAL_CONTENT:
				processHttpOk(response);
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				status = NetworkTask.Status.ERROR;
				errorReason = NetworkTask.ErrorReason.UNAUTHORIZED;
				listener.statusChanged(this, status);
				break;
			case HttpStatus.SC_MOVED_PERMANENTLY:
			case HttpStatus.SC_MOVED_TEMPORARILY:
			case HttpStatus.SC_SEE_OTHER:
				status = NetworkTask.Status.ERROR;
				errorReason = NetworkTask.ErrorReason.REDIRECT;
				listener.statusChanged(this, status);
				break;
			case HttpStatus.SC_NOT_FOUND:
				status = NetworkTask.Status.ERROR;
				errorReason = NetworkTask.ErrorReason.NO_PAGE;
				listener.statusChanged(this, status);
				break;
			case HttpStatus.SC_FORBIDDEN:
			default:
				status = NetworkTask.Status.ERROR;
				errorReason = NetworkTask.ErrorReason.OTHER;
				listener.statusChanged(this, status);
				break;
			}
		} catch (ConnectTimeoutException e) {
			// Caught before the broader handlers to get the TIMEOUT reason; err stays empty here,
			// so getResponseContent picks its message from errorReason.
			e.printStackTrace();
			status = NetworkTask.Status.ERROR;
			errorReason = NetworkTask.ErrorReason.TIMEOUT;
			listener.statusChanged(this, status);
		} catch (ClientProtocolException e) {
			err = "" + e.getMessage();
			e.printStackTrace();
			status = NetworkTask.Status.ERROR;
			errorReason = NetworkTask.ErrorReason.OTHER;
			listener.statusChanged(this, status);
		} catch (Exception e) {
			err = "" + e.getMessage();
			e.printStackTrace();
			status = NetworkTask.Status.ERROR;
			errorReason = NetworkTask.ErrorReason.OTHER;
			listener.statusChanged(this, status);
		} finally {
			// Runs after every path inside the try, including the early returns, so END is the
			// last status sent once a request was attempted.
			httpClient.getConnectionManager().shutdown();
			httpClient = new DefaultHttpClient();
			listener.statusChanged(this, NetworkTask.Status.END);
			running = false;
		}
	}

	/**
	 * Called only for the accepted 2xx codes; headers and cookies are recorded first, so they are
	 * available even when the body is skipped or the read fails.
	 */
	private void processHttpOk(HttpResponse response) throws IOException {

		HttpEntity entity = response.getEntity();

		headers = response.getAllHeaders();

		// getCookies reads the headers field just set rather than the response it is given, so
		// this order matters.
		getCookies(response);

		// A response without an entity, such as 204, completes with an empty array rather than
		// null.
		if (entity == null) {
			responseContent = new byte[0];
			status = NetworkTask.Status.COMPLETE;
			listener.statusChanged(this, status);
			return;
		}

		// Per HttpEntity this is negative when the length is unknown, as with chunked responses.
		contentLength = entity.getContentLength();

		if (entity.getContentType() != null) {
			contentType = entity.getContentType().getValue();

			// JSON is read as text; other application types are handed over as downloads
			if (contentType.indexOf("json") > -1) {

			} else if (contentType.startsWith("application")) {
				// Only DOWNLOAD is sent here; the body is not read and the status field is not
				// updated.
				listener.statusChanged(this, NetworkTask.Status.DOWNLOAD);
				return;
			}
		}

		if (entity.getContentEncoding() != null)
			contentEncoding = entity.getContentEncoding().getValue();

		byte[] tmp = new byte[1024];
		InputStream instream = entity.getContent();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int read = 0;

		try {
			do {

				// A cancel here leaves responseContent null; the finally below still closes both
				// streams.
				if (cancel) {
					status = NetworkTask.Status.CANCELED;
					listener.statusChanged(this, status);
					return;
				}

				// read returns -1 at end of stream, which ends the loop, while a 0-byte read just
				// loops again; a 3000-byte body takes at least three reads of up to 1024 bytes,
				// and receivedLength ends at 3000.
				read = instream.read(tmp);
				if (read > 0) {
					receivedLength += read;
					bos.write(tmp, 0, read);
				}

			} while (read >= 0);

		} catch (Exception e) {
			e.printStackTrace();
			status = NetworkTask.Status.ERROR;
			errorReason = NetworkTask.ErrorReason.OTHER;
			err = "" + e.getMessage();
			listener.statusChanged(this, status);
			return;
		} finally {
			try {
				instream.close();
			} catch (Exception e) {

			}
			try {
				bos.close();
			} catch (Exception e) {
			}
		}

		// Reached only after end of stream; ByteArrayOutputStream.close has no effect, so its
		// bytes are still available.
		responseContent = bos.toByteArray();

		status = NetworkTask.Status.COMPLETE;
		listener.statusChanged(this, status);
	}

	/**
	 * Collects every Set-Cookie header value, in header order, into the cookies array; the name
	 * match is case-sensitive, each header is cast to BufferedHeader, and with no headers the
	 * result is an empty array rather than null.
	 */
	public void getCookies(HttpResponse response) {
		Vector<String> output = new Vector<String>();

		int i = 0;
		while (headers != null && i < headers.length) {
			BufferedHeader h = (BufferedHeader) headers[i];
			if ("Set-Cookie".equals(h.getName())) {
				output.add(h.getValue());
			}
			i++;
		}
		cookies = new String[output.size()];
		output.copyInto(cookies);
	}

	public void cancel() {
		cancel = true;
	}

	public Header[] getHeaders() {
		return headers;
	}

	public String[] getCookies() {
		return cookies;
	}

	/**
	 * On COMPLETE returns the body; otherwise overwrites responseContent with a UTF-8 message
	 * taken from err if set, then the cancel text, then a text chosen by errorReason, and returns
	 * that. REDIRECT and unknown reasons keep the default text, because their case breaks before
	 * OTHER.
	 */
	public byte[] getResponseContent() {
		if (status == NetworkTask.Status.COMPLETE) {
			return responseContent;
		} else {
			String err = "未知错误";

			if (!"".equals(this.err)) {
				err = this.err;
			} else if (status == NetworkTask.Status.CANCELED) {
				err = "请求已取消";
			} else {
				switch (errorReason) {
				case NetworkTask.ErrorReason.TIMEOUT:
					err = "连接已超时";
					break;
				case NetworkTask.ErrorReason.UNAUTHORIZED:
					err = "需要认证";
					break;
				case NetworkTask.ErrorReason.NO_PAGE:
					err = "页面找不不到";
					break;
				case NetworkTask.ErrorReason.REDIRECT:
				default:
					break;
				case NetworkTask.ErrorReason.OTHER:
					err = "其它错误";
					break;
				}
			}

			// If encoding fails, the previous responseContent is returned unchanged.
			try {
				responseContent = err.getBytes("UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseContent;
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public long getContentLength() {
		return contentLength;
	}

	public long getReceivedLength() {
		return receivedLength;
	}

	public String getContentType() {
		return contentType;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	public int getStatus() {
		return status;
	}

	public int getErrorReason() {
		return errorReason;
	}

	public String getUrlString() {
		return urlString;
	}

	protected void setStatus(int status) {
		this.status = status;
	}

	public Context getContext() {
		return context;
	}

	protected void setResponseContent(byte[] responseContent) {
		this.responseContent = responseContent;
	}

	// appends the common query tail to whitelisted urls
	private String buildurl(String url) {

		if (Env.isWhiteList(urlString)) {
			String tmp = Env.getUrlTail(context);
			if (url.indexOf("?") < 0) {
				url += "?";
			}
			if (url.indexOf('=') > 0) {
				url += "&";
			}
			url += tmp;
		}

		return url;
	}

	/**
	 * Sends the file as the only part, named "file", of a multipart/form-data POST and returns the
	 * response body with each line ending in a newline; if anything throws, the exception message
	 * is appended to whatever was read and returned instead.
	 */
	public static final String uploadFile(String urlStr, File file) {
		StringBuffer result = new StringBuffer();
		String BOUNDARY = "---------------------------7da2137580612";
		HttpURLConnection urlConn = null;
		OutputStream out = null;
		InputStream is = null;
		try {
			URL url = new URL(urlStr);
			String disposition = "Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\n";
			String type = "Content-Type: application/octet-stream\r\n\r\n";
			// The part and closing delimiter lines are written as literal strings, so they must be
			// kept in step with BOUNDARY if it changes.
			byte[] topData = ("-----------------------------7da2137580612\r\n"
					+ disposition + type).getBytes("UTF-8");
			byte[] bottomData = "\r\n-----------------------------7da2137580612--\r\n"
					.getBytes("UTF-8");
			urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setRequestMethod("POST");
			urlConn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			// Declared as prefix bytes plus file size plus closing bytes, so the file must keep
			// its size while it is streamed for the length to match the body.
			urlConn.setRequestProperty("Content-Length",
					String.valueOf(topData.length + file.length()
							+ bottomData.length));
			urlConn.setDoOutput(true);
			out = urlConn.getOutputStream();
			is = new FileInputStream(file);
			out.write(topData);
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.write(bottomData);
			is.close();
			out.flush();
			out.close();
			is = urlConn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			while (true) {
				String temp = br.readLine();
				if (temp == null) {
					break;
				}
				result.append(temp).append("\n");
			}
			is.close();
		} catch (Exception e) {
			result.append(e.getMessage());
		} finally {
			// Runs even after the explicit closes above, so it also reaches the streams left open
			// when an exception interrupts the upload.
			RandomFile.closeQuietly(is);
			RandomFile.closeQuietly(out);
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return result.toString();
	}

}
