package com.seldator.space.utils;

import java.io.File;

/**
 * 上传的文件：表单中的一个文件字段
 */
public class FormFile {

	/** File name sent in the part's Content-Disposition, e.g. "nash.jpg". */
	private String filename;
	private File file;
	/** Form field name, e.g. "file". */
	private String parameterName;
	/** Taken from the file name's extension; octet-stream when it is not a known image type. */
	private String contentType = "application/octet-stream";

	public FormFile(String filename, File file, String parameterName) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		String lower = filename == null ? "" : filename.toLowerCase();
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			contentType = "image/jpeg";
		} else if (lower.endsWith(".png")) {
			contentType = "image/png";
		} else if (lower.endsWith(".gif")) {
			contentType = "image/gif";
		}
	}

	public String getFilename() {
		return filename;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
