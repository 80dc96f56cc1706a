/*
 * Runs one scheduled buy. It reads the market's settings from the job data, fetches that market's
 * ticker and resolves the order price and size. It submits the order unless its value exceeds 600,
 * then prints the response or reports the caught exception.
 */
package com.sytavo.quartz;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import org.apache.http.HttpException;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class OrderJob implements Job {

	private String baseUrl = System.getProperty("baseUrl", "https://api.sytavo.com");
	/**
	 * Built at each run with the market's own credentials from the job data.
	 */
	private BitfinexClient client;

	public void execute(JobExecutionContext context) {

		String market = context.getJobDetail().getJobDataMap().getString("market");
		String modelType = context.getJobDetail().getJobDataMap().getString("model");
		String amount = context.getJobDetail().getJobDataMap().getString("amount");
		String cp_num = context.getJobDetail().getJobDataMap().getString("num");
		String orderPrice = context.getJobDetail().getJobDataMap().getString("price");
		String orderType = context.getJobDetail().getJobDataMap().getString("type");
		// A client made per run starts its nonce from the current time rather than continuing an
		// older instance's counter.
		client = new BitfinexClient(baseUrl, context.getJobDetail().getJobDataMap().getString("accessId"), context.getJobDetail().getJobDataMap().getString("accessKey"));
		
		String bitfinexResponse = "";
		try {
			String tickerResult = client.getTicker(market);
			TickerModel tickerModel = JSON.parseObject(tickerResult, TickerModel.class);
			if ("exchange limit".equals(orderType)) {
				// For limit orders the keywords bid, ask, mid and last pick that ticker field; any
				// other text is used as the literal price.
				if ("bid".equals(orderPrice)) {
					orderPrice = tickerModel.getBid();
				}else if ("ask".equals(orderPrice)) {
					orderPrice = tickerModel.getAsk();
				}else if ("mid".equals(orderPrice)) {
					orderPrice = tickerModel.getMid();
				}else if ("last".equals(orderPrice)) {
					orderPrice = tickerModel.getLast_price();
				}
			}else if ("exchange market".equals(orderType)) {
				orderPrice = tickerModel.getLast_price();
			}
			float num = 0f;
			if ("fixed_amount".equals(modelType)) {
				// Size is the fixed spend divided by the mid price, e.g. amount 100 at mid 400
				// buys 0.25.
				num = Float.parseFloat(amount)/Float.parseFloat(tickerModel.getMid());
			}else {
				num = Float.parseFloat(cp_num);
			}
			
			float sum = num*Float.parseFloat(orderPrice);
			// Example: 0.25 at price 400 is 100, under the 600 cap, so the order is sent.
			if (sum > 600) {
				bitfinexResponse = "execute job failture ,price is "+orderPrice+",num is "+num+",sum amount is too larger,please reset!";
			}else {
				// The float becomes text via Float.toString, which gives scientific notation such
				// as 1.0E-4 for sizes below 0.001.
				bitfinexResponse = client.placeOrder(market, BitfinexClient.OrderSide.ORDER_TYPE_BUY, num+"", orderPrice, orderType);
			}
			
		} catch (HttpException e) {
			e.printStackTrace();
			System.out.println("HttpException");
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("IOException");
		}finally{
			// Prints the empty string when an HTTP or IO exception was caught.
			System.out.println(bitfinexResponse);
		}

	}

}
