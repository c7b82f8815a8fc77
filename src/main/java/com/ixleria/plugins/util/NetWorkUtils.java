/*
 * Reduces the active network reported by ConnectivityManager to a code; theNetIsOK holds for any
 * connected network.
 */
package com.ixleria.plugins.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	public static boolean theNetIsOK(Context context){
		return getNetWorkType(context) != 0;
	}

	// 0: no network, 1: mobile data, 4: wifi or another network
	public static int getNetWorkType(Context context){
		NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A network that exists but is not yet connected also counts as none.
		if (info == null || !info.isConnected())
			return 0;
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 4;
	}
}
