// Stand-in for the Umeng push SDK's register callback; no network.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onSuccess(String deviceToken);

	void onFailure(String s, String s1);
}
