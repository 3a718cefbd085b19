package com.seldator.space.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 写日志到 SD 卡：&lt;图片目录&gt;/applog/log_yyyyMMdd.txt，每天一个文件，逐行追加。
 */
public class WriteLog {

	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Appends one line "time [tag] msg" to today's log file and also sends it to logcat. Never
	 * throws: without a writable log directory the line only goes to logcat.
	 */
	public static void writeLogtoFile(Context context, String tag, String msg) {
		Date now = new Date();
		String line;
		String day;
		synchronized (WriteLog.class) {
			line = TIME.format(now) + " [" + tag + "] " + msg + "\n";
			day = DAY.format(now);
		}
		Log.i("WriteLog", "[" + tag + "] " + msg);
		try {
			File dir = context == null ? null : RandomFile.getSDCardAppLogDir(context);
			if (dir != null) {
				RandomFile.append(new File(dir, "log_" + day + ".txt").getPath(), line);
			}
		} catch (Exception e) {
			Log.w("WriteLog", "log file not written: " + e);
		}
	}
}
