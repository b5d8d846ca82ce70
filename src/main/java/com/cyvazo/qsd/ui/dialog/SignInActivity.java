/*
 * Shows the user's sign-in streak and the next chest they can earn, and routes to either the
 * reward screen or the sign-in rules. bindUI reads the streak from the string extra "count" along
 * with an optional SignInInfo. It splits the streak into three digit boxes and picks the reward
 * line from its value. When SignInInfo is present, the streak and two names are stored in fields,
 * and the reward icon's click passes them to SignInRewardActivity. The rules link opens
 * AgreeActivity with a URL taken from string resources.
 */
package com.cyvazo.qsd.ui.dialog;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvazo.qsd.bean.SignInInfo;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.AgreeActivity;
import com.eldatro.demo.R;

public class SignInActivity extends BaseActivity {
	private Button mCancelBtn;
	private ImageView mSignReward;
	private TextView mRewardTxt;
	private TextView mDayOneTxt;
	private TextView mDayTwoTxt;
	private TextView mDayThreeTxt;
	private TextView mRuleTxt;
	private int mCount = 0;
	/**
	 * Name of the first award in the first award container.
	 */
	private String mRewardTxt1;
	/**
	 * Name of that first award container itself.
	 */
	private String mRewardTxt2;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside touches don't dismiss this screen; the close button is the way out.
		setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.sign_in);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}
	@Override
	public void populateUI() {
		super.populateUI();
		mCancelBtn = (Button) findViewById(R.id.close_btn);
		mSignReward = (ImageView) findViewById(R.id.sign_reward);
		mDayThreeTxt = (TextView) findViewById(R.id.day_three);
		mDayTwoTxt = (TextView) findViewById(R.id.day_two);
		mDayOneTxt = (TextView) findViewById(R.id.day_one);
		mRuleTxt = (TextView) findViewById(R.id.txt_rule);
		mRewardTxt = (TextView) findViewById(R.id.sign_reward_txt);
	}
	@Override
	public void bindUI() {
		super.bindUI();
		// Default line, kept when there are no extras or the streak is 3 or less; Html.fromHtml
		// renders the digits in red.
		String string = "连续签到<font color='red'>3</font>天可获得<font color='red'>1</font>个木宝箱";
		mRewardTxt.setText(Html.fromHtml(string));
		String string1 = "<u>签到规则</u>";
		mRuleTxt.setText(Html.fromHtml(string1));
		mRewardTxt.setVisibility(View.VISIBLE);
		Bundle extras = getIntent().getExtras();
		if (extras!=null) {
			SignInInfo info = (SignInInfo) extras.get("signInReward");
			String count = extras.getString("count");
			// The streak fills the digit boxes from the right, padded with 0. For example, "5"
			// shows 0 0 5, "12" shows 0 1 2 and "123" shows 1 2 3. A longer string shows only its
			// first three digits.
			if (count.length()==1) {
				mDayThreeTxt.setText("0");
				mDayTwoTxt.setText("0");
				mDayOneTxt.setText(count);
			}else if (count.length()==2) {
				mDayThreeTxt.setText("0");
				mDayTwoTxt.setText(count.substring(0,1));
				mDayOneTxt.setText(count.substring(1,2));
			}else {
				mDayThreeTxt.setText(count.substring(0,1));
				mDayTwoTxt.setText(count.substring(1,2));
				mDayOneTxt.setText(count.substring(2,3));
			}
			// Tiers are checked from the top: above 15 names the 30-day gold chest, 8 to 15 the
			// 15-day silver chest and 4 to 7 the 7-day copper chest. For example, a count of "10"
			// shows the 15-day line.
			if (Integer.parseInt(count)>15) {
				string = "连续签到<font color='red'>30</font>天可获得<font color='red'>1</font>个金宝箱";
			}else if (Integer.parseInt(count)>7) {
				string = "连续签到<font color='red'>15</font>天可获得<font color='red'>1</font>个银宝箱";
			}else if (Integer.parseInt(count)>3) {
				string = "连续签到<font color='red'>7</font>天可获得<font color='red'>1</font>个铜宝箱";
			}
			mRewardTxt.setText(Html.fromHtml(string));
			// The reward icon hands on the streak and the first award of the reward info.
			if (info != null) {
				mCount = Integer.parseInt(count);
				mRewardTxt1 = info.getAwardContainerList()[0].getActivityAwardBOList()[0].getName();
				mRewardTxt2 = info.getAwardContainerList()[0].getName();
			}
		}
	}
	@Override
	public void bindListener() {
		super.bindListener();
		mCancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		mSignReward.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Without reward info mCount, mRewardTxt1 and mRewardTxt2 stay 0 and nulls. Type 1
				// selects the first reward icon.
				bundle.putInt("count", mCount);
				bundle.putString("name", mRewardTxt1);
				bundle.putString("describe", mRewardTxt2);
				bundle.putInt("type", 1);
				finishActivity(SignInRewardActivity.class, bundle);
			}
		});
		mRuleTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "签到规则");
				// The rule page URL comes from string resources and is shown under the title 签到规则.
				String url = getResources().getString(R.string.signin_rule);
				bundle.putString("url", url);
				finishActivity(AgreeActivity.class, bundle);
			}
		});
	}

	
}
