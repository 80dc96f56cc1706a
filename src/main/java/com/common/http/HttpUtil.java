/*
 * Sends GET, POST and DELETE requests through one HttpClient that every caller shares. The client
 * is backed by a connection pool and built once during class initialization. All three methods
 * apply the same 20-second timeouts, execute the request, and read the whole response body as
 * UTF-8 text. They return an empty string when the response has no entity. Checked exceptions from
 * any step are rethrown unchecked through sneakyThrow, so callers get them without declaring them.
 */
package com.common.http;

import com.alibaba.fastjson.JSON;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import com.sytavo.quartz.BitfinexClient;

public final class HttpUtil {

	/**
	 * Assigned only in the static block, so getInstance returns the same object for the life of
	 * the class.
	 */
	private static HttpUtil instance;
	
	/**
	 * Shared by all requests; the pool behind it lets concurrent calls reuse open connections.
	 */
	private static HttpClient httpClient;

	private static PoolingHttpClientConnectionManager connectionManager;

	private static ConnectionKeepAliveStrategy keepAliveStrategy;

	private static RequestConfig requestConfig;

	private HttpUtil() {
		// Reads the static pool and strategy fields, so it builds a working client only after the
		// static block has assigned them.
		httpClient = HttpClients.custom().setConnectionManager(connectionManager).setKeepAliveStrategy(keepAliveStrategy)
				.build();
	}

	public static HttpUtil getInstance() {
		return instance;
	}

	static {
		connectionManager = new PoolingHttpClientConnectionManager();
		// A server that sends no Keep-Alive timeout makes the parent return -1, which means keep
		// indefinitely; this caps such idle connections at 5000 ms of reuse.
		keepAliveStrategy = new DefaultConnectionKeepAliveStrategy() {

			@Override
			public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
				long keepAlive = super.getKeepAliveDuration(response, context);
				if (keepAlive == -1) {
					keepAlive = 5000;
				}
				return keepAlive;
			}
		};

		// Each wait is 20000 ms: opening the socket, waiting between incoming data packets, and
		// waiting to lease a connection from the pool.
		requestConfig = RequestConfig.custom().setSocketTimeout(20000).setConnectTimeout(20000)
				.setConnectionRequestTimeout(20000).build();
		// created last so the constructor sees the pool and keep-alive strategy
		instance = new HttpUtil();
	}

	public String get(String base_url, String url, Map<String, String> params, String authorization) {
		try {
			// The query comes from buildQuery; with base "api", path "/orders" and query "a=1" the
			// request goes to "api/orders?a=1", and the "?" is appended even when the query is
			// empty.
			url = base_url + url + "?" + BitfinexClient.buildQuery(params);

			if (params == null) {
				params = new HashMap<String, String>();
			}
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Content-Type", "application/json");
			httpGet.setHeader("authorization", authorization);
			httpGet.setConfig(requestConfig);
			// The elapsed time of execute, in milliseconds, is logged at INFO level to the global
			// logger.
			long bs = System.currentTimeMillis();
			HttpResponse httpResponse = httpClient.execute(httpGet);
			long be = System.currentTimeMillis();
			Logger.getGlobal().log(Level.INFO, String.valueOf(be - bs));
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity == null) {
				return "";
			}
			// Closing the content stream in finally releases the connection back to the pool, even
			// when reading fails.
			InputStream is = null;
			String result;
			try {
				is = httpEntity.getContent();
				result = IOUtils.toString(is, "UTF-8");
			} finally {
				if (is != null) {
					is.close();
				}
			}
			System.out.println(result);
			return result;
		} catch (Throwable e) {
			// Any throwable, including IOException, reaches the caller unchanged and without a
			// throws clause.
			throw sneakyThrow(e);
		}
	}

	/**
	 * 长连接POST请求
	 */
	public String post(String baseUrl, String url, Map<String, String> params, String apiKey, String payload,
			String sig) {
		try {
			String result = null;

			url = baseUrl + url;

			// Credentials travel only in headers: the API key, the payload and its signature, all
			// supplied by the caller as given.
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("X-BFX-APIKEY", apiKey);
			httpPost.setHeader("X-BFX-PAYLOAD", payload);
			httpPost.setHeader("X-BFX-SIGNATURE", sig);

			// The body is the params map serialized to JSON by fastjson.
			StringEntity entity = new StringEntity(JSON.toJSONString(params));

			httpPost.setEntity(entity);
			httpPost.setConfig(requestConfig);
			HttpResponse httpResponse = httpClient.execute(httpPost);

			HttpEntity httpEntity = httpResponse.getEntity();

			if (httpEntity == null) {
				return "";
			}
			InputStream is = null;
			try {
				is = httpEntity.getContent();
				result = IOUtils.toString(is, "UTF-8");
			} finally {
				if (is != null) {
					is.close();
				}
			}
			return result;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}

	}

	/**
	 * 长连接DELETE请求
	 */
	public String delete(String baseUrl, String url, Map<String, String> params, String authorization) {
		try {

			url = baseUrl + url;

			// HttpClient's own HttpDelete cannot carry an entity, so the body-capable subclass is
			// used to send params as JSON.
			HttpDeleteWithBody httpDelete = new HttpDeleteWithBody(url);
			httpDelete.setHeader("Content-Type", "application/json");
			httpDelete.setHeader("authorization", authorization);

			StringEntity entity = new StringEntity(JSON.toJSONString(params));
			httpDelete.setEntity(entity);
			httpDelete.setConfig(requestConfig);
			HttpResponse httpResponse = httpClient.execute(httpDelete);

			HttpEntity httpEntity = httpResponse.getEntity();

			if (httpEntity == null) {
				return "";
			}
			InputStream is = null;
			try {
				is = httpEntity.getContent();
				String result = IOUtils.toString(is, "UTF-8");
				// Returning inside try still runs finally, so the stream is closed before the
				// result reaches the caller.
				return result;
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}

	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The RuntimeException return type lets callers write throw sneakyThrow(e), so the
		// compiler treats the catch as ending there; the cast is unchecked and erased, so the
		// original throwable propagates as it is.
		throw (T) thrown;
	}

}
