/*
 * Shows a sign-in reward: its name, a description and one of three icons chosen by the "type"
 * extra, using the same keys that SignInActivity puts in its bundle. The use button jumps to
 * MainTab at index 1 and also saves that index to shared preferences. The close button only
 * finishes.
 */
package com.cyvazo.qsd.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.eldatro.demo.R;

public class SignInRewardActivity extends BaseActivity{
	private Button mCloseBtn;
	private Button mUseBtn;
	private ImageView mRewardImg;
	private TextView mRewardTxt1;
	private TextView mRewardTxt2;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.sign_in_reward);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}
	@Override
	public void populateUI() {
		super.populateUI();
		mCloseBtn = (Button) findViewById(R.id.close_btn);
		mUseBtn = (Button) findViewById(R.id.use_btn);
		mRewardImg = (ImageView) findViewById(R.id.get_reward);
		mRewardTxt1 = (TextView) findViewById(R.id.reward_txt1);
		mRewardTxt2 = (TextView) findViewById(R.id.reward_txt2);
	}
	@Override
	public void bindUI() {
		super.bindUI();
		// The use button and reward icon are forced visible, whatever the layout's initial state.
		mUseBtn.setVisibility(View.VISIBLE);
		mRewardImg.setVisibility(View.VISIBLE);
		Bundle extras = getIntent().getExtras();
		if (extras!=null) {
			// The "count" extra is read, but no view here shows it.
			extras.getInt("count");
			String name = extras.getString("name");
			String des = extras.getString("describe");
			int type = extras.getInt("type");
			mRewardTxt1.setText(name);
			mRewardTxt2.setText(des);
			// Types 1 and 2 each have their own icon; any other value, including 0 when "type" is
			// absent, falls to the third.
			if (type==1) {
				mRewardImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.sign_reward_ic1));
			}else if (type == 2) {
				mRewardImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.sign_reward_ic2));
			}else {
				mRewardImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.sign_reward_ic3));
			}
		}
	}
	@Override
	public void bindListener() {
		super.bindListener();
		mUseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignInRewardActivity.this,MainTab.class);
				Bundle bundle = new Bundle();
				// The same index 1 is passed to MainTab as an extra and stored in preferences
				// below.
				bundle.putInt("index", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				// The preferences file is named after the package, and commit writes
				// synchronously; it still runs because finish only requests closing.
				getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("index", 1).commit();
			}
		});
		mCloseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}


}
