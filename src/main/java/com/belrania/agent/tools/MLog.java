package com.belrania.agent.tools;

import android.util.Log;

/** The SDK's log: writes only while YqwSdk.setDebug(true) is on. */
public class MLog {
	public static boolean debug;

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}
}
