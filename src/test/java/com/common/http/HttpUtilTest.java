/*
 * Tests HttpUtil against a local HTTP server that records each request as one line. It checks that
 * delete sends its parameters as a JSON body with no query string. It also checks that get puts
 * sorted parameters into the query and returns an empty string when the answer is a bodiless 204.
 */
package com.common.http;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpUtilTest {

	private HttpServer peer;
	private String baseUrl;
	private String seen;

	@Before
	public void startPeer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back into baseUrl after start.
		peer = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		// echoes the request back as "METHOD query body", or answers 204 with no body at /empty
		peer.createContext("/", ex -> {
			seen = ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = "ok".getBytes();
			if (ex.getRequestURI().getPath().equals("/empty")) {
				ex.sendResponseHeaders(204, -1);
			} else {
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		peer.start();
		baseUrl = "http://127.0.0.1:" + peer.getAddress().getPort();
	}

	@After
	public void stopPeer() {
		peer.stop(0);
	}

	@Test
	public void deleteCarriesJsonBody() {
		assertEquals("ok", HttpUtil.getInstance().delete(baseUrl, "/v1/order/cancel", Map.of("order_id", "7"), "sig"));
		// The middle part prints as null because getQuery gives null when the URI has no query, so
		// delete put nothing there.
		assertEquals("DELETE null {\"order_id\":\"7\"}", seen);
	}

	@Test
	public void getSendsSortedQueryAndAnswersEmptyWithoutBody() {
		assertEquals("", HttpUtil.getInstance().get(baseUrl, "/empty", Map.of("b", "2", "a", "1"), "sig"));
		// Map.of has no fixed iteration order, so the expected a=1&b=2 holds only if get orders
		// the keys.
		assertEquals("GET a=1&b=2 ", seen);
	}
}
