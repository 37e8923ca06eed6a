package com.pelveno.rp;

import android.util.Log;

import com.jalralix.rp.BuildConfig;

/**
 * Debug log: writes through android.util.Log only in a debug build.
 */
public class Debug {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
