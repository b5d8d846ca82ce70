/*
 * Holds a status code and an array of Data entries, each carrying only an encryptId string.
 */
package com.cyvazo.qsd.bean;

public class AutumnRedEnvelope {
	private int status;
	private Data[] data;

	public int getStatus() {
		return status;
	}

	public Data[] getData() {
		return data;
	}

	public static class Data {
		private String encryptId;

		public String getEncryptId() {
			return encryptId;
		}
	}
}
