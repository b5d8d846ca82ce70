/*
 * Holds a status, a message and an array of banks, each with code, name, day and single limits and
 * an enable field.
 */
package com.cyvazo.qsd.bean;

public class SftBankCard {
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
		private String bankCode;
		private String bankName;
		private String dayUpperLimit;
		/**
		 * enable is a String, not a boolean, so callers compare its text, and it is null when
		 * absent.
		 */
		private String enable;
		private String singleUpperLimit;

		public String getBankCode() {
			return bankCode;
		}

		public String getBankName() {
			return bankName;
		}

		public String getDayUpperLimit() {
			return dayUpperLimit;
		}

		public String getEnable() {
			return enable;
		}

		public String getSingleUpperLimit() {
			return singleUpperLimit;
		}
	}
}
