package com.cyvazo.qsd.bean;

/**
 * Response wrapper with a numeric status, a message and an array of RedEnvelopeInfo entries.
 */
public class UseRedEnvelope {
	private int status;
	private String message;
	private RedEnvelopeInfo[] data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public RedEnvelopeInfo[] getData() {
		return data;
	}
}
