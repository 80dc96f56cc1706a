/*
 * Writes a two-market test.xml into the working directory and expects DomXML.main to print each
 * market's name, type, price and time to standard output, which the test captures.
 */
package com.common.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class DomXMLTest {

	@Test
	public void printsEachMarket() throws Exception {
		Files.writeString(Path.of("test.xml"), "<markets>"
				+ "<market name=\"BTCUSD\"><amount>100</amount><price>bid</price><type>exchange limit</type><time>09:30</time></market>"
				+ "<market name=\"ETHUSD\"><amount>50</amount><price>2200</price><type>exchange market</type><time>10:05</time></market>"
				+ "</markets>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Output goes to a buffer and is restored in finally, so a failing main still leaves
		// System.out in place for later tests.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			DomXML.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString(StandardCharsets.UTF_8);
		assertTrue(printed, printed.contains("BTCUSD") && printed.contains("exchange limit") && printed.contains("09:30"));
		assertTrue(printed, printed.contains("ETHUSD") && printed.contains("2200") && printed.contains("10:05"));
	}
}
