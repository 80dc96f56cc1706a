/*
 * Runs BitfinexDemo and BitfinexClient against ExchangeStub on a free local port, started before
 * and stopped after each test. The tests check that the ticker needs no keys and that orders are
 * refused unless both key and signature match. They also check that Md5Util signs a sorted query
 * with the secret appended.
 */
package com.sytavo.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.common.util.Md5Util;
import com.sun.net.httpserver.HttpServer;

import exchange.ExchangeStub;

public class BitfinexClientTest {

	/**
	 * The exchange knows one ticker, BCHUSD with bid 300 and ask 301, so its mid is 300.5, the
	 * value the demo test looks for.
	 */
	private ExchangeStub exchange = new ExchangeStub("my-api-key", "my-api-secret", "BCHUSD:300:301:300.5");
	private HttpServer server;
	private String baseUrl;

	@Before
	public void startExchange() throws Exception {
		server = exchange.start(0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopExchange() {
		server.stop(0);
	}

	@Test
	public void demoReadsTickerAndGetsOrderAnswer() throws Exception {
		// The demo finds the local exchange through the baseUrl system property.
		System.setProperty("baseUrl", baseUrl);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			BitfinexDemo.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// the ticker is public; the order, signed with the demo's empty keys, is refused
		assertTrue(out.toString(), out.toString().contains("\"mid\":\"300.5\""));
		assertTrue(out.toString(), out.toString().contains("{\"message\":\"Invalid X-BFX-APIKEY\"}"));
	}

	@Test
	public void ordersAreSignedWithTheSecret() throws Exception {
		String refused = new BitfinexClient(baseUrl, "my-api-key", "wrong-secret").placeOrder("BCHUSD",
				BitfinexClient.OrderSide.ORDER_TYPE_BUY, "0.02", "100", "exchange limit");
		assertEquals("{\"message\":\"Invalid X-BFX-SIGNATURE\"}", refused);
		// A refused order is not recorded, so the list stays empty until the correctly signed
		// order arrives.
		assertEquals(0, exchange.orders.size());

		new BitfinexClient(baseUrl, "my-api-key", "my-api-secret").placeOrder("BCHUSD",
				BitfinexClient.OrderSide.ORDER_TYPE_BUY, "0.02", "100", "exchange limit");
		assertEquals(1, exchange.orders.size());
		assertEquals("0.02", exchange.orders.get(0).getString("original_amount"));
		assertEquals("100", exchange.orders.get(0).getString("price"));
	}

	@Test
	public void md5SignsSortedQueryWithSecret() throws Exception {
		Map<String, String> params = Map.of("symbol", "BCHUSD", "access_id", "id");
		// The expected input has the keys sorted, access_id before symbol, joined with &, then
		// secret_key=s appended; its upper-case hex MD5 must equal the sign.
		byte[] md5 = MessageDigest.getInstance("MD5").digest("access_id=id&symbol=BCHUSD&secret_key=s".getBytes());
		assertEquals(HexFormat.of().withUpperCase().formatHex(md5), Md5Util.sign(params, "s"));
	}
}
