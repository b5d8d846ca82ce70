/*
 * Shows a full-width sheet for sharing a mid-autumn red-envelope page to WeChat chat or timeline
 * through the WeChat SDK. bindUI registers the SDK client, then fetches the envelope list in the
 * background and builds mShareUrl from the first entry's encrypted id. The two share buttons do
 * nothing until that id has been set, and share2weixin sends the webpage message and closes the
 * sheet. bindListener uses the views that populateUI looks up, so populateUI must run first.
 */
package com.cyvazo.qsd.ui.my;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvazo.qsd.bean.AutumnRedEnvelope;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class ShareActivity extends BaseActivity {

	private TextView mWeixinLayout;
	private TextView mPengyqLayout;
	private TextView mCloseBtn;
	private IWXAPI api;
	private String mRedShareId;
	private String mShareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before content is added, so this comes before
		// onCreated loads the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		onCreated(R.layout.share);

		// Clearing the decor padding and using MATCH_PARENT width with WRAP_CONTENT height makes
		// the window span the screen width while taking only the height of its content.
		Window win = this.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_in);
	}

	@Override
	public void populateUI() {
		super.populateUI();

		mWeixinLayout = (TextView) findViewById(R.id.weixin_txt);
		mPengyqLayout = (TextView) findViewById(R.id.pengyq_txt);
		mCloseBtn = (TextView) findViewById(R.id.close_btn);
	}

	@Override
	public void bindUI() {
		super.bindUI();

		// The client is created and registered here, and share2weixin relies on it being non-null.
		api = WXAPIFactory.createWXAPI(this, WECHATAPPID, true);
		api.registerApp(WECHATAPPID);

		new AsyncTask<Void, Void, AutumnRedEnvelope>() {

			@Override
			protected AutumnRedEnvelope doInBackground(Void... params) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("activityCode", "MID_AUTUMN_SPLIT_REDENVELOPE");
				// The same activity code is sent both as its own parameter and as a ready-made
				// query string.
				map.put("params", "?activityCode=MID_AUTUMN_SPLIT_REDENVELOPE");
				return HttpHelper.getInstance()
						.doHttpsGet(
								ShareActivity.this,
								"https://www.lendsite.example/api/activity/red_envelope/share_list",
								map, AutumnRedEnvelope.class);
			}

			@Override
			protected void onPostExecute(AutumnRedEnvelope result) {
				super.onPostExecute(result);

				// A null result shows nothing, leaves mRedShareId null and so leaves both share
				// buttons inert.
				if (result != null) {
					if (result.getStatus() == 0) {
						if (result.getData() != null
								&& result.getData().length > 0) {
							// Only the first envelope is used; a null first element also shows no
							// message.
							if (result.getData()[0] != null) {
								mRedShareId = result.getData()[0].getEncryptId();
								mShareUrl = "https://www.lendsite.example/weixin/midAutumn/share.html?redEnvelope="
										+ mRedShareId;
							}
						} else {
							showMessage("暂无红包，请先去投资获得红包");
						}
					} else {
						showMessage("暂无红包，请先去投资获得红包");
					}
				}
			}

		}.execute();

	}

	@Override
	public void bindListener() {
		super.bindListener();

		mWeixinLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This guard ignores taps made before the fetch finished or after it yielded no
				// id.
				if (!TextUtils.isEmpty(mRedShareId)) {
					share2weixin(SendMessageToWX.Req.WXSceneSession);
				}
			}
		});

		mPengyqLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(mRedShareId)) {
					share2weixin(SendMessageToWX.Req.WXSceneTimeline);
				}
			}
		});

		mCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 分享到微信
	 */
	private void share2weixin(int scene) {
		// If the client is not installed, only a message is shown and the sheet stays open.
		if (!api.isWXAppInstalled()) {
			showMessage("您还未安装微信客户端");
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mShareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = getResources().getString(R.string.midautumn_share_title);
			msg.description = getResources().getString(
					R.string.midautumn_share_content);
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.red_hot);
			msg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id, so each request gets
			// its own value.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = scene;
			api.sendReq(req);
			// The sheet closes right after the request is handed to the SDK, without waiting for
			// the share outcome.
			finish();
		}
	}

}
