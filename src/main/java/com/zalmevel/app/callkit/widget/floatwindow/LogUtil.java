/*
 * Sends error and debug messages to AppLog under one fixed tag for the floating-window package.
 */
package com.zalmevel.app.callkit.widget.floatwindow;

import com.zalmevel.app.util.log.AppLog;

class LogUtil
{
	private static final String TAG = "FloatWindow";
	
	static void e(String message) {
		AppLog.e(TAG,message);
	}
	static void d(String message) {
		AppLog.d(TAG,message);
	}
}
