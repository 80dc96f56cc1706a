/*
 * Lists the supported trading pairs, each printing as its own symbol.
 */
package com.sytavo.quartz;

public enum CurrencyPair {

    BCHUSD("BCHUSD"),
    BTCUSD("BTCUSD"),
    EOSUSD("EOSUSD"),
    ETHUSD("ETHUSD"),
    QTMUSD("QTMUSD"),
    NEOUSD("NEOUSD");
    

	private String symbol;

	CurrencyPair(String symbol) {
		this.symbol = symbol;
	}

	@Override
	public final String toString() {
		return symbol;
	}

	/**
	 * Trims the input and matches a constant name exactly and case-sensitively; null or an unknown
	 * name yields null instead of an exception.
	 */
	public static CurrencyPair parse(String name) {
		if (name == null) {
			return null;
		}
		try {
			return Enum.valueOf(CurrencyPair.class, name.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
