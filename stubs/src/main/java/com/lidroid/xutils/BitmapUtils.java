// Stand-in for xUtils 2's BitmapUtils (not served by Maven Central): shows a local file or a URL's image in an
// ImageView, loaded on a small thread pool, with an optional memory cache and disk cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The uri each view waits for, so that a recycled list row shows only its latest image. */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private final Context context;
	private ExecutorService executor;
	private int threadPoolSize = 3;
	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;
	private int loadingImage;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	public void configThreadPoolSize(int size) {
		threadPoolSize = size;
	}

	public void display(final ImageView view, final String uri) {
		Bitmap cached = memoryCacheEnabled ? MEMORY.get(uri) : null;
		if (cached != null) {
			PENDING.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		PENDING.put(view, uri);
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		if (executor == null) {
			executor = Executors.newFixedThreadPool(threadPoolSize);
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(uri);
				MAIN.post(new Runnable() {
					public void run() {
						if (bitmap != null && memoryCacheEnabled) {
							MEMORY.put(uri, bitmap);
						}
						if (!uri.equals(PENDING.get(view))) {
							return;
						}
						PENDING.remove(view);
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						} else if (loadFailedImage != 0) {
							view.setImageResource(loadFailedImage);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String uri) {
		if (uri == null) {
			return null;
		}
		// Any other uri is read as a file path here, so one starting with assets/ fails, whereas
		// xUtils reads such uris from the app's assets.
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return decode(uri.startsWith("file://") ? uri.substring(7) : uri);
		}
		File file = null;
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			file = new File(context.getCacheDir(), "xbitmap/" + new BigInteger(1, md5).toString(16));
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				try {
					if (conn.getResponseCode() / 100 != 2) {
						return null;
					}
					InputStream in = conn.getInputStream();
					File part = new File(file.getPath() + ".part");
					OutputStream out = new FileOutputStream(part);
					try {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
						in.close();
					}
					part.renameTo(file);
				} finally {
					conn.disconnect();
				}
			}
			return decode(file.getPath());
		} catch (IOException e) {
			return null;
		} catch (java.security.NoSuchAlgorithmException e) {
			return null;
		} finally {
			if (file != null && !diskCacheEnabled) {
				file.delete();
			}
		}
	}

	/** Decodes a file, scaled down by powers of two so that neither side is much larger than the screen. */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int max = Math.max(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= max) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
