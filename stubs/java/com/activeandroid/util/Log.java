// Stand-in for ActiveAndroid (not served as a jar): only the members this app uses.
package com.activeandroid.util;

public final class Log {
	private Log() {
	}

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}
}
