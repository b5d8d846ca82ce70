/*
 * Serializable single wallet transaction: amount and finish time as text, with channel, pay type
 * and status as raw int codes.
 */
package com.cyvazo.qsd.bean;

import java.io.Serializable;

/**
 * Getters only: values are set from outside the class, and nothing here checks or converts them.
 */
public class WalletRecordInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String amount;
	private String finishedTime;
	private int operationChannel;
	private int payType;
	private int status;

	public String getAmount() {
		return amount;
	}

	public String getFinishedTime() {
		return finishedTime;
	}

	public int getOperationChannel() {
		return operationChannel;
	}

	public int getPayType() {
		return payType;
	}

	public int getStatus() {
		return status;
	}
}
