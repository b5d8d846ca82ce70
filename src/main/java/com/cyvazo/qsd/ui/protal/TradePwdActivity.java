/*
 * Runs a full-width dialog-style screen that collects a trade password or SMS code in a
 * PasswordView and, when input is complete, sends it to one of several HTTPS endpoints chosen by
 * `status` from the launching intent's extras. bindUI reads the extras once and fills the shared
 * fields (amounts, ids, mUseAccount, mDuration) that the tasks read later. In the card path it
 * also starts a 60-second resend countdown and requests a payOrderNo, which the step-two call
 * later sends with the code. Each task shows a result screen on status "0"; otherwise it clears
 * the input and shows the server message, sometimes logging in again with the stored credentials.
 */
package com.cyvazo.qsd.ui.protal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.bean.WalletInto;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.dialog.ErrorDialog;
import com.cyvazo.qsd.ui.dinghb.IntoResActivity;
import com.cyvazo.qsd.ui.my.ApplyResActivity;
import com.cyvazo.qsd.ui.my.GetTradePwdOneActivity;
import com.cyvazo.qsd.ui.project.InvestResActivity;
import com.cyvazo.qsd.ui.view.OnPasswordInputFinish;
import com.cyvazo.qsd.ui.view.PasswordView;
import com.cyvazo.qsd.ui.wallet.WalletResActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Views and request data live in instance fields, so the inner AsyncTask classes read and write
 * them directly on completion instead of receiving them as parameters.
 */
