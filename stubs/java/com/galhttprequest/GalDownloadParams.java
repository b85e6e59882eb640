/*
 * Stand-in for the GalHttpRequest download library, which no registry serves: what to download
 * and where to save it.
 */
package com.galhttprequest;

import android.content.Context;

public class GalDownloadParams {
	private final String url;
	private final String title;
	private final String fileName;
	private final Context context;
	private final int id;

	public GalDownloadParams(String url, String title, String fileName, Context context, int id) {
		this.url = url;
		this.title = title;
		this.fileName = fileName;
		this.context = context;
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}
}
