package com.ixleria.plugins.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import static android.telephony.TelephonyManager.*;

public class NetWorkUtils {

	public static boolean theNetIsOK(Context context){
		return getNetWorkType(context) != 0;
	}

	// 0: no network, 1: 2G, 2: 3G, 3: 4G and later, 4: wifi
	public static int getNetWorkType(Context context){
		NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return 0;
		if (info.getType() != ConnectivityManager.TYPE_MOBILE)
			return 4;
		switch(info.getSubtype()){
		case NETWORK_TYPE_GPRS: case NETWORK_TYPE_EDGE: case NETWORK_TYPE_CDMA:
		case NETWORK_TYPE_1xRTT: case NETWORK_TYPE_IDEN: case NETWORK_TYPE_GSM:
			return 1;
		case NETWORK_TYPE_UMTS: case NETWORK_TYPE_EVDO_0: case NETWORK_TYPE_EVDO_A: case NETWORK_TYPE_EVDO_B:
		case NETWORK_TYPE_HSDPA: case NETWORK_TYPE_HSUPA: case NETWORK_TYPE_HSPA:
		case NETWORK_TYPE_HSPAP: case NETWORK_TYPE_EHRPD: case NETWORK_TYPE_TD_SCDMA:
			return 2;
		default:
			return 3;
		}
	}
}
