/*
 * Static wrappers that pass a tag and message, with an optional throwable for errors, straight to
 * Android's Log at error, info or debug level.
 */
package ru.lanriza.simplebgc.utils;

import android.util.Log;

/**
 * The library's logging, over {@link Log}.
 */
public class LogUtils {

	public static void LOGE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LOGE(String tag, String msg, Throwable cause) {
		Log.e(tag, msg, cause);
	}

	public static void LOGI(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void LOGD(String tag, String msg) {
		Log.d(tag, msg);
	}

}
