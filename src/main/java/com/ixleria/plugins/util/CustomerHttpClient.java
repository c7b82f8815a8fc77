package com.ixleria.plugins.util;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

// Posts a form in the caller's thread. Plain http only: the platform's older org.apache.http.conn.ssl hides httpclient's.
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
		HttpPost post = new HttpPost(url);
		try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build()) {
			post.setEntity(new UrlEncodedFormEntity(Arrays.asList(pairs), "UTF-8"));
			HttpResponse response = client.execute(post);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				delegate.withReceiver(body);
			else
				delegate.withError(body);
		} catch (IOException e) {
			delegate.withError(e.toString());
		}
	}
}
