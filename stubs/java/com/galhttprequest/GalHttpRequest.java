/*
 * Stand-in for the GalHttpRequest download library, which no registry serves: starts a download.
 */
package com.galhttprequest;

import android.content.Context;

import java.io.File;

public class GalHttpRequest {
	public static void startDownLoadFile(Context context, GalDownloadParams params,
			GalDownLoadTask.GalDownLoadTaskListener listener) {
		File file = new File(params.getFileName());
		// An existing file is downloaded again only when the listener says so.
		if (file.exists() && listener.onLoadFileExisting(context, params)) {
			return;
		}
		new GalDownLoadTask(context, params, listener).start();
	}
}
