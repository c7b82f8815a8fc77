package com.ixleria.plugins.util;

public class Common {

	// The ad server's address; the host sets it. The default is the stand-in in stubs/.
	public static String ADS_URL = "http://localhost:8080/ads";
}
