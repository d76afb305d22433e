/*
 * Wraps Apache HttpClient for one-shot GET and UTF-8 form POST calls that return the response body
 * as a string. It also reads the active network from ConnectivityManager to report whether, and
 * how, the device is connected. Both request methods go through execute, which builds a new
 * DefaultHttpClient each time and shuts down its connection manager in finally, so no client or
 * connection is shared between calls.
 */
package com.belretra.zqy.things.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求与网络状态
 */
public class HTTPUtil {

	/**
	 * GET 请求, 返回响应内容
	 */
	public static String getContentByGetMethod(String url) throws Exception {
		return execute(new HttpGet(url));
	}

	/**
	 * POST 表单请求 (UTF-8), 返回响应内容
	 */
	public static String getContentByPostMethod(String url, List<NameValuePair> values) throws Exception {
		HttpPost post = new HttpPost(url);
		// Form pairs are URL-encoded as UTF-8 before the request is handed to execute.
		post.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
		return execute(post);
	}

	private static String execute(HttpUriRequest request) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(request);
			// With no entity the result is an empty string rather than null. The status code is
			// not inspected, so a body sent with an error status is returned the same way as one
			// sent with 200.
			return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Runs after the body has been read into a String, and also when execute or reading
			// throws. The client's connections are released on every path.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetWorkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Null means no active network, which is reported as false rather than thrown.
		return info != null && info.isConnected();
	}

	/**
	 * 网络类型: ConnectivityManager.TYPE_WIFI (1), 其他连接按 TYPE_MOBILE (0), 无网络 -1
	 */
	public static int getNetType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Any connected non-Wi-Fi type maps to TYPE_MOBILE. For example, Wi-Fi returns 1, while
		// cellular or ethernet both return 0.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo can return null when there is no default network; both callers
		// check for that before use.
		return manager.getActiveNetworkInfo();
	}
}
