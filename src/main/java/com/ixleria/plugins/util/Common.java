/*
 * Mutable static ad endpoint; the tests overwrite it to reach their own server.
 */
package com.ixleria.plugins.util;

public class Common {

	public static String ADS_URL = "http://localhost:8080/ads";
}