public class TradePwdActivity extends BaseActivity {
	private PasswordView pwdView;
	private TextView mGetPwdTxt, mPayTxt,mPayTxt1,mPayTxt2;
	/**
	 * Set from the "result" extra; inputFinish maps 2 to wallet out, 5 to invest, 6 to withdraw, 7
	 * to DinghbIntoTask and any other value to wallet in. It stays 1 only when the intent has no
	 * extras.
	 */
	private int status = 1;// 1充值2提现
	/**
	 * The empty defaults are what gets sent for the ids when status is not 5, and for payOrderNo
	 * until a step-one response supplies one.
	 */
	private String mIntoMoney, mOutMoney,mPayOrderNo="",mRedEnvelopeId="",mInterestCouponId="",mDebtId="";
	/**
	 * mUseAccount selects the bindUI branch (1, 3 or the card branch) and, when it is 2, makes a
	 * successful step-one response only store the order number instead of leaving the screen.
	 */
	private int mUseAccount,mPayType,mOutChannel;
	private Button mCloseBtn;
	private TextView mRightTxt, mTitleTxt;
	private RelativeLayout mCloseLayout;
	private DebtInfo mDebtInfo;
	private String mDuration;
	/**
	 * requestWindowFeature has to run before any content is added to the window, so the no-title
	 * and fullscreen calls come before onCreated inflates the layout.
	 */
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.trade_pwd_dialog);
		// After the layout is in place, padding is removed and the window is forced to full width
		// with wrap-content height, so the dialog layout spans the screen horizontally.
		Window win = this.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}

	/**
	 * The pay labels and the forgot-password link are looked up inside pwdView; the title bar
	 * views come from the activity root.
	 */
	public void populateUI() {
		super.populateUI();
		pwdView = (PasswordView) findViewById(R.id.pwd_view);
		mPayTxt = (TextView) pwdView.findViewById(R.id.pwd_txt);
		mPayTxt1 = (TextView) pwdView.findViewById(R.id.pwd1_txt);
		mPayTxt2 = (TextView) pwdView.findViewById(R.id.pwd2_txt);
		
		mCloseBtn = (Button) findViewById(R.id.left_btn1);
		mRightTxt = (TextView) findViewById(R.id.right_txt1);
		mTitleTxt = (TextView) findViewById(R.id.title_txt1);
		mCloseLayout = (RelativeLayout) findViewById(R.id.left_layout);
		mGetPwdTxt = (TextView) pwdView.findViewById(R.id.get_pwd_txt);

	}

	/**
	 * Method:绑定用户界面的信息
	 */
	public void bindUI() {
		super.bindUI();
		// The isPwd extra chooses between a password-only transfer-out screen, which hides every
		// pay label, and the pay screens in the else branch.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			boolean isPwd = bundle.getBoolean("isPwd");
			status = bundle.getInt("result");
			if(isPwd){
			mOutMoney = bundle.getString("outMoney");
			mOutChannel = bundle.getInt("walletChannel");
			mTitleTxt.setText("输入交易密码");
			mPayTxt.setVisibility(View.GONE);
			mPayTxt1.setVisibility(View.GONE);
			mPayTxt2.setVisibility(View.GONE);
			}else{
				mDuration = bundle.getString("duration");	
				mPayType = bundle.getInt("payType");
				mIntoMoney = bundle.getString("intoMoney");
				mUseAccount = bundle.getInt("useAccount");
				if (mUseAccount == 1) {
					mTitleTxt.setText("输入交易密码");
					mPayTxt.setText("使用余额支付" + mIntoMoney + "元");
					mPayTxt1.setVisibility(View.GONE);
					mPayTxt2.setVisibility(View.GONE);
					// For investments the amount sent to the server is replaced by "investMoney",
					// while the label keeps showing the "intoMoney" value read at the top of this
					// branch.
					if (status == 5) {
						mIntoMoney = bundle.getString("investMoney");
						String pay=bundle.getString("intoMoney");
						mPayTxt.setText("使用余额支付" + pay + "元");
						mRedEnvelopeId = bundle.getString("redEnvelopeId");
						mInterestCouponId = bundle.getString("interestCouponId");
						mDebtId = bundle.getString("debtId");
					}
					// InvestTask's success path reads this object's category and duration to build
					// its result bundle.
					mDebtInfo = (DebtInfo) bundle.get("debtInfo");
				} else if(mUseAccount ==3){
					mDuration = bundle.getString("duration");	
					mTitleTxt.setText("输入交易密码");
					mPayTxt.setText("使用日薪宝支付" + mIntoMoney + "元");
					mPayTxt1.setVisibility(View.GONE);
					mPayTxt2.setVisibility(View.GONE);
				}else{
					// In the card branch the user types an SMS code instead of a password.
					// Example: cardPay "100" and intoMoney "100" compare equal, so the text drops
					// the balance part; with cardPay "60" it shows the card share plus
					// accountMoney. parseDouble throws on null or non-numeric extras.
					String cardPay = bundle.getString("cardPay");
					String accountMoney = bundle.getString("accountMoney");
					String cardNo = bundle.getString("cardNo");
					pwdView.setInputType(true);
					mTitleTxt.setText("输入验证码");
					mPayTxt.setText("使用" + cardNo + "支付");
					mPayTxt1.setText(MyUtils.getNumber(cardPay) + "元 ");
					String strHtml="使用" + cardNo
							+ "支付<font color='#518bee'>" + MyUtils.getNumber(cardPay) + "元</font> +余额支付"
							+ MyUtils.getNumber(accountMoney) + "元";	
					if (Double.parseDouble(cardPay) == Double
							.parseDouble(mIntoMoney)) {
						mPayTxt2.setVisibility(View.GONE);
						strHtml="使用"+ cardNo
								+ "支付<font color='#518bee'>" + MyUtils.getNumber(cardPay) + "元</font>";	
					}
					mPayTxt.setText(Html.fromHtml(strHtml));					
					// Both extra labels are hidden in every case here because the whole breakdown
					// is written into mPayTxt as HTML.
					mPayTxt1.setVisibility(View.GONE);
					mPayTxt2.setVisibility(View.GONE);
					// The countdown starts before the request so the resend button stays disabled
					// for 60 seconds. The step-one call sends an empty password with payType 1 to
					// obtain mPayOrderNo for the later step-two call.
					mRightTxt.setEnabled(false);
					count = 60;
					handler.postDelayed(runnable, 1000);
					mRightTxt.setVisibility(View.VISIBLE);
					new WalletIntoTask().execute("",1);
				}
			}
		
		}
		
	}

	/**
	 * Method:绑定监听器
	 */

	public void bindListener() {
		super.bindListener();
		// The link stays disabled until GetUserInfoTask's onPostExecute re-enables it, so repeated
		// taps cannot start parallel lookups.
		mGetPwdTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 获取信息
				mGetPwdTxt.setEnabled(false);
				new GetUserInfoTask().execute();
			}
		});// 忘记密码
		mCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});// 关闭
		// The larger close area reuses the button's listener through performClick, so both close
		// the screen the same way.
		mCloseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCloseBtn.performClick();
			}
		});// 关闭
		// Resend repeats the step-one request with payType 1 and the current mPayOrderNo. Success
		// restarts the countdown at 60; failure or a null result re-enables the button.
		mRightTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mRightTxt.setEnabled(false);
				showDialog(LOADING_DEFAULT);
				new AsyncTask<String, Void, WalletInto>() {
					@Override
					protected WalletInto doInBackground(String... params) {
						Map<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("money", params[0]);
						hashMap.put("tradePassword", "");
						hashMap.put("payType", 1);
						hashMap.put("payOrderNo", mPayOrderNo);
						return HttpHelper
								.getInstance().doHttpsPost(
										TradePwdActivity.this,
										"https://www.finportal.example/api/wallet/transferIn/step1.do",
										hashMap, WalletInto.class);
					}
					protected void onPostExecute(WalletInto result) {
						super.onPostExecute(result);
						removeDialog(LOADING_DEFAULT);
						if (result != null) {
							if (result.getStatus().equals("0")) {// 成功
								 if (result.getData() != null) {
									 mPayOrderNo = result.getData().getPayOrderNo();
								 }
								 // The runnable has already stopped at zero by the time resend is
								 // enabled, so posting it again starts a single new countdown.
								 count = 60;
								 handler.postDelayed(runnable, 1000);
							} else {
								showMessage(result.getMessage());
								mRightTxt.setEnabled(true);
								}
						} else {
							mRightTxt.setEnabled(true);
							msgPromit();
						}
					}
				}.execute(mIntoMoney);			
			}
		});//获取验证码
		// Fires once the PasswordView's input is complete; the same entered string is sent as the
		// trade password or as the SMS code, depending on the branch.
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				switch (status) {
				case 2:// 转出
					showDialog(LOADING_DEFAULT);
					new WalletOutTask().execute(pwdView.getStrPassword());
					break;
				case 5:// 投资
					// Drops the fractional part instead of rounding, e.g. "1000.50" becomes
					// "1000". The truncated value also goes to InvestResActivity as "money".
					if (mIntoMoney.contains(".")) {
						int index = mIntoMoney.indexOf(".");
						mIntoMoney = mIntoMoney.substring(0, index);
					}
					new InvestTask().execute(mIntoMoney, mDebtId, mRedEnvelopeId,
							pwdView.getStrPassword(),mInterestCouponId);
					break;
				case 7:// 定活宝充值
					new DinghbIntoTask().execute(pwdView.getStrPassword());
					break;
				case 6:// 提现
					new WithDrawTask().execute(pwdView.getStrPassword());
					break;
				default:// 充值
					showDialog(LOADING_DEFAULT);
					// A balance payment sends the password with payType 2 to step one. Any other
					// mode treats the input as the SMS code and completes step two with the
					// payOrderNo saved from step one.
					if (mUseAccount == 1) {
						new WalletIntoTask().execute(
								pwdView.getStrPassword(),2);
					} else {
						new WalletIntoStep2Task().execute(pwdView
								.getStrPassword(), mPayOrderNo);
					}
					break;
				}
			}
		});
	}
	
	/**
	 * 获取个人信息信息
	 */
	class GetUserInfoTask extends AsyncTask<Void, Void, User> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_DEFAULT);
		}

		/**
		 * The request body is an empty map; the endpoint returns the current user's profile.
		 */
		@Override
		protected User doInBackground(Void... params) {
			Map<String, Object> hashMap = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(
					TradePwdActivity.this,
					"https://www.finportal.example/api/user/queryUserInfo.do",
					hashMap, User.class);
		}

		/**
		 * On success it opens the reset-password flow with the stored user name as "phone". If the
		 * message matches the not-logged-in string and credentials are stored, it logs in, saves
		 * the new token and runs this lookup again.
		 */
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			mGetPwdTxt.setEnabled(true);
			if (result != null) {
				if (result.getStatus().equals("0")) {// 成功
					User.Data  user = result.getData();
					String name = user.getName();
					Bundle bundle = new Bundle();
					bundle.putString("phone", getUserName());
					bundle.putString("name",name);
					startActivity(GetTradePwdOneActivity.class, bundle);
					
				} else if (result.getMessage().equals(
						getString(R.string.user_unlogin))) {
					if (!TextUtils.isEmpty(getUserName())
							&& !TextUtils.isEmpty(getPwd())) {
						new LoginAsyncTask(TradePwdActivity.this) {
							@Override
							public void doPost(Response result) {
								if (result != null) {
									if (result.getStatus().equals("0")) {
										setLoginToken(getToken());
										new GetUserInfoTask().execute();
									}
								}
							}
						}.execute(getUserName(), getPwd());
					}
				} else {
					showMessage(result.getMessage());
				}
			} else {
				msgPromit();
			}

		}
	}
	
	/**
	 * Withdraws mOutMoney using the entered password; the analytics "withdraw" event is sent only
	 * after the server confirms.
	 */
	class WithDrawTask extends AsyncTask<String, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_SIMULATION);
		}

		@Override
		protected Response doInBackground(String... params) {
			Map<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("money",mOutMoney);
			hashMap.put("password", params[0]);
			return HttpHelper.getInstance().doHttpsPost(
					TradePwdActivity.this, "https://www.finportal.example/api/user/account/withdraw.do", hashMap,
					Response.class);
		}

		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			removeDialog(LOADING_SIMULATION);;
			if (result != null) {
				if (result.getStatus().equals("0")) {// 成功
					MobclickAgent.onEvent(TradePwdActivity.this,"withdraw");
					Bundle bundle = new Bundle();
					bundle.putInt("status", 1);
					finishActivity(ApplyResActivity.class,bundle);
				} else {
					// A session-expired message (matched by suffix) clears the stored token and
					// password and moves to the login screen; the input is still cleared and the
					// message shown afterward.
					if (result.getMessage().endsWith(
							getString(R.string.user_unlogin))) {
						setLoginToken("");
						setPwd("");
						finishActivity(LoginActivity.class);
					}
					pwdView.clearTvList();
					showMessage(result.getMessage());
				}
			} else {
				msgPromit();
			}

		}
	}
	
	/**
	 * Parameters are positional and must match the execute call in inputFinish: amount, debtId,
	 * redEnvelopeId, password, interestCouponId.
	 */
	class InvestTask extends AsyncTask<String, Void, Response> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_SIMULATION);
		}

		@Override
		protected Response doInBackground(String... params) {
			Map<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("investAmount", params[0]);
			hashMap.put("debtId", params[1]);
			hashMap.put("redEnvelopeId", params[2]);
			hashMap.put("tradePassword", params[3]);
			hashMap.put("interestCouponId", params[4]);
			return HttpHelper.getInstance().doHttpsPost(
					TradePwdActivity.this,
					"https://www.finportal.example/api/user/order/invest.do", hashMap,
					Response.class);
		}

		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			removeDialog(LOADING_SIMULATION);
			if (result != null) {
				if (result.getStatus().equals("0")) {// 成功
					MobclickAgent.onEvent(TradePwdActivity.this, "invest");// 投资事件
					Bundle bundle = new Bundle();
					bundle.putInt("status", 1);
					//判断栏目
					if(mDebtInfo.getCategoryDesc().equals("季薪宝")||mDebtInfo.getCategoryDesc().equals("月薪宝")||mDebtInfo.getCategoryDesc().equals("年薪宝")){
						bundle.putString("Category",mDebtInfo.getCategoryDesc());
						if(mDebtInfo.getDuration()>=70){
						bundle.putInt("duration", mDebtInfo.getDuration());
						bundle.putBoolean("isShowPurse", true);
						bundle.putString("money", mIntoMoney);
						}
						if(mDebtInfo.getCategoryDesc().equals("月薪宝")||mDebtInfo.getCategoryDesc().equals("年薪宝")){
							bundle.putBoolean("isShowPurse", true);
							bundle.putString("money", mIntoMoney);
						}
						
					}
					finishActivity(InvestResActivity.class, bundle);
				} else {
					if (result.getMessage().endsWith(getString(R.string.user_unlogin))) {
						setLoginToken("");
						setPwd("");
						finishActivity(LoginActivity.class);
						showMessage(result.getMessage());
					} else if (result.getMessage().equals("交易密码不正确")) {
						Bundle bundle = new Bundle();
						bundle.putInt("status", 1);
						bundle.putString("errorMsg", result.getMessage());
						startActivity(ErrorDialog.class, bundle);
						pwdView.clearTvList();
					} else {
						pwdView.clearTvList();
						showMessage(result.getMessage());
					}
				}
			} else {
				msgPromit();
			}
		}
	}

	/**
	 * Sent as a GET with a hand-built query string; only the password passes through encodeParam.
	 * The loading dialog is shown by inputFinish, which is why only its removal appears here.
	 */
	class WalletOutTask extends AsyncTask<String, Void, Response> {

		protected Response doInBackground(String... params) {
			Map<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put(
					"params",
							"?transferOutAmount=" + mOutMoney + "&walletChannel="
							+ mOutChannel + "&tradePassword=" + encodeParam(params[0]));
			return HttpHelper.getInstance().doHttpsGet(
					TradePwdActivity.this,
					"https://www.finportal.example/api/wallet/transferOut", hashMap,
					Response.class);
		}

		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				if (result.getStatus().equals("0")) {// 成功
					// CLEAR_TOP removes any activities above an existing WalletResActivity
					// instance, and finish closes this dialog so Back does not return to it.
					Intent intent = new Intent(TradePwdActivity.this,
							WalletResActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("result", status);
					bundle.putString("outMoney", mOutMoney);
					bundle.putInt("walletChannel", mOutChannel);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					// The re-login only refreshes the stored token for the next attempt; the
					// transfer is not retried, and the user sees the error and must enter the
					// password again.
					if (result.getMessage().equals(
							getString(R.string.user_unlogin))) {
						if (!TextUtils.isEmpty(getUserName())
								&& !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(TradePwdActivity.this) {
								@Override
								public void doPost(Response result) {
									if (result != null) {
										if (result.getStatus().equals("0")) {
											setLoginToken(getToken());
										}
									}
								}
							}.execute(getUserName(), getPwd());
						}
					}

					pwdView.clearTvList();
					showMessage(result.getMessage());
				}
			} else {
				msgPromit();
			}

		}
	}
	/**
	 * 充值定活宝
	 */
	class DinghbIntoTask extends AsyncTask<String, Void, WalletInto> {
		/**
		 * Integer.parseInt(mDuration) throws in the background thread if the "duration" extra is
		 * missing or not a whole number.
		 */
		protected WalletInto doInBackground(String... params) {
			Map<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("params","?investAmount=" + mIntoMoney + "&tradePassword=" + encodeParam(params[0])
					+ "&payOrderNo=" + mPayOrderNo + "&payType=" + mPayType + "&duration=" + Integer.parseInt(mDuration));
			return HttpHelper.getInstance().doHttpsGet(
					TradePwdActivity.this, "https://www.finportal.example/api/fc/investStep1",
					hashMap, WalletInto.class);
		}

		protected void onPostExecute(WalletInto result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				if (result.getStatus().equals("0")) {// 成功
					//判断是否为银行卡充值
					if(mUseAccount==2){
						if(result.getData()!=null){
							mPayOrderNo = result.getData().getPayOrderNo();
						}
					}else{
					Intent intent = new Intent(TradePwdActivity.this,
							IntoResActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("result", 1);
					bundle.putString("intoMoney", mIntoMoney);
					bundle.putString("duration", mDuration);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					}
				} else {
					// A failure in mode 2 stops the countdown right away so the user can request a
					// new code.
					if(mUseAccount==2){
						handler.removeCallbacks(runnable);
						mRightTxt.setText("重新获取验证码");
						mRightTxt.setEnabled(true);
					}
					if (result.getMessage().equals(
							getString(R.string.user_unlogin))) {
						if (!TextUtils.isEmpty(getUserName())
								&& !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(TradePwdActivity.this) {
								@Override
								public void doPost(Response result) {
									if (result != null) {
										if (result.getStatus().equals("0")) {
											setLoginToken(getToken());
										}
									}
								}
							}.execute(getUserName(), getPwd());
						}
					}
					pwdView.clearTvList();
					showMessage(result.getMessage());
				}
			} else {
				msgPromit();
			}
		}
	}
	/**
	 * 用余额充值
	 */
	class WalletIntoTask extends AsyncTask<Object, Void, WalletInto> {

		/**
		 * Shared by two callers: ("", 1) asks for a payOrderNo and (password, 2) pays from the
		 * balance. params[1] must be an Integer or the unboxing cast throws.
		 */
		protected WalletInto doInBackground(Object... params) {
			Map<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("money", mIntoMoney);
			hashMap.put("tradePassword", (String) params[0]);
			hashMap.put("payType",(int) params[1]);
			hashMap.put("payOrderNo",mPayOrderNo);
			return HttpHelper.getInstance().doHttpsPost(
					TradePwdActivity.this,
					"https://www.finportal.example/api/wallet/transferIn/step1.do", hashMap,
					WalletInto.class);
		}

		protected void onPostExecute(WalletInto result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				if (result.getStatus().equals("0")) {// 成功
					//判断是否为银行卡充值
					if(mUseAccount==2){
						if(result.getData()!=null){
							mPayOrderNo = result.getData().getPayOrderNo();
						}
					}else{
					Intent intent = new Intent(TradePwdActivity.this,
							WalletResActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("result", status);
					bundle.putString("intoMoney", mIntoMoney);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					}
				} else {
					// Stopping the runnable and resetting the label lets the user request a new
					// code right away instead of waiting out the countdown.
					if(mUseAccount==2){
						handler.removeCallbacks(runnable);
						mRightTxt.setText("重新获取验证码");
						mRightTxt.setEnabled(true);
					}
					if (result.getMessage().equals(getString(R.string.user_unlogin))) {
						if (!TextUtils.isEmpty(getUserName())
								&& !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(TradePwdActivity.this) {
								@Override
								public void doPost(Response result) {
									if (result != null) {
										if (result.getStatus().equals("0")) {
											setLoginToken(getToken());
										}
									}
								}
							}.execute(getUserName(), getPwd());
						}
					}
					pwdView.clearTvList();
					showMessage(result.getMessage());
				}
			} else {
				msgPromit();
			}		
		}
	}	
	/**
	 * Completes a card payment by sending the SMS code together with the payOrderNo from step one.
	 */
	class WalletIntoStep2Task extends AsyncTask<String, Void, Response> {
		protected Response doInBackground(String... params) {
			Map<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("phoneCode", params[0]);
			hashMap.put("payOrderNo", params[1]);
			return HttpHelper.getInstance().doHttpsPost(
							TradePwdActivity.this,
							"https://www.finportal.example/api/wallet/transferIn/step2.do", hashMap, Response.class);
		}
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);	
			if (result != null) {
				if (result.getStatus().equals("0")) {// 成功
		            Intent intent = new Intent(TradePwdActivity.this, WalletResActivity.class);
		            Bundle bundle = new Bundle();
		            bundle.putInt("result", status);
		            bundle.putString("intoMoney", mIntoMoney);
		            bundle.putBoolean("cardInto", true);
		            intent.putExtras(bundle);
		            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(intent);
		            finish();
				}else{
					// Re-login here only stores a fresh token; the payment is not retried.
					if(result.getMessage().equals(getString(R.string.user_unlogin))){//登录失效
						if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(TradePwdActivity.this) {
								 @Override
								    public void doPost(Response result) {
									 if (result != null) {
									  if (result.getStatus().equals("0")) {
									   setLoginToken(getToken());
									  }
									 }
								    }
							 }.execute(getUserName(), getPwd());
						}
					}
					showMessage(result.getMessage());
					// Every failure status except "-777" stops the countdown and enables resend;
					// with "-777" the countdown keeps running.
					if(!result.getStatus().equals("-777")){
						handler.removeCallbacks(runnable);
						mRightTxt.setText("重新获取验证码");
						mRightTxt.setEnabled(true);
					}
					pwdView.clearTvList();
				}			
			} else {
				msgPromit();
			}
		}
	}
	
	
	
	/**
	 * UTF-8 is always supported, so the fallback that returns the raw value is not reached in
	 * practice. Example: "a b&" encodes to "a+b%26".
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

    /**
     * Shared by the runnable and every place that starts it; each start resets it to 60 first,
     * because the runnable only counts down.
     */
    int count = 60;
	/**
	 * Created during construction on the main thread, so the runnable runs on the UI thread and
	 * can update mRightTxt.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Decrements before displaying, so the first tick shows 59 and the 60th tick reaches
			// 0, resets the label and stops posting.
			count--;
			mRightTxt.setEnabled(false);
			mRightTxt.setText(count + "秒后重新发送");
			if (count == 0) {
				handler.removeCallbacks(runnable);
				mRightTxt.setText("重新获取验证码");
				mRightTxt.setEnabled(true);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};
	   
}
