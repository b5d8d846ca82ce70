/*
 * Shows the outcome of a fixed-term transfer in, or the details of one past transfer in or out,
 * chosen by the "result" extra: 1 after a new transfer in, 2 for an inflow record, 3 for an
 * outflow record. populateUI looks up the views, and bindUI fills them from the extras and a
 * DinghbRecordInfo before starting GetServerTimeTask. That task fetches the server clock on a
 * worker thread and, only for status 1, writes the transfer, value and end dates from it. For
 * status 2 the dates come from the record's creation date instead, and getCurPosition compares
 * them with the device clock to pick which of the three progress steps is highlighted. The finish
 * button and the back key share one exit path.
 */
package com.cyvazo.qsd.ui.dinghb;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.DinghbRecordInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class IntoResActivity extends BaseActivity {
	private RelativeLayout mRecordLayout;
	private Button mFinishBtn;
	private ImageView mImg1;
	private ImageView mImg2;
	private ImageView mImg3;
	private ImageView mImg4;
	private TextView mTime1Txt;
	private TextView mTime2Txt;
	private TextView mTime3Txt;
	private TextView mTime4Txt;
	private TextView mTxt1;
	private TextView mTxt2;
	private TextView mTxt3;
	private ImageView mLine1;
	private ImageView mLine2;
	private ImageView mLine3;
	/**
	 * 1-转入结果,2-转入详情,3-转出详情
	 */
	private int status;
	/**
	 * Number of days as a decimal string. It is read from the "duration" extra for status 1 and
	 * replaced by the record's value for status 2, then passed to Integer.parseInt to compute the
	 * end date.
	 */
	private String mDuration;// 锁定期限
	private RelativeLayout mOutLayout;
	private LinearLayout mIntoLayout;
	private TextView mOutResTxt;
	private TextView mIntoTimeTxt;// 转入时间
	private TextView mIntoMoneyTxt;// 转入金额
	private TextView mIntoStatusTxt;// 状态
	private TextView mTypeTxt;// 方式
	private TextView mIntoMoneyTxt1;// 成功转入金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.dinghb_result);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mRecordLayout = (RelativeLayout) this.findViewById(R.id.record_layout);
		mFinishBtn = (Button) this.findViewById(R.id.finish_btn);
		mTime1Txt = (TextView) this.findViewById(R.id.time1_txt);
		mTime2Txt = (TextView) this.findViewById(R.id.time2_txt);
		mTime3Txt = (TextView) this.findViewById(R.id.time3_txt);
		mTime4Txt = (TextView) this.findViewById(R.id.time4_txt);
		mOutLayout = (RelativeLayout) this.findViewById(R.id.out_layout);
		mIntoLayout = (LinearLayout) this.findViewById(R.id.into_layout);
		mOutResTxt = (TextView) this.findViewById(R.id.txt5);

		mIntoTimeTxt = (TextView) this.findViewById(R.id.into_time);
		mIntoMoneyTxt = (TextView) this.findViewById(R.id.into_money);
		mIntoStatusTxt = (TextView) this.findViewById(R.id.into_status);
		mTypeTxt = (TextView) this.findViewById(R.id.into_flag);
		// This is the same view id as mTxt1 below, so both fields point at one TextView: bindUI
		// colours it through mTxt1 and writes the amount through mIntoMoneyTxt1.
		mIntoMoneyTxt1 = (TextView) this.findViewById(R.id.txt1);
		mLine1 = (ImageView) findViewById(R.id.line_view);
		mLine2 = (ImageView) findViewById(R.id.line2_view);
		mLine3 = (ImageView) findViewById(R.id.line3_view);
		mImg1 = (ImageView) this.findViewById(R.id.yuan_img);
		mImg2 = (ImageView) this.findViewById(R.id.yuan_img2);
		mImg3 = (ImageView) this.findViewById(R.id.yuan_img3);
		mImg4 = (ImageView) this.findViewById(R.id.yuan1_img);
		mTxt1 = (TextView) this.findViewById(R.id.txt1);
		mTxt2 = (TextView) this.findViewById(R.id.txt3);
		mTxt3 = (TextView) this.findViewById(R.id.txt4);
	}

	/**
	 * Starts as the device clock so the first bindUI pass can compute dates; GetServerTimeTask
	 * overwrites it when the server value parses.
	 */
	private long mServerTime = System.currentTimeMillis();

	/**
	 * Resets the progress steps so step 1 is highlighted, then branches on status. It uses the
	 * views found in populateUI, so that lookup must already have run. With no extras, status
	 * stays 0, no branch runs and the finish button takes the finishActivity path.
	 */
	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("转入结果");
		mLeftBtn.setVisibility(View.VISIBLE);
		mTxt1.setTextColor(getResources().getColor(R.color.coloree3c2a));
		mTxt2.setTextColor(getResources().getColor(R.color.color666666));
		mTxt3.setTextColor(getResources().getColor(R.color.color666666));
		mImg1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.wallet_ic1));
		mImg2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.wallet_ic2));
		mLine1.setBackgroundColor(getResources().getColor(R.color.colorcccccc));
		mLine2.setBackgroundColor(getResources().getColor(R.color.colorcccccc));
		mImg3.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.wallet_ic3));
		mLine3.setBackgroundColor(getResources().getColor(R.color.colorcccccc));
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		cal.setTime(new Date(mServerTime));
		// 转入时间
		String mYear = String.valueOf(cal.get(Calendar.YEAR));
		String mMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
		String mDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			status = bundle.getInt("result");
			mDuration = bundle.getString("duration");
			DinghbRecordInfo info = (DinghbRecordInfo) bundle
					.get("recordInfo");
			// Statuses 2 and 3 dereference info without a check, so in those cases the
			// "recordInfo" extra must hold a DinghbRecordInfo.
			switch (status) {
			case 1:
				String intoMoney = bundle.getString("intoMoney");
				mTitleTxt.setText("转入结果");
				mRecordLayout.setVisibility(View.GONE);
				// Status 1 hides the title back button, leaving the finish button and the back key
				// as the only exits.
				mLeftBtn.setVisibility(View.GONE);
				boolean cardInto = bundle.getBoolean("cardInto", false);
				// A card transfer is shown as still processing in the out layout; otherwise the
				// amount is reported as already transferred.
				if (cardInto) {
					mIntoLayout.setVisibility(View.GONE);
					mOutLayout.setVisibility(View.VISIBLE);
					mImg4.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wallet_ic1));
					mImg4.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wallet_ic9));
					mOutResTxt.setText("转入" + intoMoney + "元，正在处理中");
				} else {
					mIntoLayout.setVisibility(View.VISIBLE);
					mOutLayout.setVisibility(View.GONE);
					mIntoMoneyTxt1.setText("成功转入" + intoMoney + "元");
					// 起息日
					cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
					cal.setTime(new Date(mServerTime + 1000 * 60 * 60 * 24));
					mYear = String.valueOf(cal.get(Calendar.YEAR));
					mMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
					mDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
					// 结束日
					cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
					cal.setTime(new Date(mServerTime + 1000 * 60 * 60 * 24 * 2));
					mYear = String.valueOf(cal.get(Calendar.YEAR));
					mMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
					mDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
				}
				break;
			case 2:
				mTitleTxt.setText("转入详情");
				mFinishBtn.setVisibility(View.GONE);
				mIntoLayout.setVisibility(View.VISIBLE);
				mOutLayout.setVisibility(View.GONE);
				mIntoTimeTxt.setText(info.getGmtCreated());
				mIntoMoneyTxt.setText("+" + info.getPayAmount());
				mTime4Txt.setText(info.getGmtCreated());
				mDuration = info.getDuration();
				// 支付状态，-1:失败,1:待付款,2:支付成功,3:确认中
				switch (info.getPayStatus()) {
				case -1:// 转入失败
					mIntoStatusTxt.setText("失败");
					mIntoLayout.setVisibility(View.GONE);
					mOutLayout.setVisibility(View.VISIBLE);
					mImg4.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wallet_ic8));
					mOutResTxt.setText("转入失败");
					break;
				case 1:
					mIntoStatusTxt.setText("失败");
					mIntoLayout.setVisibility(View.GONE);
					mOutLayout.setVisibility(View.VISIBLE);
					mImg4.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wallet_ic8));
					mOutResTxt.setText("转入失败");
					break;
				case 2:
					// 交易状态(均在支付成功后触发, 且均在锁定期内可修改, 结算后不可修改)
					// 2:系统赎回,1:用户赎回,0:未结算,-1:购买失败
					switch (info.getBusinessStatus()) {
					case 2:
					case 1:// 用户赎回
					case 0:// 未结算
						mIntoStatusTxt.setText("成功");
						break;
					case -1:// 购买失败
						mImg4.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.wallet_ic9));
						mIntoLayout.setVisibility(View.GONE);
						mOutLayout.setVisibility(View.VISIBLE);
						mIntoStatusTxt.setText("失败");
						mOutResTxt.setText("转入失败");
						mImg4.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.wallet_ic8));
						break;
					}
					break;
				case 3:
					mIntoStatusTxt.setText("成功");
					break;
				}

				// Pay types outside 1 to 3 leave the method text unchanged.
				switch (info.getPayType()) {
				case 1:
					mTypeTxt.setText("银行卡转入");
					break;
				case 2:
					mTypeTxt.setText("余额转入");
					break;
				case 3:
					mTypeTxt.setText("日薪宝转入");
					break;
				default:
					break;
				}
				mIntoMoneyTxt1.setText("成功转入" + info.getPayAmount() + "元");
				mTime1Txt.setText(info.getGmtCreated());

				// 起息日
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				// gmtCreated must be a yyyy-MM-dd date: " 00:00:00" is appended to match this
				// pattern, giving midnight of the creation day in the device's default zone. If
				// parsing fails, cal keeps the mServerTime value set at the top of bindUI.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					// The value date is the creation day plus one day, which is 86,400,000 ms and
					// still fits in an int.
					cal.setTime(new Date(sdf.parse(info.getGmtCreated()+" 00:00:00").getTime() + 1000 * 60 * 60
							* 24));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				mYear = String.valueOf(cal.get(Calendar.YEAR));
				mMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
				mDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
				// Zero-pads to the yyyy-MM-dd form that getCurPosition parses; for example, month
				// 3 becomes "03".
				if (mMonth.length() == 1) {
					mMonth = "0" + mMonth;
				}
				if (mDay.length() == 1) {
					mDay = "0" + mDay;
				}
				mTime2Txt.setText(mYear + "-" + mMonth + "-" + mDay);
				// 结束日
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				try {
					// The end date is the creation day plus mDuration days. The 1000L literal
					// keeps the product in long, because 30 days is 2,592,000,000 ms, more than
					// Integer.MAX_VALUE (2,147,483,647). A null or non-numeric mDuration makes
					// Integer.parseInt throw NumberFormatException, which this catch does not
					// handle.
					cal.setTime(new Date(sdf.parse(info.getGmtCreated()+" 00:00:00").getTime() + 1000L * 60 * 60
							* 24 * Integer.parseInt(mDuration)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				mYear = String.valueOf(cal.get(Calendar.YEAR));
				mMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
				mDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
				if (mMonth.length() == 1) {
					mMonth = "0" + mMonth;
				}
				if (mDay.length() == 1) {
					mDay = "0" + mDay;
				}
				mTime3Txt.setText(mYear + "-" + mMonth + "-" + mDay);

				// Once the value date has begun, step 2 is highlighted and steps 1 and 3 are
				// dimmed.
				boolean flag = getCurPosition(mTime2Txt.getText().toString());
				// 起息日小于当前时间
				if (flag) {
					mImg2.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wallet_ic21));
					mTxt2.setTextColor(getResources().getColor(
							R.color.coloree3c2a));
					mImg1.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wallet_ic11));
					mImg3.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wallet_ic3));
					mTxt1.setTextColor(getResources().getColor(
							R.color.color666666));
					mTxt3.setTextColor(getResources().getColor(
							R.color.color666666));
				}
				// 结束日小于当前时间
				boolean flag2 = getCurPosition(mTime3Txt.getText().toString());
				if (flag2) {
					mImg3.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wallet_ic31));
					mTxt3.setTextColor(getResources().getColor(
							R.color.coloree3c2a));
					mImg1.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wallet_ic11));
					mImg2.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wallet_ic2));
					mTxt1.setTextColor(getResources().getColor(
							R.color.color666666));
					mTxt2.setTextColor(getResources().getColor(
							R.color.color666666));
				}
				break;
			// 转出详情
			case 3:
				mTitleTxt.setText("转出详情");
				mFinishBtn.setVisibility(View.GONE);
				mIntoLayout.setVisibility(View.GONE);
				mOutLayout.setVisibility(View.VISIBLE);
				mTypeTxt.setText("转出到日薪宝");
				mTime4Txt.setText(info.getEndDate());
				mIntoTimeTxt.setText(info.getEndDate());
				// The outflow amount is principal plus interest, each converted with
				// Double.valueOf before MyUtils.add combines them.
				mIntoMoneyTxt.setText("-"
						+ MyUtils.add(Double.valueOf(info.getPayAmount()),
								Double.valueOf(info.getInterest())));
				mImg4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.wallet_ic1));
				// 是否转入日薪宝 1:日薪宝,2:余额
				switch (info.getSettlementType()) {
				case 1:
					mTypeTxt.setText("转出到日薪宝");
					mIntoStatusTxt.setText("成功");
					mOutResTxt.setText("成功转出" + info.getPayAmount() + "元至日薪宝");
					break;
				case 2:
					mTypeTxt.setText("转出到余额");
					mIntoStatusTxt.setText("成功");
					mOutResTxt.setText("成功转出" + info.getPayAmount() + "元至余额");
					break;
				}
				break;
			}
		}
		// Starts after all synchronous rendering. The status-1 dates, which bindUI does not set,
		// appear only once onPostExecute runs.
		new GetServerTimeTask().execute();
	}

	/**
	 * Fetches the server clock off the UI thread with a single "params" entry. onPostExecute then
	 * runs on the UI thread, where it may update the views.
	 */
	class GetServerTimeTask extends AsyncTask<Object, Void, Response> {

		@Override
		protected Response doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("params", "");

			Response responseBase = HttpHelper.getInstance().doHttpsGet(
					IntoResActivity.this,
					"https://www.wallet.example/api/common/getServerTime", map,
					Response.class);
			return responseBase;
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (result != null) {
				// getData() holds epoch milliseconds as a decimal string. On a null response or any
				// other data the dates below fall back to the device-clock value.
				try {
					mServerTime = Long.parseLong(result.getData());
				} catch (NumberFormatException e) {
					msgPromit();
				}
			} else {
				msgPromit();
			}
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			cal.setTime(new Date(mServerTime));
			// 转入时间
			String mYear = String.valueOf(cal.get(Calendar.YEAR));
			String mMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
			String mDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
			if (mMonth.length() == 1) {
				mMonth = "0" + mMonth;
			}
			if (mDay.length() == 1) {
				mDay = "0" + mDay;
			}
			// Only status 1 uses the fetched time; the detail screens keep the dates derived from
			// the record. The transfer date (time1 and time4) is that day, the value date is one
			// day later and the end date mDuration days later, all read in GMT+8.
			switch (status) {
			case 1:
				mTime1Txt.setText(mYear + "-" + mMonth + "-" + mDay);
				mTime4Txt.setText(mYear + "-" + mMonth + "-" + mDay);
				// 起息日
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				cal.setTime(new Date(mServerTime + 1000 * 60 * 60 * 24));
				mYear = String.valueOf(cal.get(Calendar.YEAR));
				mMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
				mDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
				if (mMonth.length() == 1) {
					mMonth = "0" + mMonth;
				}
				if (mDay.length() == 1) {
					mDay = "0" + mDay;
				}
				mTime2Txt.setText(mYear + "-" + mMonth + "-" + mDay);
				// 结束日
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				// Uses the same long arithmetic as the detail branch. Here mDuration is the
				// "duration" extra and must parse as an int.
				cal.setTime(new Date(mServerTime + 1000L * 60 * 60 * 24
						* Integer.parseInt(mDuration)));
				mYear = String.valueOf(cal.get(Calendar.YEAR));
				mMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
				mDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
				if (mMonth.length() == 1) {
					mMonth = "0" + mMonth;
				}
				if (mDay.length() == 1) {
					mDay = "0" + mDay;
				}
				mTime3Txt.setText(mYear + "-" + mMonth + "-" + mDay);
				break;
			}
		}
	}

	// 返回判断时间大小：当前时间是否晚于给定日期
	public boolean getCurPosition(String time) {
		// 当前时间
		Calendar cal = Calendar.getInstance();
		// time is parsed as midnight in the device's default zone, not in the GMT+8 zone used for
		// display, so the result is true from 00:00 of that day onward, not only after the day has
		// passed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// 输入的那个日期
		Calendar cal2 = Calendar.getInstance();
		// On a parse failure, cal2 keeps its creation instant, which is no earlier than cal's, so
		// the method returns false.
		try {
			cal2.setTime(sdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal.compareTo(cal2) > 0;
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mFinishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Detail screens simply close. For status 1 and any other value, the BaseActivity
				// helper finishActivity is called with DinghbActivity.class.
				if (status == 2 || status == 3) {
					finish();
				} else {
					finishActivity(DinghbActivity.class);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the finish button so both exits behave the same; returning true
		// consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mFinishBtn.performClick();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
