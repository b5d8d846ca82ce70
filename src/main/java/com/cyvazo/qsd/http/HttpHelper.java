/*
 * Single entry point for POST, GET and PUT calls. Each method rewrites the URL through toServer
 * and delegates to one shared HttpConnectionPool. Any exception is turned into a null result after
 * its stack trace is printed, so callers treat null as the only failure signal.
 */
package com.cyvazo.qsd.http;

import android.content.Context;

import java.util.Map;

/**
 * 网络请求入口：所有界面经由同一个连接池发出请求。
 * 系统属性 qsd.server（如 http://127.0.0.1:8080）给出时，请求地址的协议和主机（含端口）换成它，路径和参数不变。
 */
public class HttpHelper {

	private static final String SERVER_PROPERTY = "qsd.server";

	private static HttpHelper instance;

	private HttpConnectionPool mPool;

	private HttpHelper() {
		mPool = new HttpConnectionPool(20, 10,
				HttpConnectionPool.CONNECTION_TIMEOUT,
				HttpConnectionPool.READ_TIMEOUT);
	}

	/**
	 * Synchronized so two threads racing on first use cannot build two pools.
	 */
	public static synchronized HttpHelper getInstance() {
		if (instance == null) {
			instance = new HttpHelper();
		}
		return instance;
	}

	public <T> T doHttpsPost(Context context, String url,
			Map<String, Object> params, Class<T> clazz) {
		try {
			return mPool.doHttpsRequest(context, toServer(url), params, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public <T> T doHttpsGet(Context context, String url,
			Map<String, Object> params, Class<T> clazz) {
		try {
			return mPool.doHttpsRequestGet(context, toServer(url), params, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public <T> T doHttpsPut(Context context, String url,
			Map<String, Object> params, Class<T> clazz) {
		try {
			return mPool.doHttpsRequestPut(context, toServer(url), params, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把地址的协议和主机换成 qsd.server；未设置时原样返回。
	 */
	public static String toServer(String url) {
		// The property is read on every call, so setting it later redirects every request made
		// after that point.
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return url;
		}
		int hostEnd = url.length();
		// The host part ends at the first '/', '?' or '#' after "://". If none is found, the whole
		// URL counts as host and only the server value is returned.
		for (int i = schemeEnd + 3; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				hostEnd = i;
				break;
			}
		}
		// Trailing slashes are dropped because the kept tail already starts with '/': a server
		// ending in "/" followed by the tail "/api/x.do?a=1" yields one slash, not two.
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(hostEnd);
	}
}
