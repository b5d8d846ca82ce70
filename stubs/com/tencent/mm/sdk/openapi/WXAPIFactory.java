// Stand-in for the WeChat SDK's API factory: WeChat counts as installed when the package manager knows
// com.tencent.mm; sendReq keeps the last request (getLastReq) instead of handing it to WeChat; handleIntent
// passes an answer carried in the intent's "_wxapi_baseresp_errcode" extra to onResp. No network.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	private static BaseReq sLastReq;

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// Only checks for a non-null id; the WeChat SDK registers the app id with the
				// WeChat client.
				return id != null;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sLastReq = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Only responses are handled; onReq is never called, unlike the WeChat SDK, which
				// also passes requests coming from WeChat to it.
				if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}

	public static BaseReq getLastReq() {
		return sLastReq;
	}
}
