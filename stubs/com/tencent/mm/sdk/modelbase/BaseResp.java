// Stand-in for the WeChat SDK's response class; no network.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;

	public interface ErrCode {
		/**
		 * Only ERR_OK here; the WeChat SDK also defines codes such as ERR_USER_CANCEL.
		 */
		int ERR_OK = 0;
	}
}
