/*
 * Holds a status and a Data wrapping one content string for a single news item.
 */
package com.cyvazo.qsd.bean;

public class NewsDetail {
	private int status;
	private Data data;

	public int getStatus() {
		return status;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private String content;

		public String getContent() {
			return content;
		}
	}
}
