/*
 * Queues a download of the given URL with Android's DownloadManager, using a request with default
 * settings, and returns the id the manager gives it.
 */
package com.ixleria.plugins.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

public class DownLoadCallSystem {

	Context context;

	public DownLoadCallSystem(Context context) {
		this.context = context;
	}

	public long DownWithURL(String url){
		return ((DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(url)));
	}
}
