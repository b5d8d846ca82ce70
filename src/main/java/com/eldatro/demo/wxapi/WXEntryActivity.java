/*
 * Receives WeChat SDK callbacks: onCreate registers the app and passes the launching intent to the
 * API with this activity as handler, which leads to onResp. A successful response sets a result
 * intent and stores a "shareSuc" preference flag, and every response closes the activity.
 */
package com.eldatro.demo.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.SubjectActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	public static BaseResp mResp = null;
	public static boolean hasNewAuth = false;
	private TextView mTvCode;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WECHATAPPID, false);
		api.registerApp(WECHATAPPID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// 发送成功
			Intent intent = new Intent(WXEntryActivity.this, SubjectActivity.class);
			intent.putExtra("share", true);
			setResult(RESULT_OK, intent);
			// commit writes the flag synchronously, so it is stored before finish() runs.
			getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("shareSuc", true).commit();
			break;
		}
		// Reached for every errCode, not just ERR_OK, so any response closes the activity.
		finish();
	}
}
