/*
 * Shows a dialog-style screen that collects an SMS verification code for one of three flows,
 * chosen by the "codeType" extra: 1 binds a debit card and then opens BidPayActivity, 2 pays into
 * the 定盈宝 product, and any other value tops up the wallet. Flows 2 and default first send a
 * step-one request that triggers the SMS and returns a pay order number in mPayOrderNo. Submitting
 * the code then sends a step-two request with that code and order number. All flows share one
 * 60-second countdown (count, handler, runnable) that locks the resend button. A failure shows the
 * server message and, when the server reports the user as logged out, silently logs in again with
 * the stored credentials.
 */
package com.cyvazo.qsd.ui.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.WalletInto;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.dinghb.IntoResActivity;
import com.cyvazo.qsd.ui.project.BidPayActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.HashMap;

public class MesCodeActivity extends BaseActivity {
	private EditText mCodeEdt;
	private Button mSbmitBtn, mCancelBtn, mCodeBtn, mClearBtn;
	private TextView mMsgTxt;
	/**
	 * Chooses the flow everywhere a switch uses it: 1 is card binding, 2 is 定盈宝, any other value
	 * is the wallet top-up.
	 */
	private int mCodeType = 0;
	private String username, idCard, cardNO, phone, bankCode;
	private String mRedEnvelopeId = "", mInterestCouponId = "";// 红包ID,加息券ID
	private String investAmount;// 投资金额
	private String mRedMoney;
	private DebtInfo mDebtInfo;// 债务信息
	private String mIntoMoney;// 充值金额
	/**
	 * Filled from a step-one response and sent with the step-two request and with any later
	 * step-one request. It is reset to "" before a resend and after most step-two failures, so the
	 * server issues a new order.
	 */
	private String mPayOrderNo;// 订单编号
	private String mDuration;// 定盈宝时传
	private int mPayType = 1;// 支付方式 1：银行卡，3,银行卡+账户余额

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so requestWindowFeature stays
		// ahead of onCreated. An empty BitmapDrawable draws nothing, which leaves the window
		// background transparent around the dialog layout.
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.dialog_mes_code);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mSbmitBtn = (Button) findViewById(R.id.sure_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		mMsgTxt = (TextView) findViewById(R.id.dialog_msg_txt);
		mCodeBtn = (Button) findViewById(R.id.code_count_edt);
		mCodeEdt = (EditText) findViewById(R.id.code_edt);
		mClearBtn = (Button) findViewById(R.id.code_clear_btn);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when the key is missing, which falls into the wallet (default)
			// branch.
			mCodeType = bundle.getInt("codeType");
			switch (mCodeType) {
			case 1:
				phone = bundle.getString("phone");
				username = bundle.getString("username");
				cardNO = bundle.getString("cardNO");
				idCard = bundle.getString("idCard");
				bankCode = bundle.getString("bankCode");
				mDebtInfo = (DebtInfo) bundle.get("debtInfo");
				mRedEnvelopeId = bundle.getString("redEnvelopeId");
				mInterestCouponId = bundle.getString("interestCouponId");
				investAmount = bundle.getString("investMoney");
				mRedMoney = bundle.getString("redMoney");
				// Masks the middle four digits, so "12345678901" shows as "123****8901". The phone
				// must have at least 11 characters, or substring throws.
				String tel = phone.substring(0, 3) + "****" + phone.substring(7, 11);
				mMsgTxt.setText("短信验证码已发送至" + tel + "的手机号");
				// No request is sent here because the bind flow's first code was already sent
				// before this screen opened; only the countdown starts.
				count = 60;
				handler.postDelayed(runnable, 1000);
				break;
			case 2:
				mDuration = bundle.getString("duration");
				mIntoMoney = bundle.getString("intoMoney");
				String cardPay = bundle.getString("cardPay");
				String cardNo = bundle.getString("cardNo");
				String source = "使用" + cardNo + "支付<font color='#518bee'>" + MyUtils.getNumber(cardPay)
						+ "元</font>";
				mMsgTxt.setText(Html.fromHtml(source));
				//获取验证码
				new DinghbIntoTask().execute("");
				break;
			default:
				mIntoMoney = bundle.getString("intoMoney");
				cardPay = bundle.getString("cardPay");
				String accountMoney = bundle.getString("accountMoney");
				cardNo = bundle.getString("cardNo");
				source = "使用" + cardNo + "支付<font color='#518bee'>" + MyUtils.getNumber(cardPay) + "元</font> +余额支付"
						+ MyUtils.getNumber(accountMoney) + "元";
				// Starts as card plus balance (3) and switches to card only (1) when the card
				// covers the whole amount. For example, intoMoney "100" with cardPay "60" stays 3,
				// while cardPay "100" gives 1. Both strings must parse as numbers, or parseDouble
				// throws.
				mPayType = 3;
				if (Double.parseDouble(cardPay) == Double.parseDouble(mIntoMoney)) {
					source = "使用" + cardNo + "支付<font color='#518bee'>" + MyUtils.getNumber(cardPay) + "元</font>";
					mPayType = 1;
				}
				mMsgTxt.setText(Html.fromHtml(source));
				// 获取验证码
				new WalletIntoTask().execute("");
				break;
			}
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mSbmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String code = mCodeEdt.getText().toString();
				if (TextUtils.isEmpty(code)) {
					showMessage("验证码不能为空");
				} else if (code.length() == 4 || code.length() == 6) {
					mSbmitBtn.setEnabled(false);
					switch (mCodeType) {
					case 1:
						showDialog(PERSONAL_DIALOG);
						// 绑定借记卡
						new BindCardStep2Task().execute(code);
						break;
					case 2:
						showDialog(PERSONAL_DIALOG);
						// 充值
						new DinghbIntoStep2Task().execute(code, mPayOrderNo);
						break;
					default:
						showDialog(PERSONAL_DIALOG);
						// 充值
						new WalletIntoStep2Task().execute(code, mPayOrderNo);
						break;
					}
				} else {
					showMessage("请输入正确的短信验证码~");
				}

			}
		});
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString().trim())) {
					mClearBtn.setVisibility(View.VISIBLE);
				} else {
					mClearBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		mClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCodeEdt.setText("");
			}
		});
		mCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取验证码
				switch (mCodeType) {
				case 1:
					// The resend button is disabled until the task ends; on success the countdown
					// keeps it locked.
					mCodeBtn.setEnabled(false);
					// 绑定银行卡
					showDialog(PERSONAL_DIALOG);
					new BindCardTask().execute(username, idCard, cardNO, phone, bankCode);
					break;
				case 2:
					// Clearing the order number asks the server for a fresh order instead of
					// reusing the previous one.
					mPayOrderNo = "";
					mCodeBtn.setEnabled(false);
					// 获取验证码
					showDialog(PERSONAL_DIALOG);
					new DinghbIntoTask().execute("");
					break;
				default:
					mPayOrderNo = "";
					mCodeBtn.setEnabled(false);
					// 获取验证码
					showDialog(PERSONAL_DIALOG);
					new WalletIntoTask().execute("");
					break;
				}
			}
		});
	}

	
	// 计时器
	int count = 60;
	/**
	 * The countdown runs on the main thread through this handler, so the runnable may touch views
	 * directly.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Decrements before displaying, so the first tick after count = 60 shows "59秒". Values
			// below 10 get a leading zero, for example "09秒". At 0 the runnable stops reposting
			// and re-enables the button as "重新获取".
			count--;
			mCodeBtn.setEnabled(false);
			if (count < 10) {
				mCodeBtn.setText("0" + count + "秒");
			} else {
				mCodeBtn.setText(count + "秒");
			}
			if (count == 0) {
				handler.removeCallbacks(runnable);
				mCodeBtn.setText("重新获取");
				mCodeBtn.setEnabled(true);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	 // 绑定银行卡提交验证码
	class BindCardStep2Task extends AsyncTask<String, Void, Response> {
		@Override
		protected Response doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Only the code is sent; the server links it to the card details from the earlier
			// step-one request.
			map.put("phoneCode", params[0]);
			return HttpHelper.getInstance().doHttpsPost(MesCodeActivity.this,
					"https://www.lendapp.example/api/member/bingCardstep2.do", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			removeDialog(PERSONAL_DIALOG);
			mSbmitBtn.setEnabled(true);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					// On success the card is recorded locally as bound, and the investment data
					// passed in is forwarded to BidPayActivity. This screen stays open.
					setBankCard(cardNO, "1");
					Bundle bundle = new Bundle();
					bundle.putString("redEnvelopeId", mRedEnvelopeId);
					bundle.putString("interestCouponId", mInterestCouponId);
					bundle.putString("investMoney", investAmount);
					bundle.putString("redMoney", mRedMoney + "");
					bundle.putSerializable("debtInfo", mDebtInfo);
					bundle.putString("phone", phone);
					bundle.putString("cardNO", cardNO);
					startActivity(BidPayActivity.class, bundle);
				} else {
					// 处理未登录
					if (result.getMessage().equals(getString(R.string.user_unlogin))) {
						final String username = getUserName();
						final String password = getPwd();
						if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
							new LoginAsyncTask(MesCodeActivity.this) {
								@Override
								public void doPost(Response result) {
									if (result != null && result.getStatus().equals("0")) {
										setLoginToken(getToken());
									}
								}
							}.execute(getUserName(), getPwd());
						}
					}
					showMessage(result.getMessage());
					// For status "-777" the countdown keeps running; for any other failure it
					// stops at once and resend becomes available.
					if (!result.getStatus().equals("-777")) {
						handler.removeCallbacks(runnable);
						mCodeBtn.setText("重新获取");
						mCodeBtn.setEnabled(true);
					}
				}
			} else {
				msgPromit();
			}
		};
	}

	 // 绑定银行卡
	class BindCardTask extends AsyncTask<Object, Void, Response> {
		@Override
		protected Response doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Parameters arrive in the order used by the resend button (username, idCard, cardNO,
			// phone, bankCode) and are mapped to the server's names by index.
			map.put("tel", params[3]);
			map.put("idcard", params[1]);
			map.put("cardno", params[2]);
			map.put("cardName", params[0]);
			map.put("bankName", params[4]);
			return HttpHelper.getInstance().doHttpsPost(MesCodeActivity.this,
					"https://www.lendapp.example/api/member/bingCardstep1.do", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			removeDialog(PERSONAL_DIALOG);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					// Restarts the countdown from 60 only after the server confirms the SMS was
					// sent.
					count = 60;
					handler.postDelayed(runnable, 1000);
				} else {
					showMessage(result.getMessage());
					mCodeBtn.setEnabled(true);
					mCodeBtn.setText("重新获取");
				}
			} else {
				mCodeBtn.setEnabled(true);
				mCodeBtn.setText("重新获取");
				msgPromit();
			}
		};
	}

	 // 钱包充值
	class WalletIntoStep2Task extends AsyncTask<String, Void, Response> {

		@Override
		protected Response doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("phoneCode", params[0]);
			map.put("payOrderNo", params[1]);
			return HttpHelper.getInstance().doHttpsPost(MesCodeActivity.this,
					"https://www.lendapp.example/api/wallet/transferIn/step2.do", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			removeDialog(PERSONAL_DIALOG);
			mSbmitBtn.setEnabled(true);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					// CLEAR_TOP removes activities above an existing WalletResActivity instance,
					// and finish() closes this dialog so the back button does not return to it.
					Intent intent = new Intent(MesCodeActivity.this, WalletResActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("result", 1);
					bundle.putString("intoMoney", mIntoMoney);
					bundle.putBoolean("cardInto", true);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					// 处理未登录
					if (result.getMessage().equals(getString(R.string.user_unlogin))) {
						final String username = getUserName();
						final String password = getPwd();
						if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
							new LoginAsyncTask(MesCodeActivity.this) {
								@Override
								public void doPost(Response result) {
									if (result != null && result.getStatus().equals("0")) {
										setLoginToken(getToken());
									}
								}
							}.execute(getUserName(), getPwd());
						}
					}
					showMessage(result.getMessage());
					if (!result.getStatus().equals("-777")) {
						handler.removeCallbacks(runnable);
						mCodeBtn.setText("重新获取");
						mCodeBtn.setEnabled(true);
						// The order is dropped so the next resend creates a new one.
						mPayOrderNo = "";
					}
					// The code field is cleared on every wallet step-two failure, including
					// "-777".
					mCodeEdt.setText("");
				}
			} else {
				msgPromit();
			}
		}
	}

	 // 钱包充值发送验证码
	class WalletIntoTask extends AsyncTask<Object, Void, WalletInto> {

		@Override
		protected WalletInto doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("money", mIntoMoney);
			// Callers pass "" here, so no trade password goes with this request.
			map.put("tradePassword", (String) params[0]);
			map.put("payType", mPayType);
			map.put("payOrderNo", mPayOrderNo);
			return HttpHelper.getInstance().doHttpsPost(MesCodeActivity.this,
					"https://www.lendapp.example/api/wallet/transferIn/step1.do", map, WalletInto.class);
		}

		@Override
		protected void onPostExecute(WalletInto result) {
			super.onPostExecute(result);
			removeDialog(PERSONAL_DIALOG);
			// Re-enabled straight away, but on success the countdown runnable disables it again on
			// its first tick one second later.
			mCodeBtn.setEnabled(true);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					if (result.getData() != null) {
						// The order number is kept only when data is present; otherwise
						// mPayOrderNo keeps its previous value.
						mPayOrderNo = result.getData().getPayOrderNo();
					}
					// 开始验证码计时
					count = 60;
					handler.postDelayed(runnable, 1000);
				} else {
					// Stops any running countdown so the resend button is not locked again after
					// this failure.
					handler.removeCallbacks(runnable);
					// 处理未登录
					if (result.getMessage().equals(getString(R.string.user_unlogin))) {
						final String username = getUserName();
						final String password = getPwd();
						if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
							new LoginAsyncTask(MesCodeActivity.this) {
								@Override
								public void doPost(Response result) {
									if (result != null && result.getStatus().equals("0")) {
										setLoginToken(getToken());
									}
								}
							}.execute(getUserName(), getPwd());
						}
					}
					showMessage(result.getMessage());
					mCodeBtn.setEnabled(true);
					mCodeBtn.setText("重新获取");
				}
			} else {
				// A null result means no parsed response came back. Unlike the 定盈宝 task, this
				// branch leaves the resend button's text unchanged.
				msgPromit();
			}
		}
	}

	 // 定盈宝转入
	class DinghbIntoStep2Task extends AsyncTask<String, Void, Response> {

		@Override
		protected Response doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("phoneCode", params[0]);
			map.put("payOrderNo", params[1]);
			return HttpHelper.getInstance().doHttpsPost(MesCodeActivity.this,
					"https://www.lendapp.example/api/fc/investStep2", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			removeDialog(PERSONAL_DIALOG);
			mSbmitBtn.setEnabled(true);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					Intent intent = new Intent(MesCodeActivity.this, IntoResActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("result", 1);
					bundle.putString("intoMoney", mIntoMoney);
					bundle.putBoolean("cardInto", true);
					bundle.putString("duration", mDuration);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					// 处理未登录
					if (result.getMessage().equals(getString(R.string.user_unlogin))) {
						final String username = getUserName();
						final String password = getPwd();
						if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
							new LoginAsyncTask(MesCodeActivity.this) {
								@Override
								public void doPost(Response result) {
									if (result != null && result.getStatus().equals("0")) {
										setLoginToken(getToken());
									}
								}
							}.execute(getUserName(), getPwd());
						}
					}
					showMessage(result.getMessage());
					if (!result.getStatus().equals("-777")) {
						handler.removeCallbacks(runnable);
						mCodeBtn.setText("重新获取");
						mCodeBtn.setEnabled(true);
						mPayOrderNo = "";
					}
				}
			} else {
				msgPromit();
			}
		}
	}

	 // 定盈宝发送验证码
	class DinghbIntoTask extends AsyncTask<String, Void, WalletInto> {

		@Override
		protected WalletInto doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// This request is a GET whose whole query string travels in the "params" map entry,
			// starting with "?". mDuration must be a decimal integer, or parseInt throws on the
			// background thread.
			map.put("params",
					"?investAmount=" + mIntoMoney + "&tradePassword=" + params[0] + "&payOrderNo=" + mPayOrderNo
							+ "&payType=1" + "&duration=" + Integer.parseInt(mDuration));
			return HttpHelper.getInstance().doHttpsGet(MesCodeActivity.this,
					"https://www.lendapp.example/api/fc/investStep1", map, WalletInto.class);
		}

		@Override
		protected void onPostExecute(WalletInto result) {
			super.onPostExecute(result);
			removeDialog(PERSONAL_DIALOG);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					if (result.getData() != null) {
						mPayOrderNo = result.getData().getPayOrderNo();
					}
					// 开始验证码计时
					count = 60;
					// Same countdown start as the wallet flow. mCodeBtn is not re-enabled before
					// this, so it stays disabled from the click until the countdown ends.
					handler.postDelayed(runnable, 1000);
				} else {
					handler.removeCallbacks(runnable);
					// The message is shown here and again after the relogin check below.
					showMessage(result.getMessage());
					mCodeBtn.setEnabled(true);
					mCodeBtn.setText("重新获取");
					// 处理未登录
					if (result.getMessage().equals(getString(R.string.user_unlogin))) {
						final String username = getUserName();
						final String password = getPwd();
						if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
							new LoginAsyncTask(MesCodeActivity.this) {
								@Override
								public void doPost(Response result) {
									if (result != null && result.getStatus().equals("0")) {
										setLoginToken(getToken());
									}
								}
							}.execute(getUserName(), getPwd());
						}
					}
					showMessage(result.getMessage());
				}
			} else {
				// On a null response the resend button is restored so the user can try again.
				mCodeBtn.setEnabled(true);
				mCodeBtn.setText("重新获取");
				msgPromit();
			}
		}
	}
}
