/*
 * Shows the user's account centre: each onResume starts QueryAccountInfoTask to fill three
 * figures, and if the login has expired it logs in again with the stored credentials and retries.
 * The bank-card, recharge and withdraw buttons first fetch the user's bank cards and branch on the
 * first card's status. For recharge and withdraw, a bound card then leads to
 * TradePasswordExistsTask, whose flag picks the next screen. Most navigation calls
 * setComeFrom(R.string.b1) before starting a screen. onPause reports the seconds spent here
 * through ActionAsyncTask, and the back key must be pressed twice within two seconds to leave.
 */
package com.cyvazo.qsd.ui.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvazo.qsd.bean.Account;
import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.ActionAsyncTask;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.my.ChargeActivity;
import com.cyvazo.qsd.ui.my.InvestActivity;
import com.cyvazo.qsd.ui.my.InviteActivity;
import com.cyvazo.qsd.ui.my.MoneyRecordActivity;
import com.cyvazo.qsd.ui.my.MyBankActivity;
import com.cyvazo.qsd.ui.my.RewardActivity;
import com.cyvazo.qsd.ui.my.UserinfoActivity;
import com.cyvazo.qsd.ui.my.WithdrawActivity;
import com.cyvazo.qsd.ui.protal.AddBankActivity;
import com.cyvazo.qsd.ui.protal.AddBankResActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心
 */
public class UserActivity extends BaseActivity {
	/**
	 * The names do not match the data: onPostExecute puts the asset in mBalanceTxt, the balance in
	 * mInterestTxt and the interest in mWithdrawFrozenTxt.
	 */
	private TextView mBalanceTxt,mInterestTxt,mWithdrawFrozenTxt;
	private TextView mRecordBtn,mInvestBtn,mChartBtn,mTixianBtn,mInviteBtn,mUserBtn,mHongbaoBtn,mMyBankBtn;
	/**
	 * Reset in onResume and read in onPause, so each report covers only the latest visible
	 * stretch.
	 */
	private long mStart=System.currentTimeMillis();
	/**
	 * Read from getComeFrom in onResume and sent as the first ActionAsyncTask argument in onPause.
	 */
	private String mComeFrom="";
    /**
     * Set true by the first back press and cleared by run1 2000 ms later; a second press while it
     * is true finishes the screen.
     */
    boolean logout;
    /**
     * Created while the activity is constructed on the main thread, so run1 also runs there and
     * writes logout on that thread.
     */
    Handler handler1=new Handler();
    Runnable run1=new Runnable() {
		
		@Override
		public void run() {
			logout=false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.user);
	}

    @Override
	public void populateUI() {
		super.populateUI();
		mChartBtn=(TextView) findViewById(R.id.chart_btn);
		mTixianBtn=(TextView) findViewById(R.id.tixian_btn);
		mUserBtn=(TextView) findViewById(R.id.user_btn);
		mRecordBtn=(TextView) findViewById(R.id.record_btn);
		mInvestBtn=(TextView) findViewById(R.id.invest_btn);
		mHongbaoBtn=(TextView) findViewById(R.id.hongbao_btn);
		mMyBankBtn=(TextView) findViewById(R.id.mybank_btn);
		mInviteBtn=(TextView) findViewById(R.id.invite_btn);
		mBalanceTxt=(TextView) findViewById(R.id.account_balance_txt);
		mInterestTxt=(TextView) findViewById(R.id.account_interest_txt);
		mWithdrawFrozenTxt=(TextView) findViewById(R.id.withdrawFrozen_txt);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("个人中心");
		mLeftLayout.setEnabled(false);
		// Dialog 3 stays up until the first QueryAccountInfoTask, started from onResume, finishes
		// and calls removeDialog(LOADING_DEFAULT).
		showDialog(LOADING_DEFAULT);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Worked example: resume at 10000 ms and pause at 25500 ms gives (25500-10000)/1000 = 15
		// seconds, because integer division drops the remainder.
		mStart=System.currentTimeMillis();
		mComeFrom=getComeFrom();
		//查询余额
		new QueryAccountInfoTask().execute();
	}

