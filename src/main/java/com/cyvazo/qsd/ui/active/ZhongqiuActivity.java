/*
 * Shows a full-screen mid-autumn red-envelope popup. Tapping the claim button sends a GET to the
 * red-envelope endpoint on a background task, and a "0" status swaps the claim panel for one
 * showing the amount. From there the use button opens RewardActivity with status 1 and closes this
 * screen. The close and use buttons dismiss the popup, while touches outside and key presses do
 * not.
 */
package com.cyvazo.qsd.ui.active;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.my.RewardActivity;
import com.eldatro.demo.R;

import java.util.HashMap;

/*****
 * 
 * 中秋节活动
 * 
 *
 */
public class ZhongqiuActivity extends BaseActivity {
	private Button mBtn;
	private RelativeLayout mRedLayout;
	// 获得红包
	private RelativeLayout mGetRedLayout;
	private Button mCloseBtn, mRedBtn;
	private TextView mRedTxt;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(1024, 1024);
		onCreated(R.layout.zhongqiu_active);

		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mBtn = (Button) findViewById(R.id.zhongq_btn);
		mRedLayout = (RelativeLayout) findViewById(R.id.get_layout);
		mGetRedLayout = (RelativeLayout) findViewById(R.id.getred_layout);
		mCloseBtn = (Button) findViewById(R.id.close_btn);
		mRedBtn = (Button) findViewById(R.id.zq_get_btn);
		mRedTxt = (TextView) findViewById(R.id.zq_red_txt);

	}

	@Override
	public void bindUI() {
		super.bindUI();
	}

	@Override
	public void bindListener() {
		super.bindListener();
		// 立刻领取
		mBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tap starts a new task, so repeated taps send repeated requests.
				new AsyncTask<Void, Void, Response>() {

					@Override
					protected Response doInBackground(Void... params) {
						HashMap<String, Object> requestParams = new HashMap<String, Object>();
						// The activity code is sent both as its own parameter and inside a
						// ready-made query string under "params".
						requestParams.put("activityCode", "MID_AUTUMN_ACTIVITY");
						requestParams.put("params", "?activityCode=MID_AUTUMN_ACTIVITY");
						return HttpHelper.getInstance().doHttpsGet(ZhongqiuActivity.this,
								"https://www.finance-app.example/api/activity/red_envelope/provide_invest_redenvelope",
								requestParams, Response.class);
					}

					@Override
					protected void onPostExecute(Response result) {
						super.onPostExecute(result);
						// Any other status, or a null response, leaves the claim panel unchanged
						// and shows no message.
						if (result != null && result.getStatus().equals("0")) {
							// For example, data of 8 produces the text "恭喜您获得8元红包".
							mRedTxt.setText("恭喜您获得" + result.getData() + "元红包");
							mGetRedLayout.setVisibility(View.VISIBLE);
							mRedLayout.setVisibility(View.GONE);
						}
					}

				}.execute();

			}
		});
		// 关闭
		mCloseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 马上使用
		mRedBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				// Status 1 reaches RewardActivity through the startActivity overload that takes a
				// target class and an extras bundle.
				bundle.putInt("status", 1);
				startActivity(RewardActivity.class, bundle);
				finish();
			}
		});
	}

	/**
	 * super is never called, so no key reaches the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 不处理任何按键，返回键也不关闭页面
		return false;
	}
}
