/*
 * Keeps one ticker answer as four strings with plain getters and setters. The names follow the
 * answer's JSON keys, last_price included. Prices stay text, so any sum or comparison must parse
 * them first.
 */
package com.sytavo.quartz;

/**
 * The exchange's ticker answer, e.g. {"mid":"400.5","bid":"400","ask":"401","last_price":"400.2"}.
 */
public class TickerModel {

	private String mid;
	private String bid;
	private String ask;
	private String last_price;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getAsk() {
		return ask;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}

	public String getLast_price() {
		return last_price;
	}

	public void setLast_price(String last_price) {
		this.last_price = last_price;
	}
}
