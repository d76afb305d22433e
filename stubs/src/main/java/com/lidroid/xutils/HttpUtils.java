// Stand-in for xUtils 2's HttpUtils (not served by Maven Central): downloads a URL into a file on a background
// thread and reports start, progress, success or failure on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Always downloads the whole file into target, replacing what is there: autoResume and autoRename
	 * are not supported, so the file keeps the name the caller gave it.
	 */
	public void download(final String url, final String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callback) {
		// This stub returns nothing, so a started download cannot be cancelled, unlike xUtils,
		// whose download returns an HttpHandler for that.
		MAIN.post(new Runnable() {
			public void run() {
				callback.onStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				final File file = new File(target);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						if (conn.getResponseCode() / 100 != 2) {
							throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
						}
						final long total = conn.getContentLength();
						if (file.getParentFile() != null) {
							file.getParentFile().mkdirs();
						}
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file, false);
						try {
							byte[] buf = new byte[8192];
							long current = 0, last = 0;
							for (int n; (n = in.read(buf)) != -1;) {
								out.write(buf, 0, n);
								current += n;
								// This stub posts progress at most every 200 ms, whatever rate the
								// callback sets, while xUtils paces it by the callback's rate.
								if (SystemClock.uptimeMillis() - last >= 200) {
									last = SystemClock.uptimeMillis();
									postLoading(callback, total, current);
								}
							}
							postLoading(callback, total, current);
						} finally {
							out.close();
							in.close();
						}
					} finally {
						conn.disconnect();
					}
					MAIN.post(new Runnable() {
						public void run() {
							callback.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (final IOException e) {
					MAIN.post(new Runnable() {
						public void run() {
							callback.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static void postLoading(final RequestCallBack<File> callback, final long total, final long current) {
		MAIN.post(new Runnable() {
			public void run() {
				callback.onLoading(total, current, false);
			}
		});
	}
}
