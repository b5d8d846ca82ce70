/*
 * Holds a status, a message and an array of Data entries, each with rateDate, rate and
 * promotionRate as Strings that must be parsed before any math.
 */
package com.cyvazo.qsd.bean;

public class SevenRate {
	private int status;
	private String message;
	private Data[] data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Data[] getData() {
		return data;
	}

	public static class Data {
		private String promotionRate;
		private String rate;
		private String rateDate;

		public String getPromotionRate() {
			return promotionRate;
		}

		public String getRate() {
			return rate;
		}

		public String getRateDate() {
			return rateDate;
		}
	}
}
