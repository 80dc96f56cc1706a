/*
 * Stand-in for the exchange's REST API, so that the client, the demo and the scheduled buys run on
 * this machine: the public ticker and signed new orders, nothing else. Not the exchange itself.
 *
 * java -cp 'target/lib/*' stubs/exchange/ExchangeStub.java <port> <apiKey> <secret> SYMBOL:bid:ask:last ...
 */
package exchange;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ExchangeStub {

	private static final String ORDER_PATH = "/v1/order/new";

	private final String apiKey;
	private final String secret;
	private final Map<String, JSONObject> tickers = new HashMap<>();
	private final AtomicLong ids = new AtomicLong();
	/** every order taken, as answered */
	public final List<JSONObject> orders = new CopyOnWriteArrayList<>();

	/** tickers as SYMBOL:bid:ask:last; mid is (bid + ask) / 2 */
	public ExchangeStub(String apiKey, String secret, String... tickers) {
		this.apiKey = apiKey;
		this.secret = secret;
		for (String t : tickers) {
			String[] f = t.split(":");
			JSONObject ticker = new JSONObject();
			ticker.put("bid", f[1]);
			ticker.put("ask", f[2]);
			ticker.put("last_price", f[3]);
			ticker.put("mid", new BigDecimal(f[1]).add(new BigDecimal(f[2])).divide(BigDecimal.valueOf(2)).toPlainString());
			this.tickers.put(f[0], ticker);
		}
	}

	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v1/pubticker/", this::ticker);
		server.createContext(ORDER_PATH, this::order);
		server.start();
		return server;
	}

	private void ticker(HttpExchange ex) throws IOException {
		String symbol = ex.getRequestURI().getPath().substring("/v1/pubticker/".length());
		JSONObject ticker = tickers.get(symbol);
		if (ticker == null) {
			refuse(ex, "Unknown symbol " + symbol);
		} else {
			answer(ex, 200, ticker);
		}
	}

	private void order(HttpExchange ex) throws IOException {
		String payload = ex.getRequestHeaders().getFirst("X-BFX-PAYLOAD");
		if (!apiKey.equals(ex.getRequestHeaders().getFirst("X-BFX-APIKEY"))) {
			refuse(ex, "Invalid X-BFX-APIKEY");
			return;
		}
		// Only key and signature are checked here, and any nonce in the payload is accepted,
		// unlike the exchange, which refuses a nonce not above the last one used with that key.
		if (payload == null || !sign(payload).equals(ex.getRequestHeaders().getFirst("X-BFX-SIGNATURE"))) {
			refuse(ex, "Invalid X-BFX-SIGNATURE");
			return;
		}
		JSONObject request = JSON.parseObject(new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8));
		if (!ORDER_PATH.equals(request.getString("request"))) {
			refuse(ex, "Payload request is not " + ORDER_PATH);
			return;
		}
		if (!tickers.containsKey(request.getString("symbol"))) {
			refuse(ex, "Unknown symbol " + request.getString("symbol"));
			return;
		}
		// The order is only recorded, never matched or filled. The answer holds just these six
		// fields, fewer than the exchange returns for a new order.
		JSONObject order = new JSONObject();
		order.put("id", ids.incrementAndGet());
		order.put("symbol", request.getString("symbol"));
		order.put("side", request.getString("side"));
		order.put("type", request.getString("type"));
		order.put("price", request.getString("price"));
		order.put("original_amount", request.getString("amount"));
		orders.add(order);
		System.out.println("order taken: " + order);
		answer(ex, 200, order);
	}

	private String sign(String payload) {
		try {
			Mac mac = Mac.getInstance("HmacSHA384");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA384"));
			return HexFormat.of().formatHex(mac.doFinal(payload.getBytes(StandardCharsets.US_ASCII)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void refuse(HttpExchange ex, String message) throws IOException {
		System.out.println("refused: " + message);
		JSONObject body = new JSONObject();
		body.put("message", message);
		answer(ex, 400, body);
	}

	private static void answer(HttpExchange ex, int status, JSONObject body) throws IOException {
		byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		String[] tickers = java.util.Arrays.copyOfRange(args, 3, args.length);
		new ExchangeStub(args[1], args[2], tickers).start(Integer.parseInt(args[0]));
		System.out.println("exchange stand-in on http://127.0.0.1:" + args[0]);
	}
}
