package com.seldator.space.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络工具：网络类型、表单上传
 */
@SuppressWarnings("deprecation")
public class NetworkUtil {

	private static final String BOUNDARY = "----SeldatorFormBoundary7da2137580612";

	/**
	 * Name of the connected network type ("WIFI", "MOBILE", ...). Offline it returns the literal
	 * "" (NetworkTask compares with ==).
	 */
	public static String getNetTypeName(Context context) {
		if (context == null) {
			return "";
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return "";
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		// A connected network without a type name (as a test host may report it) is named by its
		// type number, so it still counts as a network.
		String name = info.getTypeName();
		return name == null || name.length() == 0 ? String.valueOf(info.getType()) : name;
	}

	/**
	 * 表单上传（multipart/form-data POST）：params are sent as text fields, then every file as a
	 * file field. Returns the response body as text, whatever the HTTP status (UpYun answers
	 * errors with a JSON body too).
	 * 
	 * @throws IOException when the request cannot be made or a file cannot be read
	 */
	public static String upLoadByHttpClient4(String url, HashMap<String, String> params,
			FormFile[] files) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				write(body, "--" + BOUNDARY + "\r\n");
				write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
				write(body, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
				write(body, (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
			}
		}
		if (files != null) {
			for (FormFile formFile : files) {
				if (formFile == null) {
					continue;
				}
				write(body, "--" + BOUNDARY + "\r\n");
				write(body, "Content-Disposition: form-data; name=\"" + formFile.getParameterName()
						+ "\"; filename=\"" + formFile.getFilename() + "\"\r\n");
				write(body, "Content-Type: " + formFile.getContentType() + "\r\n\r\n");
				InputStream in = new FileInputStream(formFile.getFile());
				try {
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) != -1) {
						body.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
				write(body, "\r\n");
			}
		}
		write(body, "--" + BOUNDARY + "--\r\n");

		ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);

		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
		try {
			HttpResponse response = client.execute(post);
			HttpEntity result = response.getEntity();
			return result == null ? "" : EntityUtils.toString(result, "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
