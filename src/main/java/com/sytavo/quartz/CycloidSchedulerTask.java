/*
 * Reads ./buy.xml and turns each market element into a daily Quartz job that runs OrderJob. For
 * every element it decrypts the access id and key with DES, using the encrypt text as key
 * material, then reads and checks the order settings. When a check fails it prints a message and
 * skips the element. Each valid entry gets a cron expression built from its HH:mm time and a
 * JobDetail whose data map carries every value OrderJob reads. The scheduler starts only after all
 * elements are processed.
 */
package com.sytavo.quartz;

import com.common.util.DESCoder;
import com.common.util.HexCoder;

import java.security.Key;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CycloidSchedulerTask {

	public static void main(String[] args) throws Exception {

		// get the schedulefactory
		SchedulerFactory schedulerFactory = new StdSchedulerFactory();
		Scheduler sched = schedulerFactory.getScheduler();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities from the config file
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse("./buy.xml");
		NodeList entries = document.getElementsByTagName("market");

		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			
			String market = entry.getAttribute("name");
			
			// Each child element must exist and hold text; if one is missing, item(0) returns null
			// and the chained call throws, which ends main before the scheduler starts.
			String encrypt = entry.getElementsByTagName("encrypt").item(0).getFirstChild().getNodeValue();
			Key key = DESCoder.toKey(encrypt.getBytes());
			// The element text is hex, turned into bytes, decrypted with the DES key and read back
			// as a String in the platform charset.
			String accessId = new String(DESCoder.decrypt(HexCoder.toBytes(entry.getElementsByTagName("accessId").item(0).getFirstChild().getNodeValue().toCharArray()), key));
			String accessKey = new String(DESCoder.decrypt(HexCoder.toBytes(entry.getElementsByTagName("accessKey").item(0).getFirstChild().getNodeValue().toCharArray()), key));
			// These are static, so a later market element replaces them; each job carries its own
			// market's keys in its job data.
			Credentials.accessId = accessId;
			Credentials.accessKey = accessKey;
			
			String model = entry.getElementsByTagName("model").item(0).getFirstChild().getNodeValue();
			String amount = entry.getElementsByTagName("amount").item(0).getFirstChild().getNodeValue();
			String num = entry.getElementsByTagName("num").item(0).getFirstChild().getNodeValue();
			String price = entry.getElementsByTagName("price").item(0).getFirstChild().getNodeValue();
			String type = entry.getElementsByTagName("type").item(0).getFirstChild().getNodeValue();
			String time = entry.getElementsByTagName("time").item(0).getFirstChild().getNodeValue();

			System.out.println("market:" + market);
			System.out.println("model:"+model);
			// Each model zeroes the value it does not use: fixed_amount sets num to 0.0 and
			// fixed_num sets amount to 0.0; any other model keeps both and is rejected below.
			if ("fixed_amount".equals(model)) {
				num = "0.0";
				System.out.println("amount:" + amount);
				System.out.println("num: fixed_amount model ,num value will be calculated");
			}else if ("fixed_num".equals(model)) {
				amount = "0.0";
				System.out.println("num:" + num);
			}
			System.out.println("price:" + price);
			System.out.println("type:" + type);
			System.out.println("time:" + time);

			// check args
			if (CurrencyPair.parse(market) == null) {
				System.out.println("not support the market：" + market + ",please reset!");
				continue;
			}
			if ("fixed_amount".equals(model)) {
				// Only fixed_amount has its amount range-checked, and values above 600 or below
				// 0.1f are refused. A non-numeric amount throws NumberFormatException and ends
				// main. The num of fixed_num is not checked here.
				if (BitfinexClient.isBlank(amount) || Double.parseDouble(amount) > 600 || Double.parseDouble(amount) < 0.1f) {
					System.out.println("amount is not legal：" + amount + ",please reset!");
					System.out.println("-----------------------------------------------");
					continue;
				}
			}else if(!"fixed_num".equals(model)){
				System.out.println("model is not legal：" + model + ",please reset!");
				System.out.println("-----------------------------------------------");
				continue;
			}
			if (!("exchange limit".equals(type) || "exchange market".equals(type))) {
				System.out.println("not support the type：" + type + ",please reset!");
				System.out.println("-----------------------------------------------");
				continue;
			}
			// The value is expected as HH:mm; the split below needs the colon in the middle.
			if (BitfinexClient.isBlank(time) || time.length() != 5 || time.indexOf(':') != 2) {
				System.out.println("time is not legal：" + time + ",please reset!");
				System.out.println("-----------------------------------------------");
				continue;
			}
			// crontab rule
			String cron = "0 " + time.split(":")[1] + " " + time.split(":")[0] + " * * ?";

			// create the scheduled job
			JobDetail job = 
					JobBuilder.newJob(OrderJob.class)
					.withIdentity(market, "BUY").build();
					job.getJobDataMap().put("market",market);
					job.getJobDataMap().put("model",model);
					job.getJobDataMap().put("amount",amount);
					job.getJobDataMap().put("num",num);
					job.getJobDataMap().put("price",price);
					job.getJobDataMap().put("type",type);
					job.getJobDataMap().put("accessId",accessId);
					job.getJobDataMap().put("accessKey",accessKey);
					

			// get the trigger
			CronTrigger trigger = TriggerBuilder.newTrigger()
					.withIdentity("trigger" + i, "BUY")
					.withSchedule(CronScheduleBuilder.cronSchedule(cron)).build();

			
			// Returns the first fire time, printed below. Because the job key is the market name
			// in group BUY, a second element with the same market name makes this call throw.
			Date nextTriggerDate = sched.scheduleJob(job, trigger);
			
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
			String dateStr = sdf.format(nextTriggerDate);

			System.out.println(job.getKey() + " well be execute at: " + dateStr + ",and run the rule repeat: "
					+ trigger.getCronExpression());
			System.out.println("-----------------------------------------------");
			
		}
		sched.start();
	}
	
}
