/*
 * Paged wallet history response: the outer data holds one page of WalletRecordInfo entries plus
 * the total page count.
 */
package com.cyvazo.qsd.bean;

public class WalletRecord {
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

	/**
	 * Both levels are called data, so getData().getData() is the path to the record array.
	 */
	public static class Data {
		private WalletRecordInfo[] data;
		private int totalPages;

		public WalletRecordInfo[] getData() {
			return data;
		}

		public int getTotalPages() {
			return totalPages;
		}
	}
}
