/*
 * Holds one page of FundInfo entries and totalPages, with a String status and message, so status
 * checks compare text rather than ints.
 */
package com.cyvazo.qsd.bean;

public class Fund {
	private String status;
	private String message;
	private Data data;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private FundInfo[] data;
		private int totalPages;

		public FundInfo[] getData() {
			return data;
		}

		public int getTotalPages() {
			return totalPages;
		}
	}
}
