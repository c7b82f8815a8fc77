/*
 * Writes the pairs as a URL-encoded UTF-8 body and reports every outcome to the delegate. The body
 * of a 200 reply, read as UTF-8, goes to withReceiver; any other status's message, or an
 * IOException's text, goes to withError. The delegate must be set before post.
 */
package com.ixleria.plugins.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

// Posts a form in the caller's thread.
public class CustomerHttpClient {

	public interface CustomerHTTPDelegate{
		void withReceiver(String json);
		void withError(String data);
	}

	CustomerHTTPDelegate delegate;

	public void setDelegate(CustomerHTTPDelegate delegate){
		this.delegate = delegate;
	}

	public void post(String url, BasicNameValuePair... pairs){
		try {
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			// Enabling output makes HttpURLConnection send the request as a POST.
			conn.setDoOutput(true);
			conn.getOutputStream().write(URLEncodedUtils.format(Arrays.asList(pairs), "UTF-8").getBytes("UTF-8"));
			if (conn.getResponseCode() == 200)
				delegate.withReceiver(EntityUtils.toString(new InputStreamEntity(conn.getInputStream()), "UTF-8"));
			else
				delegate.withError(conn.getResponseMessage());
		} catch (IOException e) {
			delegate.withError(e.toString());
		}
	}
}
