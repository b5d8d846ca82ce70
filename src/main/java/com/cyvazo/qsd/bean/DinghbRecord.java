/*
 * Holds one page of DinghbRecordInfo entries and totalPages; unlike most replies here its status
 * is a String, so callers compare text, not ints.
 */
package com.cyvazo.qsd.bean;

public class DinghbRecord {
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
		private DinghbRecordInfo[] data;
		private int totalPages;

		public DinghbRecordInfo[] getData() {
			return data;
		}

		public int getTotalPages() {
			return totalPages;
		}
	}
}