	@Override
	public void bindListener() {
		super.bindListener();
		// 余额
		mBalanceTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//我的银行卡
		mMyBankBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This dialog is removed first thing in onPostExecute, whatever result comes back.
				showDialog(LOADING_DEFAULT);
	            new AsyncTask<Void, Void, BankCard>() {

					@Override
					protected BankCard doInBackground(Void... params) {
						//httpPost
						Map<String, Object> map = new HashMap<String, Object>();
						// The map is empty, so the request adds no parameters of its own; the
						// activity is passed to the helper as its context.
						BankCard result = HttpHelper.getInstance().doHttpsPost(
								UserActivity.this, "https://www.fintech-app.example/api/member/bankCard.do",
								map, BankCard.class);
						return result;
					}
					protected void onPostExecute(BankCard result) {
						super.onPostExecute(result);
						removeDialog(LOADING_DEFAULT);
						// A null result only clears the dialog; nothing is shown and no screen
						// opens.
						if(result!=null){
							if(result.getStatus()==0){
								if(result.getData()!=null && result.getData().length>0){//已绑定银行卡
									BankCard.Data info=result.getData()[0];
									// Only the first card is checked. Status 0 calls
									// finishActivity with AddBankResActivity, and any other status
									// opens MyBankActivity with the whole BankCard response
									// serialized into the bundle.
									if(info.getStatus()==0){
										finishActivity(AddBankResActivity.class);
									}else {
										Bundle bundle=new Bundle();
										bundle.putString("comeFrom", getString(R.string.b1));
										setComeFrom(getString(R.string.b1));
										bundle.putSerializable("bankCard", result);
										startActivity(MyBankActivity.class, bundle);
									}
								}else {
									Bundle bundle=new Bundle();
									bundle.putString("comeFrom", getString(R.string.b1));
									setComeFrom(getString(R.string.b1));
									startActivity(AddBankActivity.class, bundle);
								}
							}else{
								//判断是否未登录
								if(result.getMessage().endsWith(getString(R.string.user_unlogin))){
									setLoginToken("");
									setPwd("");
									finishActivity(LoginActivity.class);
								}
								showMessage(result.getMessage());
							}
						}
					}
				}.execute();
			}
		});
		//充值
		mChartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(LOADING_DEFAULT);
				//查询银行卡
	            new AsyncTask<String, Void, BankCard>() {

					@Override
					protected BankCard doInBackground(String... params) {
						//httpPost
						Map<String, Object> map = new HashMap<String, Object>();
						
						BankCard result = HttpHelper.getInstance().doHttpsPost(
								UserActivity.this, "https://www.fintech-app.example/api/member/bankCard.do",
								map, BankCard.class);
						return result;
					}
					protected void onPostExecute(BankCard result) {
						super.onPostExecute(result);
						removeDialog(LOADING_DEFAULT);
						if(result!=null){
							if(result.getStatus()==0){
								if(result.getData()!=null && result.getData().length>0){//已绑定银行卡
									BankCard.Data info=result.getData()[0];
									Bundle bundle=new Bundle();
									// For the first card, 0 opens the notice with dialogType 6 and
									// 2 opens it with dialogType 5. Status 1 runs the
									// trade-password check with flag 2, which leads to recharge.
									// Any other status does nothing.
									switch (info.getStatus()) {
									case 0:
										bundle.putInt("dialogType", 6);
										startActivity(FocusActivity.class, bundle);
										break;
									case 1:
										//判断用户是否已经设置交易密码,充值先设置交易密码
										new TradePasswordExistsTask(2).execute();
										
										break;
									case 2:
										bundle.putInt("dialogType", 5);
										startActivity(FocusActivity.class, bundle);
										break;
									}
								}else {
									// With no card bound, recharge uses dialogType 2, while the
									// withdraw button uses 1 for the same case.
									Bundle bundle=new Bundle();
									bundle.putInt("dialogType", 2);
									startActivity(FocusActivity.class, bundle);
								}
							}else{
								//判断是否未登录
								if(result.getMessage().endsWith(getString(R.string.user_unlogin))){
									setLoginToken("");
									setPwd("");
									finishActivity(LoginActivity.class);
								}
								showMessage(result.getMessage());
							}
						}
					}
				}.execute();
			}
		});
		//投资记录
		mInvestBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("comeFrom", getString(R.string.b1));
				setComeFrom(getString(R.string.b1));
				startActivity(InvestActivity.class, bundle);
			}
		});
		//提现
		mTixianBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//查询银行卡
	            new AsyncTask<String, Void, BankCard>() {

					@Override
					protected BankCard doInBackground(String... params) {
						//httpPost
						Map<String, Object> map = new HashMap<String, Object>();
						
						BankCard result = HttpHelper.getInstance().doHttpsPost(
								UserActivity.this, "https://www.fintech-app.example/api/member/bankCard.do",
								map, BankCard.class);
						return result;
					}
					protected void onPostExecute(BankCard result) {
						super.onPostExecute(result);
						if(result!=null){
							if(result.getStatus()==0){
								if(result.getData()!=null && result.getData().length>0){//已绑定银行卡
									BankCard.Data info=result.getData()[0];
									Bundle bundle=new Bundle();
									switch (info.getStatus()) {
									case 0:
										bundle.putInt("dialogType", 6);
										startActivity(FocusActivity.class, bundle);
										break;
									case 1:
										//判断用户是否已经设置交易密码,提现先设置交易密码
										new TradePasswordExistsTask(1).execute();
										break;
									case 2:
										bundle.putInt("dialogType", 5);
										startActivity(FocusActivity.class, bundle);
										break;
									}
								}else {
									Bundle bundle=new Bundle();
									bundle.putInt("dialogType", 1);
									startActivity(FocusActivity.class, bundle);
								}
							}else{
								//判断是否未登录
								if(result.getMessage().endsWith(getString(R.string.user_unlogin))){
									setLoginToken("");
									setPwd("");
									finishActivity(LoginActivity.class);
								}
								showMessage(result.getMessage());
							}
						}
					}
				}.execute();
			}
		});
		//邀请
		mInviteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("comeFrom", getString(R.string.b1));
				setComeFrom(getString(R.string.b1));
				startActivity(InviteActivity.class, bundle);
			}
		});
		//用户
		mUserBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("comeFrom", getString(R.string.b1));
				setComeFrom(getString(R.string.b1));
				startActivity(UserinfoActivity.class, bundle);
			}
		});
		//资金记录
		mRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("comeFrom", getString(R.string.b1));
				setComeFrom(getString(R.string.b1));
				startActivity(MoneyRecordActivity.class, bundle);
			}
		});
		//红包
		mHongbaoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("comeFrom", getString(R.string.b1));
				setComeFrom(getString(R.string.b1));
				startActivity(RewardActivity.class, bundle);
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		long end=System.currentTimeMillis();
		long duration=(end-mStart)/1000;
		// The three arguments are the previous screen tag, this screen's tag and the duration in
		// whole seconds as a string. setComeFrom then marks this screen as the source for the next
		// one.
		new ActionAsyncTask(this){}.execute(mComeFrom, getString(R.string.b1),duration+"");
		setComeFrom(getString(R.string.b1));
	}
	
	/**
	 * Fetches account figures and fills the three TextViews. Because an AsyncTask instance can
	 * execute only once, each retry and each resume creates a new instance.
	 */
	class QueryAccountInfoTask extends AsyncTask<Object, Void, Account>{

		@Override
		protected Account doInBackground(Object... params) {
			
			//httpPost
			Map<String, Object> map = new HashMap<String, Object>();
			
			Account result = HttpHelper.getInstance().doHttpsPost(
					UserActivity.this, "https://www.fintech-app.example/api/user/account/queryAccountInfo.do",
					map, Account.class);
			return result;
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			// Also runs when a retry completes; removing a dialog that is not showing is harmless,
			// which lets every pass call it.
			removeDialog(LOADING_DEFAULT);
			if(result!=null){
				// Account status is compared as an int here, while Response status elsewhere is
				// compared with the string "0".
				if(result.getStatus()==0){
					// Both values are turned into strings and formatted by MyUtils.setNumber
					// before display.
					String money=result.getData().getAsset();
					mBalanceTxt.setText(MyUtils.setNumber(money+"")+"");
					mInterestTxt.setText(MyUtils.setNumber(result.getData().getBalance()+"")+"");
					mWithdrawFrozenTxt.setText(MyUtils.setNumber(result.getData().getInterest()+"")+"");
				}else{
					// Unlike the bank-card handlers, this needs an exact equals match. Only then,
					// and only with a non-empty saved username and password, is an automatic login
					// attempted; if that fails, the figures stay as they were.
					if(result.getMessage().equals(getString(R.string.user_unlogin))){//登陆过期
						//如果密码不为空，自动登录然后再请求一次数据
						if(!TextUtils.isEmpty(getUserName())&&!TextUtils.isEmpty(getPwd())){
							new LoginAsyncTask(UserActivity.this){
								@Override
								public void doPost(Response result) {
									if(result!=null && result.getStatus().equals("0")){
										// On a successful login, the token from the static
										// getToken is saved before the query runs again with the
										// new session.
										setLoginToken(UserActivity.getToken());
										new QueryAccountInfoTask().execute();
									}
								}
								
							}.execute(getUserName(),getPwd());
						}
					}
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the first press only shows the toast and does
		// not finish the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(logout){
				// The source tag is cleared before finishing.
				setComeFrom("");
				finish();
			}else{
				logout = true;
				Toast.makeText(UserActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				handler1.postDelayed(run1, 2000);
			}
            return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }
	}
	
	/**
	 * flag chooses the screen to open once a trade password exists: 1 means withdraw, and any
	 * other value means recharge.
	 */
	class TradePasswordExistsTask extends AsyncTask<Object, Void, Response> {
		int flag;
	    public TradePasswordExistsTask(int i){
	    	flag=i;
	    }

		@Override
		protected Response doInBackground(Object... params) {

			// httpPost
			Map<String, Object> map = new HashMap<String, Object>();

			Response result = HttpHelper.getInstance().doHttpsPost(
					UserActivity.this, "https://www.fintech-app.example/api/user/safety/tradePasswordExists.do", map,
					Response.class);
			return result;
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getStatus().equals("0")) {// 已设置交易密码
					Bundle bundle = new Bundle();
					// "money" carries the text currently shown in mInterestTxt, which holds the
					// formatted balance field. If the account query has not finished yet, the text
					// is whatever the layout shows.
					bundle.putString("money", mInterestTxt.getText().toString());
					bundle.putString("comeFrom", getString(R.string.b1));
					setComeFrom(getString(R.string.b1));
					if (flag==1) {
						startActivity(WithdrawActivity.class, bundle);
					}else {
						startActivity(ChargeActivity.class, bundle);
					} 
				} else {// 弹框
					// Any status other than "0" opens the notice with dialogType 4. A null
					// response does nothing.
					Bundle bundle = new Bundle();
					bundle.putInt("dialogType", 4);
					startActivity(FocusActivity.class, bundle);
				}
			}
		}
	}
}
