/*
 * Gesture-lock unlock screen. bindUI fills a date header from the device clock in the GMT+8 zone
 * and shows a masked user name. The lock view's finish callback compares its key with the stored
 * one from getGestureKey. On a match it calls finishActivity(MainTab.class); otherwise it shows
 * and shakes the error text. The forgot link opens RememberPwdActivity with gestureType 1, and the
 * change link opens LoginActivity.
 */
package com.cyvazo.qsd.ui.protal;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.view.GestureLockView;
import com.cyvazo.qsd.ui.view.GestureLockView.OnGestureFinishListener;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class GestureActivity extends BaseActivity {
	/**
	 * Set to each new instance in onCreate, so the static field points at the latest one.
	 */
	public static Activity instance = null;
	private GestureLockView mGestureLockView;
	private TextView mGestureLockTxt;
	private TextView mCancelTxt;
	private RelativeLayout mTimeLayout;
	private TextView mChangeTxt,mDayTxt,mMonthTxt,mWeekTxt,mNameTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.gesture_lock1);
		instance = this;
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mGestureLockView = (GestureLockView) findViewById(R.id.gesture_lockview);
		mGestureLockTxt = (TextView) findViewById(R.id.set_gesture_txt);
		mCancelTxt = (TextView) findViewById(R.id.set_gesture_cancel);
		mTimeLayout = (RelativeLayout) findViewById(R.id.time_layout);
		mChangeTxt = (TextView) findViewById(R.id.change_txt);
		mDayTxt = (TextView) findViewById(R.id.day_txt);
		mMonthTxt = (TextView) findViewById(R.id.month_txt);
		mWeekTxt = (TextView) findViewById(R.id.week_txt);
		mNameTxt = (TextView) findViewById(R.id.name_txt);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		Calendar cal = Calendar.getInstance();
		// Setting the zone makes the fields below read in UTC+8 whatever the device zone is; at
		// 20:00 UTC, for example, the shown day is already the next one.
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is passed to MyUtils.getWeek as
		// text. MONTH is zero-based, hence the +1, so January shows as 1月.
		String mWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
		String day = String.valueOf(cal.get(Calendar.DATE));
		String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		mDayTxt.setText(day);
		mMonthTxt.setText(month+"月");
		mWeekTxt.setText("星期"+MyUtils.getWeek(mWeek));
		// Expects a name of at least 11 characters and shows characters 0 to 2, four asterisks,
		// then characters 7 to 10, so an 11-character name abcdefghijk appears as abc****hijk.
		mNameTxt.setText("欢迎，"+getUserName().substring(0,3)+"****"+getUserName().substring(7, 11));
		
		mTimeLayout.setVisibility(View.VISIBLE);
		mCancelTxt.setText("忘记手势密码");
		mGestureLockTxt.setVisibility(View.GONE);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mGestureLockView
				.setOnGestureFinishListener(new OnGestureFinishListener() {
					public void OnGestureFinish(String success) {
						// The callback's string argument is ignored; the match test is a plain
						// equals of the stored key against the key the view reports.
						if (getGestureKey().equals(mGestureLockView.getGestureKey())) {
							finishActivity(MainTab.class);
							mGestureLockTxt.setVisibility(View.GONE);
						} else {
							mGestureLockTxt.setVisibility(View.VISIBLE);
							// 左右晃
							Animation shake = AnimationUtils.loadAnimation(
									GestureActivity.this, R.anim.shake_x);
							mGestureLockTxt.startAnimation(shake);
						}
					}
				});
		mCancelTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("gestureType", 1);
				startActivity(RememberPwdActivity.class,bundle);
				// Hiding the error text after navigating leaves no stale warning when the user
				// returns.
				mGestureLockTxt.setVisibility(View.GONE);
			}
		});
		mChangeTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(LoginActivity.class);
				mGestureLockTxt.setVisibility(View.GONE);
			}
		});
	}

	class GetServerTimeTask extends AsyncTask<Object, Void, Response> {

		@Override
		protected Response doInBackground(Object... params) {
			HashMap<String, Object> map_params = new HashMap<String, Object>();
			map_params.put("params", "");

			Response result = HttpHelper.getInstance().doHttpsGet(GestureActivity.this,
					"https://www.p2p-lender.example/api/common/getServerTime", map_params, Response.class);
			return result;
		}

		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			long mServerTime = System.currentTimeMillis();
			if (result != null) {
				mServerTime = Long.parseLong(result.getData());
			} else {
				msgPromit();
			}
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			cal.setTime(new Date(mServerTime));
			String mWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
			String day = String.valueOf(cal.get(Calendar.DATE));
			String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
			mDayTxt.setText(day);
			mMonthTxt.setText(month+"月");
			mWeekTxt.setText("星期"+MyUtils.getWeek(mWeek));
		}
	}
}
