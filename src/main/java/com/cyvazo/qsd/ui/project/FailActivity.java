/*
 * Shows an investment-failure screen that counts down five seconds and then opens MainTab with an
 * index of 1, clearing the activities above it. The project button makes the same jump at once.
 * The countdown is a Runnable on a Handler: bindUI posts it once, and each run reposts itself
 * until count reaches 0. onDestroy and the back control remove pending posts.
 */
package com.cyvazo.qsd.ui.project;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.eldatro.demo.R;

/**
 * 投资失败 返回项目列表
 * @ClassName: FailActivity
 */
public class FailActivity extends BaseActivity{

	private TextView mCountTxt;//计时器秒数文本框
	
	private Button mProjectBtn;//查看项目按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.bid_fail);
	}
	
	@Override
	protected void onDestroy() {
		// Removing pending runs stops a later tick from touching mCountTxt or starting MainTab
		// after the activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		
		mCountTxt = (TextView) findViewById(R.id.count_txt);
		mProjectBtn = (Button) findViewById(R.id.project_btn);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		
		mTitleTxt.setText("投资");
		
		// Only the first tick is posted here; every later tick is posted by the runnable itself.
		handler.postDelayed(runnable, 1000);
	}
	
	/**
	 * 倒计时，结束后跳转到项目列表
	 */
	Handler handler = new Handler();
	/**
	 * Seconds left. Each run decrements before it displays, so the text shows 4, 3, 2, 1 and then
	 * 0. Navigation happens on the fifth run, about five seconds after bindUI.
	 */
	int count = 5;
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			count --;
			mCountTxt.setText(String.valueOf(count)+"秒");
			
			if(count == 0){
				Intent intent = new Intent(FailActivity.this,
						MainTab.class);
				Bundle bundle = new Bundle();
				// The same index extra and the CLEAR_TOP flag are sent by the project button
				// below, so both paths land on the same MainTab state.
				bundle.putInt("index", 1);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}else{
				handler.postDelayed(this, 1 * 1000);
			}
		}
	};
	
	@Override
	public void bindListener() {
		super.bindListener();
		
		mLeftTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.removeCallbacks(runnable);
				finish();
			}
		});
		
		mProjectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FailActivity.this,
						MainTab.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 1);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				
				// This still runs after finish() in the same click, so the pending tick cannot
				// start MainTab a second time.
				handler.removeCallbacks(runnable);
			}
		});
	}
}
