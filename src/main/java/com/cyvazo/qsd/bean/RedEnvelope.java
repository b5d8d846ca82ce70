/*
 * Holds one page of RedEnvelopeInfo entries with status, message, totalPages and totalCount; a
 * missing array stays null, so callers check before iterating.
 */
package com.cyvazo.qsd.bean;

public class RedEnvelope {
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
		private RedEnvelopeInfo[] data;
		private int totalPages;
		private int totalCount;

		public RedEnvelopeInfo[] getData() {
			return data;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public int getTotalCount() {
			return totalCount;
		}
	}
}
