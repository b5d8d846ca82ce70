/*
 * Holds a status, a message and a Data with a RateList array pairing durations with reward rates,
 * plus total amount and total interest as Strings.
 */
package com.cyvazo.qsd.bean;

public class DinghbInfo {
	private int status;
	private String message;
	private Data data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private RateList[] rateList;
		private String totalAmount;
		private String totalInterest;

		public RateList[] getRateList() {
			return rateList;
		}

		public String getTotalAmount() {
			return totalAmount;
		}

		public String getTotalInterest() {
			return totalInterest;
		}
	}
}
