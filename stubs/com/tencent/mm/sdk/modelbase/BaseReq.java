// Stand-in for the WeChat SDK's request base class; no network.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
	public String transaction;
}
