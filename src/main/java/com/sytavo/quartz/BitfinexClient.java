/*
 * Signs and sends requests to an exchange's HTTP API for ticker lookups and new orders, all
 * through the private request method. request adds the access id and takes an Md5Util signature
 * over the map. It then adds the path and a nonce, serialises the map to JSON, Base64-encodes it
 * and computes a hex HMAC-SHA384 of that text with the secret. GET and DELETE pass HttpUtil the
 * MD5 signature, while POST passes the API key, the Base64 payload and the HMAC.
 */
package com.sytavo.quartz;

import com.alibaba.fastjson.JSON;
import com.common.http.HttpUtil;
import com.common.util.Md5Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpException;

public class BitfinexClient {


    private String secretKey, apiKey;
    private String baseUrl;
    /**
     * Seeded with the construction time in milliseconds and pre-incremented in request, so each
     * call on one instance sends a value one above the last.
     */
    private long nonce = System.currentTimeMillis();


    public BitfinexClient(String baseUrl, String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.baseUrl = baseUrl;
    }


    /**
     * BCHUSD gives the path /v1/pubticker/BCHUSD, and request still adds access_id, request and
     * nonce to the empty map.
     */
    public final String getTicker(String currencyPair) throws HttpException, IOException {
        return request("/v1/pubticker/" + currencyPair, new HashMap<>(), HttpMethod.GET);
    }


    /**
     * Submit a order
     *
     * @param symbol      The symbol the order relates to
     * @param side        sell/buy
     * @param amount      Order size
     * @param price       Price
     * @param orderTypeId exchange limit/exchange market
     * @return the server response
     */
    public final String placeOrder(String symbol, OrderSide side, String amount, String price, String orderTypeId) throws HttpException, IOException {
        Map<String, String> params = new HashMap<>();

        params.put("symbol", symbol);
        params.put("amount", String.valueOf(amount));
        params.put("price", String.valueOf(price));
        params.put("side", side.toString());

        params.put("type", orderTypeId);
        params.put("exchange", "bitfinex");

        return request("/v1/order/new", params, HttpMethod.POST);
    }


    /**
     * Mutates the caller's map, which afterwards also holds access_id, request and nonce.
     */
    private String request(String path, Map<String, String> params, HttpMethod httpMethod) throws HttpException, IOException {
        params.put("access_id", apiKey);
    	// Computed before request and nonce are added, so the MD5 signature covers only the
    	// caller's fields plus access_id.
    	String signature = Md5Util.sign(params,secretKey);
        params.put("request", path);
        params.put("nonce", Long.toString(++nonce));
        
    	String postData = JSON.toJSONString(params);
        String postDataBase64 = Base64.getEncoder().encodeToString(postData.getBytes());
        String bitfinexApiSign = hmac(postDataBase64,secretKey,"HmacSHA384");
        HttpUtil httpUtil = HttpUtil.getInstance();
        switch (httpMethod) {
            case GET:
            	
                return httpUtil.get(baseUrl, path, params, signature);
            case POST:
            	return  httpUtil.post(baseUrl, path, params, apiKey, postDataBase64, bitfinexApiSign);
            case DELETE:
            	return httpUtil.delete(baseUrl, path, params, signature);
            default:
            	return httpUtil.get(baseUrl, path, params, signature);
        }
    }

    /**
     * Gives lowercase hex, two characters per byte, so HmacSHA384's 48 bytes yield 96 characters;
     * if one of the caught exceptions occurs it returns null.
     */
    private static String hmac(String source, String key, String method) {
        String result = null;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), method);
            Mac mac = Mac.getInstance(method);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(source.getBytes("ASCII"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < rawHmac.length; i++) {
                // Masking with 0xFF turns byte -1 into 255, printed as ff; byte 10 prints as a and
                // is padded to 0a.
                String hex = Integer.toHexString(0xFF & rawHmac[i]);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            result = sb.toString();
        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException | IllegalArgumentException e) {
            
        }
        return result;
    }
    /**
     * True for null, for text that is empty after trimming, and for the trimmed word null, which
     * is matched case-sensitively.
     */
    public static boolean isBlank(String value) {
		if (value == null) {
			return true;
		}

		String nvalue = value.trim();
		if (nvalue.length() == 0) {
			return true;
		}

		if (nvalue.equals("null")) {
			return true;
		}
		return false;
	}
    
    enum HttpMethod {
    	GET,POST,DELETE
    }
    
	public enum OrderSide {
		ORDER_TYPE_SELL("sell"),
		ORDER_TYPE_BUY("buy");
		
		private String value;
		
		private OrderSide(String value) {
			this.value = value;
		}
		
		@Override
		public final String toString() {
			return value;
		}

		  
	};
    /**
     * Sorts keys in String order and joins key=value pairs with & and no trailing separator, so
     * {b=2, a=1} gives a=1&b=2 and an empty map gives an empty string.
     */
    public static String buildQuery(Map<String, String> params) {
        List<String> paramList = new ArrayList<String>(params.keySet());
        Collections.sort(paramList);

        String queryString = "";
        for (int i = 0; i < paramList.size(); i++) {
            String key = paramList.get(i);
            String value = params.get(key);
            if (i == paramList.size() - 1)
                queryString += key + "=" + value;
            else
                queryString += key + "=" + value + "&";
        }
        
        return queryString;
    }
}
