/*
 * Wraps one pooled Apache HttpClient for the app's backend calls: form-encoded POST, GET and PUT
 * requests that return JSON replies parsed with Gson, plus raw byte downloads. The constructor
 * builds a thread-safe connection manager with per-route and total limits. It also starts a
 * background thread that evicts expired and idle connections every few seconds. All instances
 * share one static cookie store through one static HttpContext, so cookies set by a login reply
 * travel with every later request. Authenticated calls read the auth token from BaseActivity, and
 * login or register replies write a new x-auth-token header back to it.
 */
package com.cyvazo.qsd.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.protal.WelcomeActivity;
import com.eldatro.demo.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpConnectionPool {


	/**
	 * Shared by httpClient and the idle monitor; shutdown sets it to null.
	 */
	ThreadSafeClientConnManager manager = null;
	DefaultHttpClient httpClient = null;
	
	/**
	 * Milliseconds to wait for a free pooled connection when every allowed connection is leased,
	 * set through ConnManagerParams.setTimeout.
	 */
	public static final int TIMEOUT = 15 * 1000;
	/**
	 * Connect and read timeouts in milliseconds, applied to the client params and again on each
	 * request in doHttpRequest and get.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	public static final int READ_TIMEOUT = 10000;
	private IdleConnectionMonitorThread monitor = null;

	/**
	 * Static, so every HttpConnectionPool shares cookies; localContext carries this store into
	 * each execute call.
	 */
	private static CookieStore cookieStore = new BasicCookieStore();
	private static HttpContext localContext = new BasicHttpContext();

	/**
	 * maxConnections caps the whole pool and maxConnectionPerHost caps each route;
	 * connectionTimeout and readTimeout, in milliseconds, go into the initial params.
	 */
	public HttpConnectionPool(int maxConnections, int maxConnectionPerHost,
			int connectionTimeout,int readTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, readTimeout);
		// With stale checking off, a pooled connection is not probed before reuse; the idle
		// monitor started below closes expired and idle ones instead.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		// Request bodies are sent at once instead of waiting for a 100-continue reply.
		params.setBooleanParameter("http.protocol.expect-continue", false);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// https with browser-compatible hostname verification
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		schemeRegistry.register(new Scheme("https", sf, 443));

		// Example: new HttpConnectionPool(20, 5, ...) allows at most 5 open connections to one
		// host and 20 overall.
		ConnPerRoute connPerRoute = new ConnPerRouteBean(
				maxConnectionPerHost);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		ConnManagerParams.setMaxTotalConnections(params, maxConnections);
		ConnManagerParams.setTimeout(params, TIMEOUT);
		// and create the ThreadSafeConnManager with the params
		manager = new ThreadSafeClientConnManager(params, schemeRegistry);
		httpClient = new DefaultHttpClient(manager, params);
		
		HttpParams httpParms = httpClient.getParams();
		// These calls write into the params object the client was built with, so the connect and
		// read timeouts in force become 10000 ms each.
		HttpConnectionParams.setConnectionTimeout(httpParms, CONNECTION_TIMEOUT);  
		HttpConnectionParams.setSoTimeout(httpParms, READ_TIMEOUT);
		
		// Every constructor repeats this on the static context, which always points at the same
		// static cookieStore.
		localContext.setAttribute(
				ClientContext.COOKIE_STORE, cookieStore);

		DefaultHttpClient httpclient = new DefaultHttpClient();
		// The monitor needs the manager built first and keeps running until shutdown is called.
		monitor = new IdleConnectionMonitorThread(manager);
		monitor.start();
		httpclient
				.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
					public long getKeepAliveDuration(HttpResponse response,
							HttpContext context) {
						HeaderElementIterator it = new BasicHeaderElementIterator(
								response.headerIterator(HTTP.CONN_KEEP_ALIVE));
						while (it.hasNext()) {
							HeaderElement he = it.nextElement();
							String param = he.getName();
							String value = he.getValue();
							if (value != null
									&& param.equalsIgnoreCase("timeout")) {
								try {
									return Long.parseLong(value) * 1000;
								} catch (NumberFormatException ignore) {
								}
							}
						}
						return 5 * 1000;
					}
				});
	}
	/**
	 * Posts params as a UTF-8 form body and maps a 200 JSON reply onto clazz with Gson. A non-200
	 * status, or any exception during execute, reading or parsing, aborts the request and yields
	 * null, so callers see null rather than an exception.
	 */
	public <T> T doHttpRequest(String webService, Map<String, Object> params,
			Class<T> clazz) throws Exception {
		HttpResponse resp = null;
		HttpPost post = null;

		post = new HttpPost(webService);
		// The token is read at send time, so a token stored by an earlier login call is used here.
		post.setHeader("x-auth-token", BaseActivity.getToken());
		post.setHeader("timestamp",System.currentTimeMillis()+"");
		post.setHeader("from", "android");
		post.setHeader("traceId", WelcomeActivity.uuid);
		encapParams(params, post);
		
        // Per-request params repeat the 10000 ms timeouts for this POST.
        HttpConnectionParams.setConnectionTimeout(post.getParams(), CONNECTION_TIMEOUT);  
        HttpConnectionParams.setSoTimeout(post.getParams(), READ_TIMEOUT);
        
		try {
			T t = null;
			try {
				resp = httpClient.execute(post, localContext);
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity resEntityGet = resp.getEntity();
					if (resEntityGet != null) {
						String responseText = EntityUtils
								.toString(resp.getEntity());
						
						// Only login and register replies may replace the stored token; if several
						// x-auth-token headers arrive, the loop keeps the last one.
						if (webService.contains("common/login.do") ||webService.contains("common/register.do") ) {
							Header token = null;
							Header[] header=resp.getAllHeaders();
							for (int i = 0; i < header.length; i++) {
								if(header[i].getName().equals("x-auth-token")){
									token=header[i];
								}
							}
							if(token!=null&&token.getName().equals("x-auth-token")){
								System.out.println("登录token==>"+token.getName());
								String newToken=token.getValue();
								// An empty header value leaves the current token in place.
								if (!TextUtils.isEmpty(newToken)) {
									BaseActivity.setToken(newToken);
								}
							}
						}
						
						if (responseText != null) {
							Gson gson = new GsonBuilder().create();
							t=gson.fromJson(responseText, clazz);
						}
					}
				} else {
					// Aborting closes the connection so the unread reply does not keep it leased
					// from the pool.
					post.abort();
				}
			}catch (Exception e) {
				post.abort();
			}
			return t;
		
		}  finally {
		}
	}
	
	/**
	 * Follows the same POST flow as doHttpRequest, adding deviceNo and version headers and a
	 * session check on the reply's message field. Returns the parsed object on 200 and null on
	 * other statuses. It also returns null, after printing the stack trace, when anything throws,
	 * including a body with no message field.
	 */
	public<T> T doHttpsRequest(Context context,String webService,	Map<String, Object> params,Class<T> clazz) throws Exception { 
		  HttpResponse response = null;  
		  HttpPost request = new HttpPost();  
		  InputStream is = null;  
		  T result=null;
		  try {  
		   request.setURI(new URI(webService));  
		   request.setHeader("x-auth-token", BaseActivity.getToken());
			request.setHeader("timestamp",System.currentTimeMillis()+"");
			request.setHeader("from", "android");
			request.setHeader("traceId", WelcomeActivity.uuid);
			request.setHeader("deviceNo", WelcomeActivity.deviceId);
			// Falls back to an empty version header when the package lookup fails.
			String LocalVersionNum="";
			try {
				LocalVersionNum = context
				        .getPackageManager()
				        .getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
		   request.setHeader("version", LocalVersionNum);
		   request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		   encapParams(params, request);
		   response = httpClient.execute(request, localContext);  
		   if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			   if(response.getEntity()!=null){
				   String responseText = EntityUtils.toString(response.getEntity());

					// The body must be a JSON object with a string message; otherwise getString
					// throws and the method returns null.
					JSONObject jsonObject=new JSONObject(responseText);
					String message =jsonObject.getString("message");
					// Session expired: log in again in the background with the saved credentials
					if (message.equals(context.getResources().getString(R.string.user_unlogin))) {
						// Credentials come from the private preferences file named after the
						// package; an empty name or password skips the background login.
						SharedPreferences settings = context.getSharedPreferences(
								context.getPackageName(), Context.MODE_PRIVATE);
						String name = settings.getString("username", "");
						String password = settings.getString("pwd", "");
						if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
							// The login runs asynchronously and is not awaited: this call still
							// returns the parsed expired-session reply, and later requests read
							// whatever token is current when they are sent.
							new LoginAsyncTask(context) {
								
								@Override
								public void doPost(Response result) {
									// Status "0" counts as success; BaseActivity.token is then
									// persisted under "token" in the same preferences file.
									if (result!=null&&result.getStatus().equals("0")) {
										SharedPreferences settings = context.getSharedPreferences(
												context.getPackageName(), Context.MODE_PRIVATE);
										Editor editor = settings.edit();
										editor.putString("token", BaseActivity.token);
										editor.commit();
									}
								}
							}.execute(new String[]{name,password});
						}
					}
					// Token refresh works as in doHttpRequest, keeping the last x-auth-token
					// header and ignoring an empty value.
					if (webService.contains("common/login.do") ||webService.contains("common/register.do") ) {
						Header token = null;
						Header[] header=response.getAllHeaders();
						for (int i = 0; i < header.length; i++) {
							if(header[i].getName().equals("x-auth-token")){
								token=header[i];
							}
						}
						if (token!=null&&token.getName().equals("x-auth-token")) {
							String newToken=token.getValue();
							if (!TextUtils.isEmpty(newToken)) {
								BaseActivity.setToken(newToken);
							}
						}
					}
					
					if (responseText != null) {
						Gson gson = new GsonBuilder().create();
						result=gson.fromJson(responseText, clazz);
					}
			   }
			   return result;
		   }
		   request.abort(); 
		   return null;  
		  } catch (Exception e) {  
			   e.printStackTrace(); 
		  } finally {  
			   if (is != null) {  
					   try {  
						 is.close();  
					   } catch (IOException e) {  
						 e.printStackTrace();  
				   }  
			   }  
		  }  
		  return result;  
	}
	
	/**
	 * GET variant of doHttpsRequest, with the same headers, session check and token refresh but no
	 * body. The query comes only from params.get("params"), appended to webService as text.
	 */
	public<T> T doHttpsRequestGet(Context context,String webService,	Map<String, Object> params,Class<T> clazz) throws Exception { 
		HttpResponse response = null;
		HttpGet request = new HttpGet();
		InputStream is = null;
		T result=null;
		try {
			request.setURI(new URI(webService));
			request.setHeader("x-auth-token", BaseActivity.getToken());
			request.setHeader("timestamp",System.currentTimeMillis()+"");
			request.setHeader("from", "android");
			request.setHeader("traceId", WelcomeActivity.uuid);
			request.setHeader("deviceNo", WelcomeActivity.deviceId);
			String LocalVersionNum="";
			try {
				LocalVersionNum = context
						.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
			request.setHeader("version", LocalVersionNum);
			request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			request.setURI(new URI(webService+params.get("params")));  
			response = httpClient.execute(request, localContext);  
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntityGet = response.getEntity();
				if(resEntityGet!=null){
					String responseText = EntityUtils.toString(response.getEntity());
					
					JSONObject jsonObject=new JSONObject(responseText);
					String message =jsonObject.getString("message");
					// Session expired: log in again in the background with the saved credentials
					if (message.equals(context.getResources().getString(R.string.user_unlogin))) {
						SharedPreferences settings = context.getSharedPreferences(
								context.getPackageName(), Context.MODE_PRIVATE);
						String name = settings.getString("username", "");
						String password = settings.getString("pwd", "");
						if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
							new LoginAsyncTask(context) {
								
								@Override
								public void doPost(Response result) {
									if (result!=null&&result.getStatus().equals("0")) {
										SharedPreferences settings = context.getSharedPreferences(
												context.getPackageName(), Context.MODE_PRIVATE);
										Editor editor = settings.edit();
										editor.putString("token", BaseActivity.token);
										editor.commit();
									}
								}
							}.execute(new String[]{name,password});
						}
					}
					
					if (webService.contains("common/login.do") ||webService.contains("common/register.do") ) {
						Header token = null;
						Header[] header=response.getAllHeaders();
						for (int i = 0; i < header.length; i++) {
							if(header[i].getName().equals("x-auth-token")){
								token=header[i];
							}
						}
						if (token!=null&&token.getName().equals("x-auth-token")) {
							String newToken=token.getValue();
							if (!TextUtils.isEmpty(newToken)) {
								BaseActivity.setToken(newToken);
							}
						}
					}
					
					if (responseText != null) {
						Gson gson = new GsonBuilder().create();
						result=gson.fromJson(responseText, clazz);
					}
				}
				return result;
			}
			request.abort(); 
			return null;  
		} catch (Exception e) {  
			e.printStackTrace(); 
		} finally {  
			if (is != null) {  
				try {  
					is.close();  
				} catch (IOException e) {  
					e.printStackTrace();  
				}  
			}  
		}  
		return result;
	}
	
	/**
	 * PUT variant: builds the URI as doHttpsRequestGet does and sends no entity; reply handling
	 * matches doHttpsRequest.
	 */
	public<T> T doHttpsRequestPut(Context context,String webService,Map<String, Object> params,Class<T> clazz) throws Exception { 
		HttpResponse response = null;  
		InputStream is = null;
		T result=null;
		try {
			
			HttpPut request = new HttpPut(new URI(webService+params.get("params")));  
			request.setHeader("x-auth-token", BaseActivity.getToken());
			request.setHeader("timestamp",System.currentTimeMillis()+"");
			request.setHeader("from", "android");
			request.setHeader("traceId", WelcomeActivity.uuid);
			request.setHeader("deviceNo", WelcomeActivity.deviceId);
			String LocalVersionNum="";
			try {
				LocalVersionNum = context
						.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
			request.setHeader("version", LocalVersionNum);
			request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			response = httpClient.execute(request, localContext);  
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntityGet = response.getEntity();
				if(resEntityGet!=null){
					String responseText = EntityUtils.toString(response.getEntity());
					
					JSONObject jsonObject=new JSONObject(responseText);
					String message =jsonObject.getString("message");
					// Session expired: log in again in the background with the saved credentials
					if (message.equals(context.getResources().getString(R.string.user_unlogin))) {
						SharedPreferences settings = context.getSharedPreferences(
								context.getPackageName(), Context.MODE_PRIVATE);
						String name = settings.getString("username", "");
						String password = settings.getString("pwd", "");
						if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
							new LoginAsyncTask(context) {
								
								@Override
								public void doPost(Response result) {
									if (result!=null&&result.getStatus().equals("0")) {
										SharedPreferences settings = context.getSharedPreferences(
												context.getPackageName(), Context.MODE_PRIVATE);
										Editor editor = settings.edit();
										editor.putString("token", BaseActivity.token);
										editor.commit();
									}
								}
							}.execute(new String[]{name,password});
						}
					}
					
					if (webService.contains("common/login.do") ||webService.contains("common/register.do") ) {
						Header token = null;
						Header[] header=response.getAllHeaders();
						for (int i = 0; i < header.length; i++) {
							if(header[i].getName().equals("x-auth-token")){
								token=header[i];
							}
						}
						if (token!=null&&token.getName().equals("x-auth-token")) {
							String newToken=token.getValue();
							if (!TextUtils.isEmpty(newToken)) {
								BaseActivity.setToken(newToken);
							}
						}
					}
					
					if (responseText != null) {
						Gson gson = new GsonBuilder().create();
						result=gson.fromJson(responseText, clazz);
					}
				}
				return result;
			}
			request.abort(); 
			return null;  
		} catch (Exception e) {  
			e.printStackTrace(); 
		} finally {  
			if (is != null) {  
				try {  
					is.close();  
				} catch (IOException e) {  
					e.printStackTrace();  
				}  
			}  
		}  
		return result;
	}
	
	private static HttpPost getHttpPost(String url, String obj)
			throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Content-Type", "application/json;charset=utf-8");
		StringEntity stringEntity = new StringEntity(obj, "UTF-8");
		httpPost.setEntity(stringEntity);
		return httpPost;
	}

	
	/**
	 * Downloads the response body as bytes for any status code; an IOException or protocol error
	 * aborts the request and returns null.
	 */
	public byte[] get(String webService) {

		HttpGet request = new HttpGet(webService);
		HttpConnectionParams.setConnectionTimeout(request.getParams(), CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(request.getParams(), READ_TIMEOUT);
		// Asks the server to keep the connection open so it can go back to the pool.
		request.addHeader("Connection", "keep-alive");
		try {

			HttpResponse response = null;
			ByteArrayOutputStream out = null;
			byte[] result = null;
			try {

				response = httpClient.execute(request, localContext);
				out = new ByteArrayOutputStream();
				try {
					BufferedInputStream bis = new BufferedInputStream(response
							.getEntity().getContent(), 8192);
					// Copies in 8192-byte chunks; out grows as needed, so the whole body is held
					// in memory.
					byte[] bytes = new byte[8192];
					int len = -1;
					while ((len = bis.read(bytes)) != -1) {
						out.write(bytes, 0, len);
					}
					out.flush();
					if (bis != null) {
						bis.close();
					}
					if (out != null) {
						out.close();
					}
					// toByteArray still works after close, because closing a ByteArrayOutputStream
					// has no effect.
					result = out.toByteArray();
					return result;
				} catch (ClientProtocolException e) {
					request.abort();
					return null;
				} catch (IOException e) {
					request.abort();
					return null;
				}
			} catch (ClientProtocolException e) {
				request.abort();
				return null;
			} catch (IOException e) {
				request.abort();
				return null;
			}
		} finally {
		}
	}

	/**
	 * Form-encodes reqParams like doHttpRequest but returns the raw body bytes without checking
	 * the status; any exception aborts and returns null. No auth headers are added.
	 */
	public byte[] post(String webService, Map<String, Object> reqParams) {

		HttpPost request = new HttpPost(webService);
		request.addHeader("Connection", "keep-alive");
		encapParams(reqParams, request);
		try {

			HttpResponse response = null;
			ByteArrayOutputStream out = null;
			byte[] result = null;
			try {
				response = httpClient.execute(request, localContext);

				out = new ByteArrayOutputStream();

				BufferedInputStream bis = new BufferedInputStream(response
						.getEntity().getContent(), 8192);
				byte[] bytes = new byte[8192];
				int len = -1;
				while ((len = bis.read(bytes)) != -1) {
					out.write(bytes, 0, len);
				}
				out.flush();

				if (bis != null) {
					bis.close();
				}
				if (out != null) {
					out.close();
				}
				result = out.toByteArray();
				return result;
			} catch (Exception e) {
				request.abort();
				return null;
			} finally {
			}
		} finally {
		}
	}
	
	/**
	 * Turns each map entry into a name=value form pair, using String.valueOf so a null value is
	 * sent as the text "null". A null map leaves the request without a body. Example: {a=1, b="x
	 * y"} becomes a=1&b=x+y in UTF-8, in the map's iteration order.
	 */
	private void encapParams(Map<String, Object> reqParams, HttpPost request) {

		try {
			if (reqParams != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Set<Entry<String, Object>> set = reqParams.entrySet();
				for (Iterator<Entry<String, Object>> it = set.iterator(); it
						.hasNext();) {
					Entry<String, Object> entry = it.next();
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(),
							String.valueOf(entry.getValue())));
				}
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
			}

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this branch is not expected to run; if it
			// does, the request is aborted.
			request.abort();
		}
	}
	
	private void encapParamsGet(Map<String, Object> reqParams, HttpGet request) {

			if (reqParams != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Set<Entry<String, Object>> set = reqParams.entrySet();
				for (Iterator<Entry<String, Object>> it = set.iterator(); it
						.hasNext();) {
					Entry<String, Object> entry = it.next();
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(),
							String.valueOf(entry.getValue())));
					request.getParams().setParameter(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
	}

	
	public static String getParams(String webService,
			Map<String, Object> reqParams) {
		StringBuffer param = new StringBuffer();
		if (reqParams != null) {
			Set<Entry<String, Object>> set = reqParams.entrySet();
			for (Iterator<Entry<String, Object>> it = set.iterator(); it
					.hasNext();) {
				Entry<String, Object> entry = it.next();
				if (param.length() > 0) {
					param.append("&" + entry.getKey() + "="
							+ utf8URLencode(entry.getValue().toString()));
				} else {
					param.append("?" + entry.getKey() + "="
							+ utf8URLencode(entry.getValue().toString()));
				}
			}
			param.insert(0, webService);
		} else {
			param.append(webService);
		}
		return param.toString();
	}

	/**
	 * Trims outer whitespace, then percent-encodes every char except ASCII letters, digits and
	 * -_.~, writing each UTF-8 byte as upper-case %XX.
	 */
	public static String utf8URLencode(String text) {
		StringBuffer result = new StringBuffer();
		text = text.trim();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
				result.append(c);
			} else {
				// Example: 'é' gives bytes -61 and -87; adding 256 makes 195 and 169, which are
				// written as %C3%A9.
				byte[] b = new byte[0];
				try {
					b = Character.toString(c).getBytes("UTF-8");
				} catch (Exception ex) {
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					if (k < 0)
						k += 256;
					// Bytes below 16 need the extra 0, so a tab inside the text (9) becomes %09
					// rather than %9.
					result.append((k < 16 ? "%0" : "%") + java.lang.Integer.toHexString(k)
							.toUpperCase());
				}
			}
		}
		return result.toString();
	}

	/**
	 * Runs once, since nulling httpClient turns later calls into no-ops. The monitor is stopped
	 * before the manager so it does not sweep a closed manager. This instance cannot send requests
	 * afterwards.
	 */
	public void shutdown() {
		if (httpClient != null) {
			monitor.shutdown();
			manager.shutdown();
			monitor = null;
			manager = null;
			httpClient = null;
		}
	}

	/**
	 * Every 3 seconds closes connections past their keep-alive expiry and those idle for more than
	 * 5 seconds, which stands in for the disabled stale check.
	 */
	private static class IdleConnectionMonitorThread extends Thread {

		private final ClientConnectionManager connMgr;
		/**
		 * volatile, so the flag that shutdown() sets on another thread is seen by the loop.
		 */
		private volatile boolean shutdown;

		public IdleConnectionMonitorThread(ClientConnectionManager connMgr) {
			super();
			this.connMgr = connMgr;
		}

		@Override
		public void run() {
			try {
				while (!shutdown) {
					synchronized (this) {
						// wait releases the lock for up to 3000 ms; notifyAll in shutdown wakes it
						// early.
						wait(3000);
						// Skips the sweep after a shutdown wake-up; the loop condition then ends
						// the thread.
						if(shutdown){
							continue;
						}
						// Close expired connections
						connMgr.closeExpiredConnections();
						// Close connections that have been idle longer than 5 sec
						connMgr.closeIdleConnections(5000, TimeUnit.MILLISECONDS);
					}
				}
			} catch (InterruptedException ex) {
				// terminate
			}
		}

		/**
		 * Sets the flag before notifying so the woken thread sees it; notifyAll must hold the
		 * monitor, hence the synchronized block.
		 */
		public void shutdown() {
			shutdown = true;
			synchronized (this) {
				notifyAll();
			}
		}

	}

}
