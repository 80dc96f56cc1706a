/*
 * Parses ./test.xml, resolved against the working directory, with DOM. For each market element it
 * prints the name attribute and the text of its amount, price, type and time children, each entry
 * followed by a dashed line. External general and parameter entities are switched off on the
 * factory before the builder is created, because the builder takes its configuration from the
 * factory at creation.
 */
package com.common.util;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DomXML {
	public static void main(String[] args) throws IOException, ParserConfigurationException, SAXException {

		// 得到DOM解析器的工厂实例
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// 从DOM工厂获得DOM解析器
		DocumentBuilder db = dbf.newDocumentBuilder();
		// 解析XML文档的输入流，得到一个Document
		Document doc = db.parse("./test.xml");
		// 得到所有市场结点的集合
		NodeList ml = doc.getElementsByTagName("market");
		// 遍历每个市场结点
		for (int i = 0; i < ml.getLength(); i++) {
			// 得到每个结点
			Element marketE = (Element) ml.item(i);
			// 得到市场名称
			String name = marketE.getAttribute("name");
			// 得到数量
			String amount = marketE.getElementsByTagName("amount").item(0).getFirstChild().getNodeValue();
			// 得到价格
			String price = marketE.getElementsByTagName("price").item(0).getFirstChild().getNodeValue();
			// 得到类型
			String type = marketE.getElementsByTagName("type").item(0).getFirstChild().getNodeValue();

			String time = marketE.getElementsByTagName("time").item(0).getFirstChild().getNodeValue();
			// 打印出相关的信息
			System.out.println("市场:" + name);
			System.out.println("数量:" + amount);
			System.out.println("价钱:" + price);
			System.out.println("类型:" + type);
			System.out.println("时间:" + time);
			System.out.println("-----------------------------------");
		}

	}
}
