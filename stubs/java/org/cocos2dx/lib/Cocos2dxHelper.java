/*
 * Stand-in for the Cocos2d-x engine's helper. There is no C++ game here: every message to C++ is
 * logged under TAG, so a run shows what reached C++, and C++ has no result to give.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
	public static final String TAG = "toCPP";

	public static void sendMsgToCPlusPlus(String action, String param, String json) {
		Log.d(TAG, action + "|" + param + "|" + json);
	}

	public static String getResultFromCPP(String action, String param, String json) {
		return "";
	}
}
