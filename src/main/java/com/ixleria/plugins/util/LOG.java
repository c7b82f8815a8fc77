/*
 * Writes debug and info log lines tagged with the given class's simple name.
 */
package com.ixleria.plugins.util;

import android.util.Log;

public class LOG {

	public static void d(Class<?> cls, String msg){
		Log.d(cls.getSimpleName(), msg);
	}

	public static void i(Class<?> cls, String msg){
		Log.i(cls.getSimpleName(), msg);
	}
}
