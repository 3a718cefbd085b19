/*
 * Maps file names and File objects to MIME types through the platform extension table, returning a
 * fixed directory type or a wildcard when nothing matches. It can also open a file with an
 * ACTION_VIEW intent carrying that type.
 */
package com.seldator.space.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileTypeUtil {
	public static final String TAG = "FileTypeUtil";

	public static final String TYPE_DIR = "httpd/unix-directory";

	public static final String TYPE_UNKNOW = "*/*";

	/**
	 * 获取文件MimeType
	 */
	public static String getMIMEType(String fileName) {
		String type = TYPE_UNKNOW;
		String fName = fileName;
		/* 取得扩展名 */
		int index = fName.lastIndexOf(".");
		if (index < 0) {
			return type;
		}
		/* 依扩展名的类型决定MimeType */
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String end = fName.substring(index + 1, fName.length()).toLowerCase();
		// The platform table returns null for unknown extensions, which falls back to the wildcard
		// type.
		type = mimeTypeMap.getMimeTypeFromExtension(end);
		if (type == null) {
			type = TYPE_UNKNOW;
		}
		return type;
	}

	/**
	 * 获取文件MimeType
	 */
	public static String getMIMEType(File file) {
		String type = TYPE_UNKNOW;
		// Directories are checked before the extension, so a folder named "photos.jpg" still gets
		// the directory type.
		if (file.isDirectory()) {
			type = TYPE_DIR;
			return type;
		}
		String fName = file.getName();
		/* 取得扩展名 */
		int index = fName.lastIndexOf(".");
		if (index < 0) {
			return type;
		}
		/* 依扩展名的类型决定MimeType */
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String end = fName.substring(index + 1, fName.length()).toLowerCase();
		type = mimeTypeMap.getMimeTypeFromExtension(end);
		if (type == null) {
			type = TYPE_UNKNOW;
		}
		return type;
	}

	/**
	 * 是否是目录类型
	 * 
	 * @param contentType
	 *            ：文件ContentProvider返回的mimeType
	 */
	public static boolean isDirectory(String contentType) {
		// Matches the value getMIMEType(File) returns for directories.
		return TYPE_DIR.equals(contentType);
	}

	/**
	 * 打开文件
	 * 
	 * @param file
	 *            待打开文件
	 * @return 是否成功
	 * @throws ActivityNotFoundException
	 */
	public static boolean openFile(File file, Context mContext)
			throws ActivityNotFoundException {
		// Only a NullPointerException is turned into false; when no activity handles the type,
		// ActivityNotFoundException reaches the caller.
		boolean success = false;
		try {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type = getMIMEType(file);
			intent.setDataAndType(Uri.fromFile(file), type);
			mContext.startActivity(intent);
			success = true;
		} catch (NullPointerException e) {
			success = false;
		}
		return success;
	}

}
