/*
 * Builds and sends HTTP requests to the server API, keeping the domain, the API path and every
 * query parameter as entries of one map. getRequestUrl turns them into the GET url that every call
 * method shares. callServiceDirect and callServiceBybinary always go to the network. callService
 * and callServiceByCache choose between the network and a cache of Base64-encoded files under
 * Constants.DATA_CACHE_PATH. Each cache file is named from MD5Util.md5 of the full url, so a read
 * and a write only meet when the request holds the same parameters.
 */
package com.belretra.zqy.things.net;

import android.util.Log;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.utils.MD5Util;
import com.belretra.zqy.things.utils.StringUtil;

import it.sauronsoftware.base64.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 发送请求的类
 * */
public class NetRequest extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
	private static final String TAG = NetRequest.class.getSimpleName();
	/**
	 * Only callService switches on these three values; they are never stored in the map.
	 */
	public static final int TYPE_NETWORK = 1;// 从网络读取最新数据
	public static final int TYPE_CACHE = 2;// 从缓存读取数据
	public static final int TYPE_NETWORK_CACHE = 3;// 从网络读取最新数据, 并缓存起来

	/**
	 * 设置域名
	 */
	public void setDomain(String url) {
		// "domain" and "method" are reserved keys: getRequestUrl writes them first and skips them
		// as parameters, so a parameter with either name would replace them.
		put("domain", url);
	}

	/**
	 * 设置api方法名
	 */
	public void setApiMethod(String apiMethod) {
		put("method", apiMethod);
	}

	/**
	 * 设置参数
	 * 
	 * @param key
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public void setParameter(String key, String value) {
		// Setting the same key again replaces the earlier value; a null value is kept and only
		// logged when the url is built.
		put(key, value);
	}

	/**
	 * 构造url地址
	 * 
	 * @return GET方式提交的url，由接口地址和参数列表构成
	 */
	private String getRequestUrl() throws Exception {
		// The method text goes right after the domain and is followed by "&", so it must already
		// hold the "?" part; e.g. domain "D", method "/p?operate=x" and parameter a=1 give
		// "D/p?operate=x&a=1&", which becomes "D/p?operate=x&a=1" after the cut below.
		StringBuffer sb = new StringBuffer();
		sb.append(get("domain")).append(get("method")).append("").append("&");
		Set<String> keys = this.keySet();
		// Parameters come out in HashMap iteration order, not in the order they were set; values
		// are URL-encoded as UTF-8, keys are not.
		for (String key : keys) {
			if (key.equals("domain") || key.equals("method")) {
				continue;
			}
			if (this.get(key) == null) {
				Log.e(TAG, "[" + key + "]参数漏写了..... ");
			}
			sb.append(key).append("=").append(URLEncoder.encode(this.get(key), "UTF-8")).append("&");
		}
		// Drops the trailing "&"; with no parameters this leaves only domain plus method.
		String url = sb.substring(0, sb.length() - 1);
		Log.d(TAG, "url:" + StringUtil.unicode2Str(url));
		return url;
	}

	/**
	 * 读取缓存的文件
	 * 
	 * @param fileName
	 *            cache文件的key
	 * @return
	 */
	private String readCacheFile(String fileName) throws UnsupportedEncodingException, Exception {
		 Log.d(TAG, "----------------------------------------");
		 Log.d(TAG, "readCacheFile()");
		 Log.d(TAG, "read data from cache file:" + fileName);

		// The cache entry is read as UTF-8 text from the cache directory path joined with the
		// given name.
		InputStreamReader inReader = new InputStreamReader(new FileInputStream(Constants.DATA_CACHE_PATH + fileName), "utf8");
		BufferedReader reader = new BufferedReader(inReader);
		StringBuffer sb = new StringBuffer();
		// Lines are joined without separators, so any line breaks inside the stored Base64 text
		// are dropped before decoding.
		while (true) {
			String line = reader.readLine();
			if (line == null)
				break;
			sb.append(line);
		}
		reader.close();
		 Log.d(TAG, "----------------------------------------");
		// Reverses writeCacheFile, which stores the response Base64-encoded.
		return Base64.decode(sb.toString());
	}

	/**
	 * 直接请求接口，并返回数据，不走缓存
	 * 
	 * @return
	 * @throws Exception
	 */
	public String callServiceDirect() throws Exception {
		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "callServiceDirect()");
		// Every parameter travels in the url of a GET request made by HTTPUtil.
		String url = getRequestUrl();
		Log.d(TAG, "url===" + StringUtil.unicode2Str(url));
		String response = HTTPUtil.getContentByGetMethod(url);
		Log.d(TAG, "return:" + StringUtil.unicode2Str(response));
		Log.d(TAG, "----------------------------------------");
		return response;
	}

	/**
	 * 直接请求接口，并返回数据，不走缓存
	 * 
	 * @return
	 * @throws Exception
	 */
	public String callServiceDirect(List<NameValuePair> values) throws Exception {
		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "callServiceDirect()");
		// Map entries still go into the url, while the values list is sent as the POST body
		// through HTTPUtil.getContentByPostMethod.
		String url = getRequestUrl();
		Log.d(TAG, "url===" + url);
		Log.d(TAG, "values===" + values);
		String response = HTTPUtil.getContentByPostMethod(url, values);
		Log.d(TAG, "return:" + response);
		Log.d(TAG, "----------------------------------------");
		return response;
	}

	/**
	 * 请求接口，以string方式返回数据
	 * 
	 * @param binarys
	 * @return
	 * @throws Exception
	 */
	public String callServiceBybinary(byte[] binarys) throws Exception {
		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "callServiceBybinary()");
		String url = getRequestUrl();
		Log.d(TAG, StringUtil.unicode2Str(url));
		String result = "";
		// A new client is made for each call, and its connection manager is shut down in finally
		// even when execute throws.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httpost = new HttpPost(url);
			// With null bytes the POST is sent with no body.
			if (binarys != null) {
				ByteArrayEntity be = new ByteArrayEntity(binarys);
				httpost.setEntity(be);
				be.setContentType("binary/octet-stream");
				be.setContentEncoding("UTF-8");
			}
			HttpResponse response = httpClient.execute(httpost);
			HttpEntity resEntity = response.getEntity();
			Log.d(TAG, response.getStatusLine().toString());
			// When the response has no entity, the result stays "".
			if (resEntity != null) {
				result = EntityUtils.toString(resEntity);
				resEntity.consumeContent();
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		Log.d(TAG, "url:" + url + "\n return:" + result);
		Log.i(TAG, "----------------------------------------");
		return result;
	}

	/**
	 * 调用源接口读取最新的数据
	 * 
	 * @return
	 * @throws Exception
	 */
	private String readNetwork(String url) throws Exception {
		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "readNetwork()");
		Log.d(TAG, "url:" + url);
		String response = HTTPUtil.getContentByGetMethod(url);
		Log.d(TAG, "get data from api:" + response);
		Log.d(TAG, "----------------------------------------");
		return response;
	}

	/**
	 * Deletes only regular files directly inside the cache directory; subdirectories stay and each
	 * delete result is ignored. It returns false only when an exception is thrown.
	 */
	public static boolean clearCache() {
		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "clearCache()");
		try {
			File file = new File(Constants.DATA_CACHE_PATH);
			if (file.isDirectory() && file.exists()) {
				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					File delfile = new File(Constants.DATA_CACHE_PATH + filelist[i]);
					if (delfile.isFile()) {
						delfile.delete();
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		Log.d(TAG, "----------------------------------------");
		return true;
	}

	/**
	 * 从缓存读取上一次缓存的数据. TYPE_CACHE
	 * 
	 * @return
	 * @throws Exception
	 */
	public String callServiceFromCache() throws Exception {
		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "callServiceFromCache");
		String response = "";

		String url = getRequestUrl();

		// The file name is MD5Util.md5 of the complete url turned into a String, so any change in
		// a parameter value points to a different file.
		String md5Str = new String(MD5Util.md5(url));

		File cache = new File(Constants.DATA_CACHE_PATH);
		// mkdir creates only the last directory level, and its return value is ignored.
		if (!cache.exists() || !cache.isDirectory()) {
			cache.mkdir();
		}
		File file = new File(Constants.DATA_CACHE_PATH + md5Str);
		// A missing cache file is not an error: the method then returns "" without going to the
		// network.
		if (file.isFile() && file.exists()) {
			response = readCacheFile(md5Str);
		}
		Log.d(TAG, "url:" + url + "\nget data from cache:" + response);
		Log.d(TAG, "----------------------------------------");
		return response;
	}

	/**
	 * 从网络 读取数据(调用源接口). TYPE_NETWAORK
	 * 
	 * @return
	 * @throws Exception
	 */
	public String callServiceFromNetwork(boolean needCache) throws Exception {
		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "callServiceFromNetwork");
		// The network call runs on the calling thread; only the cache write is moved to a
		// background thread.
		final String response = readNetwork(getRequestUrl());
		if (needCache) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Empty responses are never cached.
						if (response.length() > 0) {
							// max_id is removed before the key is rebuilt, so the file matches a
							// later cache read made without max_id; this also changes the request
							// object after the method has returned.
							remove("max_id");
							String md5Str = new String(MD5Util.md5(getRequestUrl()));
							writeCacheFile(md5Str, response);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		Log.d(TAG, "----------------------------------------");
		return response;
	}

	/**
	 * 将网络读取的数据写入缓存文件.
	 * 
	 * @param fileName
	 *            文件名
	 * @param data
	 *            写入数据
	 * @throws Exception
	 */
	private void writeCacheFile(String fileName, String data) throws Exception {
		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "writeCacheFile()");
		Log.d(TAG, "create cache file:" + fileName);

		// 错误则不保存缓存
		if (data.contains("errCode") || data.contains("502 Bad Gateway")) {
			// Error markers are matched anywhere in the text, and a skipped write leaves any older
			// file for the same key in place.
			return;
		}

		File file = new File(Constants.DATA_CACHE_PATH + fileName);
		// false makes the writer overwrite the file instead of appending to it.
		FileWriter fw = new FileWriter(file, false);
		fw.write(Base64.encode(data));
		fw.flush();
		fw.close();
		Log.d(TAG, "----------------------------------------");
	}

	/**
	 * 调用接口
	 * 
	 * @param refresh
	 *            是否刷新数据
	 * @return
	 * @throws Exception
	 */
	public String callService(boolean refresh) throws Exception {
		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "callService(), refresh data:" + refresh);

		// Any page other than "1", including a missing "page" parameter, reads the network and
		// caches nothing.
		int type = TYPE_NETWORK;

		// 第一页时才使用缓存
		if ("1".equals(get("page"))) {
			// On the first page, refresh reads the network and caches the result; otherwise only
			// the cached copy is returned, or "" when there is none.
			if (refresh) {
				type = TYPE_NETWORK_CACHE;
			} else {
				type = TYPE_CACHE;
			}
		}

		Log.d(TAG, "type:" + type);

		String response = "";
		switch (type) {
		case TYPE_CACHE:
			response = callServiceFromCache();
			break;
		case TYPE_NETWORK:
			response = callServiceFromNetwork(false);
			break;
		case TYPE_NETWORK_CACHE:
			response = callServiceFromNetwork(true);
			break;
		default:
			response = "";
			break;
		}

		return response;
	}

	/**
	 * 调用接口
	 * 
	 * @param refresh
	 *            是否刷新数据
	 * @return
	 * @throws Exception
	 */
	public String callServiceByCache(boolean refresh) throws Exception {
		Log.i(TAG, "----------------------------------------");
		Log.i(TAG, "callServiceByCache(), refresh data:" + refresh);

		String response = "";
		// Unlike callService, the page is ignored here, and a non-refresh call never falls back to
		// the network, even when the cache is empty.
		if (refresh) {
			response = callServiceFromNetwork(true);
		} else {
			response = callServiceFromCache();
		}

		return response;
	}

}
