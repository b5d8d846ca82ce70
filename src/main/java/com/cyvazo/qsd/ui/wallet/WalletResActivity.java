/*
 * Shows either the outcome of a wallet transfer just made or the stored details of one, chosen by
 * the integer "result" extra: 1 and 2 are new transfers in and out, and 3 and 4 are transfer-in
 * and transfer-out records passed as "recordInfo". populateUI binds the views and must run before
 * bindUI, which starts a server-time request and fills the screen. For 3, the dates on the
 * three-step timeline come from the record's finish time. For 1 and 2, GetServerTimeTask fills
 * them later from the server clock. The finish button and the back key share one exit path that
 * depends on the same status.
 */
package com.cyvazo.qsd.ui.wallet;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.WalletRecordInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class WalletResActivity extends BaseActivity{
	
	private TextView mIntoTimeTxt,mIntoMoneyTxt,mIntoStatusTxt,mTypeTxt,mIntoMoneyTxt1;
	private TextView mTime1Txt,mTime2Txt,mTime3Txt,mTime4Txt;
	private TextView mTxt1,mTxt2,mTxt3;
	private TextView mOutResTxt;
	private Button mFinishBtn;
	private RelativeLayout mRecordLayout;
	private LinearLayout mIntoLayout;
	private RelativeLayout  mOutLayout;
	private ImageView mLine1,mLine2,mLine3;
	private ImageView mImg1,mImg2,mImg3,mImg4;
	/**
	 * Starts as the device clock so the date labels still get a value if the server request fails;
	 * onPostExecute replaces it with the server's epoch milliseconds.
	 */
	private long mServerTime = System.currentTimeMillis();
	/**
	 * Holds the "result" extra (1 transfer-in result, 2 transfer-out result, 3 transfer-in record,
	 * 4 transfer-out record); it stays 0 when the intent has no extras, and the finish button
	 * treats 0 like 1 and 2.
	 */
	private int status;
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.wallet_result);
	};
	
	@Override
	public void populateUI() {
		super.populateUI();
		mRecordLayout = (RelativeLayout)findViewById(R.id.record_layout);
		mFinishBtn = (Button)findViewById(R.id.finish_btn);
		mTime1Txt = (TextView)findViewById(R.id.time1_txt);
		mTime2Txt = (TextView)findViewById(R.id.time2_txt);
		mTime3Txt = (TextView)findViewById(R.id.time3_txt);
		mTime4Txt = (TextView)findViewById(R.id.time4_txt);
		
		mOutLayout = (RelativeLayout)findViewById(R.id.out_layout);
		mIntoLayout = (LinearLayout)findViewById(R.id.into_layout);
		mOutResTxt = (TextView)findViewById(R.id.txt5);
		
		mIntoTimeTxt = (TextView)findViewById(R.id.into_time);
		mIntoMoneyTxt = (TextView)findViewById(R.id.into_money);
		mIntoStatusTxt = (TextView)findViewById(R.id.into_status);
		mTypeTxt = (TextView)findViewById(R.id.into_flag);
		// Uses the same id as mTxt1, so both fields hold one view, and colour changes made through
		// mTxt1 also recolour this amount line.
		mIntoMoneyTxt1 = (TextView)findViewById(R.id.txt1);
		
		mLine1= (ImageView)findViewById(R.id.line_view);
		mLine2= (ImageView)findViewById(R.id.line2_view);
		mLine3= (ImageView)findViewById(R.id.line3_view);
		
		mImg1 =(ImageView)findViewById(R.id.yuan_img);
		mImg2= (ImageView)findViewById(R.id.yuan_img2);
		mImg3= (ImageView)findViewById(R.id.yuan_img3);
		mImg4= (ImageView)findViewById(R.id.yuan1_img);
		
		mTxt1 = (TextView)findViewById(R.id.txt1);
        mTxt2 = (TextView)findViewById(R.id.txt3);
        mTxt3 = (TextView)findViewById(R.id.txt4);
		
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		// The task's onPostExecute runs on the main thread only after this method returns, so it
		// reads status after the switch below has set it.
		new GetServerTimeTask().execute();
		mTitleTxt.setText("转入结果");
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setTextColor(getResources().getColor(R.color.white));
		
		// Default timeline: step 1 is in the highlight colour, while steps 2 and 3 and the
		// connecting lines are grey; case 3 may move the highlight.
		mTxt1.setTextColor(getResources().getColor(R.color.coloree3c2a));
        mTxt2.setTextColor(getResources().getColor(R.color.color666666));
        mTxt3.setTextColor(getResources().getColor(R.color.color666666));
        mImg1.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic1));
        mImg2.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic2));
        mLine1.setBackgroundColor(getResources().getColor(R.color.colorcccccc));
        mLine2.setBackgroundColor(getResources().getColor(R.color.colorcccccc));
        mImg3.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic3));
        mLine3.setBackgroundColor(getResources().getColor(R.color.colorcccccc));
        
        // Date fields are read in GMT+8 whatever the device zone is; here mServerTime is still the
        // device time because the task has not yet finished.
        final Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		cal.setTime(new Date(mServerTime));
		String year = String.valueOf(cal.get(Calendar.YEAR));  
		String month = String.valueOf(cal.get(Calendar.MONTH)+1);
		String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			status = bundle.getInt("result");
			// Only cases 3 and 4 read info, and both dereference it, so those statuses need a
			// "recordInfo" extra.
			final WalletRecordInfo info = (WalletRecordInfo) bundle.get("recordInfo");
			switch (status) {
			case 1:   //转入结果
				String intoMoney = bundle.getString("intoMoney");
				mTitleTxt.setText("转入结果");
				mRecordLayout.setVisibility(View.GONE);
				mLeftBtn.setVisibility(View.GONE);
				// A card transfer-in is still pending, so it uses the out layout with the
				// processing icon and text instead of the success timeline.
				if(bundle.getBoolean("cardInto", false)){
					mIntoLayout.setVisibility(View.GONE);
					mOutLayout.setVisibility(View.VISIBLE);
					mImg4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic1));
					mImg4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic9));
					mOutResTxt.setText("转入"+intoMoney+"元，正在处理中");
				}else {
					mIntoLayout.setVisibility(View.VISIBLE);
					mOutLayout.setVisibility(View.GONE);
					mIntoMoneyTxt1.setText("成功转入"+intoMoney+"元");
					cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
					cal.setTime(new Date(mServerTime+24*60*60*1000));
					String year1 = String.valueOf(cal.get(Calendar.YEAR));  
					String month1 = String.valueOf(cal.get(Calendar.MONTH)+1);
					String day1 = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
					cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
					cal.setTime(new Date(mServerTime+24*60*60*1000*2));
					String year2 = String.valueOf(cal.get(Calendar.YEAR));  
					String month2 = String.valueOf(cal.get(Calendar.MONTH)+1);
					String day2 = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
				}
				break;
			case 2:   // 转出结果
				String outMoney = bundle.getString("outMoney");
				int mOutChannel = bundle.getInt("walletChannel");
				mTitleTxt.setText("转出结果");
				mRecordLayout.setVisibility(View.GONE);
				mLeftBtn.setVisibility(View.GONE);
				mIntoLayout.setVisibility(View.GONE);
				mOutLayout.setVisibility(View.VISIBLE);
				mImg4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic1));
				// Channel 1 (balance account) completes at once; any other channel shows the
				// processing icon and message.
				if (mOutChannel == 1) {
					mOutResTxt.setText("成功转出"+outMoney+"元至余额账户");
				}else {
					mImg4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic9));
					mOutResTxt.setText("转出"+outMoney+"元，正在处理中");
				}
				
				break;
			case 3:  // 转入记录
				mTitleTxt.setText("转入详情");
				
				mFinishBtn.setVisibility(View.GONE);
				mIntoLayout.setVisibility(View.VISIBLE);
				mOutLayout.setVisibility(View.GONE);
				// The finish time is expected as "yyyy-MM-dd HH:mm", because the parse below
				// appends ":00" before reading it as "yyyy-MM-dd HH:mm:ss".
				mIntoTimeTxt.setText(info.getFinishedTime());
				mIntoMoneyTxt.setText("+"+info.getAmount());
				mTime4Txt.setText(info.getFinishedTime());
				// An unknown pay type leaves the type label as the layout set it.
				switch (info.getPayType()) {
				case 1:   // 银行卡支付
					mTypeTxt.setText("银行卡转入");
					break;
				case 2:    // 余额
					mTypeTxt.setText("余额转入");
					break;
				case 3:    // 转入
					mTypeTxt.setText("转入");
					break;
				case 4:
					mTypeTxt.setText("定活宝转入");
					break;
				default:
					break;
				}
				// Statuses 0 and 3 both mean failure and, like 1, swap the timeline for the out
				// layout with its own icon and message; only 2 keeps the success timeline.
				switch (info.getStatus()) {
				case 0:    //失败
					mIntoStatusTxt.setText("失败");
					mIntoLayout.setVisibility(View.GONE);
					mOutLayout.setVisibility(View.VISIBLE);
					mImg4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic8));
					mOutResTxt.setText("转入失败");
					break;
				case 1:    //处理中
					mIntoStatusTxt.setText("处理中");
					mIntoLayout.setVisibility(View.GONE);
					mOutLayout.setVisibility(View.VISIBLE);
					mImg4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic9));
					mOutResTxt.setText("转入"+info.getAmount()+"元，正在处理中");
					break;
				case 2:    //成功
					mIntoStatusTxt.setText("成功");
					break;
				case 3:    //失败
					mIntoStatusTxt.setText("失败");
					mIntoLayout.setVisibility(View.GONE);
					mOutLayout.setVisibility(View.VISIBLE);
					mImg4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic8));
					mOutResTxt.setText("转入失败");
					break;
				default:
					break;
				}
				mIntoMoneyTxt1.setText("成功转入"+info.getAmount()+"元");
				mTime1Txt.setText(info.getFinishedTime());
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				// The text is parsed in the device's default zone, while the date fields below are
				// read from cal in GMT+8. One day is 86,400,000 ms in int arithmetic, which stays
				// in range for 1 and 2 days (172,800,000) but overflows beyond 24 days.
				SimpleDateFormat sfdd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					// If the finish time does not parse, cal keeps the time set at the top of this
					// method, so the label shows that day instead.
					cal.setTime(new Date(sfdd.parse(info.getFinishedTime()+":00").getTime()+24*60*60*1000));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Calendar months are 0-based, hence the +1; the label has no zero padding, so day
				// 5 of month 3 ends in "-3-5", which the "yyyy-MM-dd" parse in getCurPosition
				// still accepts.
				String year1= String.valueOf(cal.get(Calendar.YEAR));  
				String month1= String.valueOf(cal.get(Calendar.MONTH)+1);
				String day1 = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
				mTime2Txt.setText(year1+"-"+month1+"-"+day1);
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				try {
					cal.setTime(new Date(sfdd.parse(info.getFinishedTime()+":00").getTime()+24*60*60*1000*2));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String year2= String.valueOf(cal.get(Calendar.YEAR));  
				String month2 = String.valueOf(cal.get(Calendar.MONTH)+1);
				String day2 = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
				mTime3Txt.setText(year2+"-"+month2+"-"+day2);
				// Step 2 lights once the current time passes the start of the day after finishing.
				// Step 3 is checked second, so once its day begins it overrides step 2 and resets
				// step 2 to grey. Example: a record finished on day D at 15:30 gets labels D+1 and
				// D+2; at 09:00 on D+1 only step 2 is highlighted, and from D+2 on only step 3.
				if(getCurPosition(mTime2Txt.getText().toString())){
					mImg2.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic21));
					mTxt2.setTextColor(getResources().getColor(R.color.coloree3c2a));
					mImg1.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic11));
					mImg3.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic3));
					mTxt1.setTextColor(getResources().getColor(R.color.color666666));
					mTxt3.setTextColor(getResources().getColor(R.color.color666666));
				}
				if(getCurPosition(mTime3Txt.getText().toString())){
					mImg3.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic31));
					mTxt3.setTextColor(getResources().getColor(R.color.coloree3c2a));
					mImg1.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic11));
					mImg2.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic2));
					mTxt1.setTextColor(getResources().getColor(R.color.color666666));
					mTxt2.setTextColor(getResources().getColor(R.color.color666666));
				}
				break;
			case 4:   // 转出记录
				mTitleTxt.setText("转出详情");
				
				mFinishBtn.setVisibility(View.GONE);
				mIntoLayout.setVisibility(View.GONE);
				mOutLayout.setVisibility(View.VISIBLE);
				int channel = info.getOperationChannel();
				// Channel 1 is the balance account and 2 is the bank card; any other value is
				// labelled and worded as the third destination.
				if (channel == 1) {
					mTypeTxt.setText("转出到余额");
					mOutResTxt.setText("成功转出"+info.getAmount()+"元至余额账户");
				}else if(channel == 2){
					mTypeTxt.setText("转出到银行卡");
					mOutResTxt.setText("成功转出"+info.getAmount()+"元至银行卡");
				}else {
					mTypeTxt.setText("转出到定活宝");
					mOutResTxt.setText("成功转出"+info.getAmount()+"元至定活宝");
				}
				mTime4Txt.setText(info.getFinishedTime());
				mIntoTimeTxt.setText(info.getFinishedTime());
				mIntoMoneyTxt.setText("-"+info.getAmount());
				// Resets to the success icon before the status switch; status 2 keeps it along
				// with the channel-specific message set above.
				mImg4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic1));
				switch (info.getStatus()) {
				case 0:    //失败
					
					mIntoStatusTxt.setText("失败");
					mImg4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic8));
					mOutResTxt.setText("转出失败");
					break;
				case 1:    //处理中
					mIntoStatusTxt.setText("处理中");
					mImg4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic9));
					mOutResTxt.setText("转出"+info.getAmount()+"元，正在处理中");
					break;
				case 2:    //成功

					mIntoStatusTxt.setText("成功");
					
					break;
				case 3:    //失败
					mIntoStatusTxt.setText("失败");
					mImg4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic8));
					mOutResTxt.setText("转出失败");
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Returns true only when the current time is strictly later than the start of the given
	 * "yyyy-MM-dd" day in the device's zone. If the text does not parse, c keeps the moment it was
	 * created, which is not earlier than cal's, so the result is false.
	 */
	public boolean getCurPosition(String comp){
    	Calendar cal =  Calendar.getInstance();
		SimpleDateFormat sfdd = new SimpleDateFormat("yyyy-MM-dd");
		Date dd = null;
		Calendar c = Calendar.getInstance();
		try {  // 日期转成时间戳
			dd = sfdd.parse(comp); 
			c.setTime(dd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal.compareTo(c)>0;
    }
	
	/**
	 * Fetches the server time over HTTPS, then on the main thread stores it and fills the date
	 * labels for statuses 1 and 2; statuses 3 and 4 take their dates from the record in bindUI
	 * instead.
	 */
	class GetServerTimeTask extends AsyncTask<Object, Void, Response> {

		@Override
		protected Response doInBackground(Object... params) {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("params", "");
			String url = "https://www.wallet-service.example/api/common/getServerTime";
			return HttpHelper.getInstance().doHttpsGet(WalletResActivity.this, url, paramsMap, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			// Both failure paths call msgPromit and still go on to fill the labels from the
			// unchanged mServerTime.
			if (null != result) {
				// getData is expected to hold epoch milliseconds as a decimal string. A
				// missing or non-numeric value keeps the device time.
				try {
					mServerTime = Long.parseLong(result.getData());
				} catch (NumberFormatException e) {
					msgPromit();
				}
			} else {
				msgPromit();
			}
			
			final Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			cal.setTime(new Date(mServerTime));
			String year = String.valueOf(cal.get(Calendar.YEAR));  
			String month = String.valueOf(cal.get(Calendar.MONTH)+1);
			String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
			
			switch (status) {
			// A new transfer-in starts today: step 1 and the finish-time label get today's date,
			// and steps 2 and 3 get the next two days, all read in GMT+8.
			case 1:
				mTime1Txt.setText(year+"-"+month+"-"+day);
				mTime4Txt.setText(year+"-"+month+"-"+day);
				
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				cal.setTime(new Date(mServerTime+24*60*60*1000));
				String year1 = String.valueOf(cal.get(Calendar.YEAR));  
				String month1 = String.valueOf(cal.get(Calendar.MONTH)+1);
				String day1 = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
				mTime2Txt.setText(year1+"-"+month1+"-"+day1);
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				cal.setTime(new Date(mServerTime+24*60*60*1000*2));
				String year2 = String.valueOf(cal.get(Calendar.YEAR));  
				String month2 = String.valueOf(cal.get(Calendar.MONTH)+1);
				String day2 = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
				mTime3Txt.setText(year2+"-"+month2+"-"+day2);
				break;
			case 2:
				mTime4Txt.setText(year+"-"+month+"-"+day);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		
		mFinishBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Record views (3 and 4) just close this screen; results of a new transfer and the
				// default 0 go through finishActivity with WalletActivity.class instead.
				if(status ==3 || status ==4){
					WalletResActivity.this.finish();
				}else {
					finishActivity(WalletActivity.class);
				}
			}
		});
	}
	
	 /**
		 * 监听系统返回键
		 */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	// Back is routed through the finish button so both exits behave the same, and
	        	// returning true consumes the key.
	        	mFinishBtn.performClick();
	        	return true;
	        } else {
	            return super.onKeyDown(keyCode, event);
	        }
	    }
	
	
	
	
}
