/*
 * Stand-in for the GalHttpRequest download library, which no registry serves: a download over
 * HttpURLConnection on its own thread, whose callbacks arrive on the main thread.
 */
package com.galhttprequest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GalDownLoadTask extends Thread {
	public interface GalDownLoadTaskListener {
		void onLoadProgress(Context context, GalDownloadParams params, int nPercent,
				long progressSize, int nSpeed);

		void onLoadFinish(Context context, GalDownloadParams params);

		boolean onLoadFileExisting(Context context, GalDownloadParams params);

		void onLoadFailed(Context context, GalDownloadParams params, int nCode);

		void onLoadCancel(Context context, GalDownloadParams params);
	}

	private final Context context;
	private final GalDownloadParams params;
	private final GalDownLoadTaskListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	GalDownLoadTask(Context context, GalDownloadParams params, GalDownLoadTaskListener listener) {
		this.context = context;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params.getUrl()).openConnection();
			final int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				handler.post(new Runnable() {
					public void run() {
						listener.onLoadFailed(context, params, code);
					}
				});
				return;
			}
			long total = conn.getContentLength();
			long done = 0;
			long start = System.currentTimeMillis();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(params.getFileName());
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				final long size = done;
				final int percent = total > 0 ? (int) (done * 100 / total) : 0;
				final int speed = (int) (done * 1000 / Math.max(1, System.currentTimeMillis() - start));
				handler.post(new Runnable() {
					public void run() {
						listener.onLoadProgress(context, params, percent, size, speed);
					}
				});
			}
			out.close();
			in.close();
			handler.post(new Runnable() {
				public void run() {
					listener.onLoadFinish(context, params);
				}
			});
		} catch (final Exception e) {
			handler.post(new Runnable() {
				public void run() {
					listener.onLoadFailed(context, params, -1);
				}
			});
		}
	}
}
