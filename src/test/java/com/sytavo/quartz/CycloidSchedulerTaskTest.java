/*
 * Runs CycloidSchedulerTask.main on buy.xml files written into the working directory, then reads
 * back the default Quartz scheduler it leaves running. It checks the BUY jobs kept, their cron
 * triggers and job data, and, with ExchangeStub as the exchange, the orders those jobs place. Both
 * tests use that one default scheduler, so shutDown stops it and the exchange after each test.
 */
package com.sytavo.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.quartz.listeners.JobListenerSupport;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import exchange.ExchangeStub;

public class CycloidSchedulerTaskTest {

	// "my-api-key" and "my-api-secret" DES-encrypted with the key text "buyerkey"
	private static final String ACCESS_ID = "d68d31fabbbd2efa47fc11d471fef30c";
	private static final String ACCESS_KEY = "07deb4fde568b051d35165f1262d2504";

	private Scheduler sched;
	private HttpServer server;

	@After
	public void shutDown() throws Exception {
		if (sched != null) {
			sched.shutdown(true);
		}
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Entries share the key text and both encrypted credentials; only the other seven fields vary.
	 */
	private static String market(String name, String model, String amount, String num, String price, String type, String time) {
		return "<market name=\"" + name + "\"><encrypt>buyerkey</encrypt><accessId>" + ACCESS_ID + "</accessId><accessKey>"
				+ ACCESS_KEY + "</accessKey><model>" + model + "</model><amount>" + amount + "</amount><num>" + num
				+ "</num><price>" + price + "</price><type>" + type + "</type><time>" + time + "</time></market>";
	}

	/**
	 * getDefaultScheduler hands back the running scheduler of the same name rather than a new one,
	 * which is how the tests see what main scheduled.
	 */
	private void schedule(String... markets) throws Exception {
		Files.writeString(Path.of("buy.xml"), "<buy>" + String.join("", markets) + "</buy>");
		CycloidSchedulerTask.main(new String[0]);
		sched = StdSchedulerFactory.getDefaultScheduler();
	}

	@Test
	public void schedulesOnlyValidEntries() throws Exception {
		// Only BTCUSD and ETHUSD are expected as jobs. The other five carry, among other values,
		// the model fixed_price, the amount 600.01, the type exchange stop and the unpadded time
		// 9:30.
		schedule(market("BTCUSD", "fixed_amount", "100", "5", "bid", "exchange limit", "09:30"),
				market("ETHUSD", "fixed_num", "100", "0.2", "last", "exchange market", "23:05"),
				market("XRPUSD", "fixed_num", "0", "1", "bid", "exchange limit", "09:30"),
				market("EOSUSD", "fixed_price", "100", "1", "bid", "exchange limit", "09:30"),
				market("NEOUSD", "fixed_amount", "600.01", "0", "bid", "exchange limit", "09:30"),
				market("QTMUSD", "fixed_num", "0", "1", "bid", "exchange stop", "09:30"),
				market("BCHUSD", "fixed_num", "0", "1", "bid", "exchange limit", "9:30"));

		Set<JobKey> keys = sched.getJobKeys(GroupMatcher.jobGroupEquals("BUY"));
		assertEquals(Set.of(new JobKey("BTCUSD", "BUY"), new JobKey("ETHUSD", "BUY")), keys);
		CronTrigger trigger = (CronTrigger) sched.getTriggersOfJob(new JobKey("BTCUSD", "BUY")).get(0);
		// The time 09:30 gives second 0, minute 30, hour 09, every day of every month, with no set
		// weekday.
		assertEquals("0 30 09 * * ?", trigger.getCronExpression());
		JobDataMap data = sched.getJobDetail(new JobKey("BTCUSD", "BUY")).getJobDataMap();
		// The credentials arrive decrypted. A fixed_amount entry keeps its amount 100, while num,
		// given as 5, is reset to 0.0.
		assertEquals(Map.of("market", "BTCUSD", "model", "fixed_amount", "amount", "100", "num", "0.0", "price", "bid",
				"type", "exchange limit", "accessId", "my-api-key", "accessKey", "my-api-secret"), new HashMap<>(data.getWrappedMap()));
		// A fixed_num entry gets the reverse: amount 100 becomes 0.0 and num 0.2 is kept.
		data = sched.getJobDetail(new JobKey("ETHUSD", "BUY")).getJobDataMap();
		assertEquals("0.0", data.getString("amount"));
		assertEquals("0.2", data.getString("num"));
	}

	@Test
	public void scheduledBuysPlaceOrders() throws Exception {
		ExchangeStub exchange = new ExchangeStub("my-api-key", "my-api-secret", "BTCUSD:400:401:400.2",
				"ETHUSD:300:301:300.2", "EOSUSD:5:6:5.5");
		server = exchange.start(0);
		System.setProperty("baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
		// the last entry holds other keys ("other-key", "other-secret"): each market signs with its own
		schedule(market("BTCUSD", "fixed_amount", "100", "0", "bid", "exchange limit", "09:30"),
				market("ETHUSD", "fixed_num", "0", "0.5", "bid", "exchange market", "09:30"),
				market("EOSUSD", "fixed_num", "0", "2", "350", "exchange limit", "09:30")
						.replace(ACCESS_ID, "6245fa46b1cfaf9ffb7ace54c46abdd3").replace(ACCESS_KEY, "c756eac9d4ee4837b68985478ca9c349"));

		// jobWasExecuted runs after every job whether it threw or not, so three counts mean all
		// BUY jobs have finished, with no sleeping.
		CountDownLatch done = new CountDownLatch(3);
		sched.getListenerManager().addJobListener(new JobListenerSupport() {
			public String getName() {
				return "done";
			}

			public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
				done.countDown();
			}
		});
		// Firing each job now avoids waiting for the 09:30 cron time.
		for (JobKey key : sched.getJobKeys(GroupMatcher.jobGroupEquals("BUY"))) {
			sched.triggerJob(key);
		}
		assertTrue(done.await(30, TimeUnit.SECONDS));

		// 2 × 350 = 700 is over 600: no order for EOSUSD
		assertEquals(2, exchange.orders.size());
		// Jobs may run in parallel, so orders are matched by symbol, not by position.
		Map<String, JSONObject> bySymbol = new HashMap<>();
		exchange.orders.forEach(o -> bySymbol.put(o.getString("symbol"), o));
		JSONObject limit = bySymbol.get("BTCUSD");
		// The limit price is the bid 400. The amount is 100 divided by the mid 400.5, about
		// 0.249688.
		assertEquals("400", limit.getString("price"));
		assertEquals(100 / 400.5, limit.getDoubleValue("original_amount"), 1e-6);
		assertEquals("buy", limit.getString("side"));
		JSONObject market = bySymbol.get("ETHUSD");
		// The market order carries the last price 300.2 even though its entry names bid, and uses
		// num 0.5 as its amount.
		assertEquals("300.2", market.getString("price"));
		assertEquals("0.5", market.getString("original_amount"));
		assertEquals("exchange market", market.getString("type"));
	}
}
