/*
 * Runs one ticker request and one limit buy of 0.02 BCHUSD at price 100 against the baseUrl system
 * property or the built-in address, then prints the order response.
 */
package com.sytavo.quartz;

public class BitfinexDemo {

	public static void main(String[] args) throws Exception {
	
		BitfinexClient bitfinexClient = new BitfinexClient(System.getProperty("baseUrl", "https://api.sytavo.com"), "", "");

		/**
		 * public API, no need to set parameters
		 */
		String ticker = bitfinexClient.getTicker(CurrencyPair.BCHUSD.toString());

		/**
		 * private API
		 */
		String bitfinexResponse = bitfinexClient.placeOrder(CurrencyPair.BCHUSD.toString(), BitfinexClient.OrderSide.ORDER_TYPE_BUY, "0.02", "100", "exchange limit");
		System.out.println(bitfinexResponse);
	}

}
