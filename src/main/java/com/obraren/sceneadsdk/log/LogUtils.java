/*
 * Every method replaces a null tag with the default, sends the message to LogCollector even
 * outside debug mode, and writes to Logcat only in debug mode. In debug mode, warnings are also
 * appended to a log file.
 */
package com.obraren.sceneadsdk.log;

import android.text.TextUtils;
import android.util.Log;

import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.global.IConstants;

import unnamed.LogCollector;
import unnamed.FileTextUtils;

/**
 * 日志工具类
 */
public class LogUtils {
	
	private static final String DEFAULT_LOG_TAG = "xmscenesdk";
	/**
	 * Read once when the class loads, so later changes to debug mode have no effect here.
	 */
	private static final boolean DEBUG = SceneAdSdk.isDebug();

	public static void loge(String TAG, Exception e) {
		TAG = TAG == null ? DEFAULT_LOG_TAG : TAG;

		if (DEBUG) {
			String msg = e.getMessage();
			// A throwable without a message prints its stack trace instead of logging a null
			// message.
			if (msg == null) {
				e.printStackTrace();
			} else {
				Log.e(TAG, msg);
			}
		}

		// Only non-empty messages are collected, so a message-less throwable reaches the collector
		// not at all.
		if (e != null && !TextUtils.isEmpty(e.getMessage())) {
			LogCollector.getInstance().collect(TAG, e.getMessage());
		}
	}

	public static void loge(String TAG, Error e) {
		TAG = TAG == null ? DEFAULT_LOG_TAG : TAG;

		if (DEBUG) {
			String msg = e.getMessage();
			if (msg == null) {
				e.printStackTrace();
			} else {
				Log.e(TAG, msg);
			}
		}
		
		if (e != null && !TextUtils.isEmpty(e.getMessage())) {
			LogCollector.getInstance().collect(TAG, e.getMessage());
		}

	}
	
	public static void loge(String TAG, String msg) {
		TAG = TAG == null ? DEFAULT_LOG_TAG : TAG;

		// A null message is dropped entirely, neither collected nor logged.
		if (msg == null) return;

		LogCollector.getInstance().collect(TAG, msg);

		if (DEBUG) {
			Log.e(TAG, msg);
		}
	}

	public static void logi(String TAG, String msg) {
		TAG = TAG == null ? DEFAULT_LOG_TAG : TAG;

		if (msg == null) return;

		LogCollector.getInstance().collect(TAG, msg);

		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	public static void logd(String TAG, String msg) {
		TAG = TAG == null ? DEFAULT_LOG_TAG : TAG;

		if (msg == null) return;

		LogCollector.getInstance().collect(TAG, msg);

		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void logw(String TAG, String msg) {
		TAG = TAG == null ? DEFAULT_LOG_TAG : TAG;

		if (msg == null) return;

		LogCollector.getInstance().collect(TAG, msg);

		if (DEBUG) {
			Log.w(TAG, msg);
			// Each entry joins tag and message with five dashes and ends with CRLF.
			FileTextUtils.appendText(IConstants.Paths.LOG_FILE, TAG + "-----" + msg + "\r\n");
		}
	}
	
	public static void logv(String TAG, String msg) {
		TAG = TAG == null ? DEFAULT_LOG_TAG : TAG;

		if (msg == null) return;

		LogCollector.getInstance().collect(TAG, msg);
		
		if (DEBUG) {
			Log.v(TAG, msg);
		}
	}
}
