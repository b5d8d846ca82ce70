/*
 * Runs a bank-card binding form with real-name verification. The user enters name, ID number, card
 * number and phone, picks a bank, requests an SMS code and then submits it. When mType is 1, the
 * code button posts step 1 of the binding with every form field, and the submit button posts step
 * 2 with only the code. Otherwise the code button posts a plain SMS request, and submit stops
 * after validation. SearchBankInfoTask looks up card numbers in the background and leaves its
 * status, error and bank name in shared fields that the code button reads. A self-posting Runnable
 * counts down and locks the inputs while a code is pending.
 */
package com.cyvazo.qsd.ui.protal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.StringAdapter;
import com.cyvazo.qsd.bean.BankCardInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.SftBankCard;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.main.AgreeActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.project.SetTradePwdActivity;
import com.cyvazo.qsd.ui.view.InputMethodRelativeLayout;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.HashMap;

/**
 * Identified users get name and ID filled and locked by QueryUserIsIdentyTask. When several
 * responses report the not-logged-in message, the stored token and password are cleared and the
 * login screen opens.
 */
public class AddBankActivity extends BaseActivity implements InputMethodRelativeLayout.OnSizeChangedListenner{
	
	private RelativeLayout mSelBankLayout;
	
	private TextView mBankTxt;
	
	private EditText mUsernameEdt,mCardNOEdt,mIDNOEdt,mPhoneEdt,mCodeEdt;
	
	private Button mUserNameClearBtn,mIDClearBtn,mCardNoClearBtn,mPhoneClearBtn,mCodeClearBtn;
	
	private Button mAddBtn,mGetCodeBtn;
	
	/**
	 * Read from the "isRegiste" extra in bindUI. When true, the header hides its back controls,
	 * the right text becomes a skip action, and the back key opens MainTab on tab 3 instead of
	 * just finishing.
	 */
	private boolean mIsRegiste = false;
	
	/**
	 * Set only when step 1 of the binding succeeds. While false, the submit button in mType 1
	 * clicks the code button instead of posting step 2.
	 */
	private boolean mIsSendCode = false;
	
	/**
	 * Set when the identity query reports "2". The countdown end and the step-2 failure path read
	 * it so that name and ID stay locked.
	 */
	private boolean mIsIdentification = false;
	
	/**
	 * 短信验证码倒计时秒数，倒计时期间禁用输入
	 */
	int count=60;  
	/**
	 * Created while the activity's fields initialise, so it is bound to that thread's looper and
	 * the countdown runs on the UI thread, where it may touch views.
	 */
	Handler handler = new Handler();  
	/**
	 * Each run lowers count by one and reposts itself one second later. With count reset to 60 and
	 * a first post after one second, the button shows "(59)" after one second and reaches 0 on the
	 * sixtieth run, about a minute later. The reposting then stops.
	 */
	Runnable runnable = new Runnable() {  
	     @Override  
	    public void run() {  
	          count--;  
	          mGetCodeBtn.setEnabled(false);
	          mUsernameEdt.setEnabled(false);
	          mCardNOEdt.setEnabled(false);
	          mIDNOEdt.setEnabled(false);
	          mPhoneEdt.setEnabled(false);
	          mSelBankLayout.setEnabled(false);
	          mBankTxt.setEnabled(false);
	          mUserNameClearBtn.setVisibility(View.GONE);
	          mIDClearBtn.setVisibility(View.GONE);
	          mCardNoClearBtn.setVisibility(View.GONE);
	          mPhoneClearBtn.setVisibility(View.GONE);
	          mGetCodeBtn.setText("重新发送("+count+")");  
	          if (count == 0) {  
	                // Drops any copy of this Runnable still queued, so that no tick follows the
	                // final one.
	                handler.removeCallbacks(runnable);  
	                mGetCodeBtn.setText("重新发送");
	                mGetCodeBtn.setEnabled(true);
	                // Only the code button is re-enabled at the end. The other inputs keep the
	                // state the ticks left them in. Name and ID are explicitly kept locked for an
	                // identified user.
	                if(mIsIdentification){
	                	mUsernameEdt.setEnabled(false);
	                	mIDNOEdt.setEnabled(false);
	                	mUserNameClearBtn.setVisibility(View.GONE);
	                    mIDClearBtn.setVisibility(View.GONE);
	                }
	          } else {  
	                handler.postDelayed(this, 1000);  
	          }  
	    }  
	};
	
	/**
	 * mBankName holds "code-name", taken from the card lookup or from a list pick, and is sent as
	 * bankName in step 1. mBankCardStatus is null when the current card text has no lookup result,
	 * and "0" when the card was accepted. mBankCardError keeps the last failing lookup's message.
	 */
	private String mBankName,mBankCardStatus,mBankCardError;
	
	/**
	 * The last supported-bank list from the server. selectBankDialog uses it to turn a picked name
	 * into the "code-name" form.
	 */
	private SftBankCard.Data[] mBankCards;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.onCreated(R.layout.add_bank);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		mSelBankLayout = (RelativeLayout) findViewById(R.id.sel_bank_layout);
		mBankTxt = (TextView) findViewById(R.id.sel_bank_txt);
		mUsernameEdt = (EditText) findViewById(R.id.username_edt);
		mCardNOEdt = (EditText) findViewById(R.id.bank_cardno_edt);
		mIDNOEdt = (EditText) findViewById(R.id.idcard_edt);
		mPhoneEdt = (EditText) findViewById(R.id.phone_edt);
		mCodeEdt = (EditText) findViewById(R.id.code_edt);
		mUserNameClearBtn = (Button) findViewById(R.id.username_clear_btn);
		mCardNoClearBtn = (Button) findViewById(R.id.bank_cardno_clear_btn);
		mIDClearBtn = (Button) findViewById(R.id.idcard_clear_btn);
		mPhoneClearBtn = (Button) findViewById(R.id.phone_clear_btn);
		mCodeClearBtn = (Button) findViewById(R.id.code_clear_btn);
		mAddBtn = (Button) findViewById(R.id.add_btn);
		mGetCodeBtn = (Button) findViewById(R.id.get_code_btn);
		
		// Inherited fields for the keyboard toolbar (hide, previous, next) and the root view that
		// onResume listens on.
		activityRootView = (View) findViewById(R.id.root_layout);
		mKeyHideBtn = (Button) findViewById(R.id.key_finish);
		mPreFocusBtn = (Button) findViewById(R.id.pre_focus);
		mNextFocusBtn = (Button) findViewById(R.id.next_focus);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("实名认证");
		
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightTxt.setText("银行限额");
		mRightTxt.setVisibility(View.VISIBLE);
		
		// Without extras, mIsRegiste stays false and the header keeps the bank-limit action.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			mIsRegiste = bundle.getBoolean("isRegiste");
			if(mIsRegiste){
				this.mLeftTxt.setVisibility(View.GONE);
				this.mLeftBtn.setVisibility(View.GONE);
				this.mRightTxt.setText("跳过");
				this.mRightTxt.setVisibility(View.VISIBLE);
			}
		}
		// The identity query runs only when a login token is stored, so an anonymous user gets no
		// prefill.
		if(!TextUtils.isEmpty(getLoginToken())){
			new QueryUserIsIdentyTask().execute();
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		activityRootView.addOnLayoutChangeListener(this);
	}
	
	@Override
	@SuppressLint("NewApi")
	public void bindListener() {
		super.bindListener();
		
		mKeyHideBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				m.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);// 相当于点击一次软键盘，起到隐藏作用
			}
		});
		
		// The focus listeners keep the toolbar's drawables and enabled state in line with the
		// field order: name, ID, card, phone, code. Name is first, so "previous" is disabled
		// there.
		mUsernameEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up));
					mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(false);
				}
			}
		});
		
		// hasFocus is not checked, so this runs on both gaining and losing focus.
		mIDNOEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
				mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(true);
				mPreFocusBtn.setEnabled(true);
			}
		});
		
		mCardNOEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mIDNOEdt.performClick();
			}
		});
		
		mPhoneEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mIDNOEdt.performClick();
			}
		});
		
		// The code field is last, so "next" is disabled while it has focus.
		mCodeEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up));
				mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(false);
				mPreFocusBtn.setEnabled(true);
			}
		});
		
		// Moves focus one step along name → ID → card → phone → code. When the code field or any
		// other view holds focus, no branch matches and nothing changes.
		mNextFocusBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mUsernameEdt.isFocused()){
					mIDNOEdt.requestFocus();
					mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				}else if(mIDNOEdt.isFocused()){
					mCardNOEdt.requestFocus();
					mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				}else if(mCardNOEdt.isFocused()){
					mPhoneEdt.requestFocus();
					mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				}else if(mPhoneEdt.isFocused()){
					mCodeEdt.requestFocus();
					mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up));
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setEnabled(false);
					mPreFocusBtn.setEnabled(true);
				}
			}
		});
		
		// The reverse walk of the same order. On the name field no branch matches, because there
		// is no earlier field.
		mPreFocusBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIDNOEdt.isFocused()){
					mUsernameEdt.requestFocus();
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up));
					mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(false);
				}else if(mCardNOEdt.isFocused()){
					mIDNOEdt.requestFocus();
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				}else if(mPhoneEdt.isFocused()){
					mCardNOEdt.requestFocus();
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				}else if(mCodeEdt.isFocused()){
					mPhoneEdt.requestFocus();
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				}
			}
		});
		
		mRightTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In registration mode the right text reads "跳过": the card is skipped and
				// registration goes on to setting the trade password.
				if(mIsRegiste){
					Bundle bundle = new Bundle();
					// getExtras() is non-null here, because mIsRegiste can only be true when
					// bindUI found extras. Phone and password pass through unchanged to the
					// trade-password screen.
					bundle.putString("phone", getIntent().getExtras().getString("phone"));
					bundle.putString("pwd", getIntent().getExtras().getString("pwd"));
					bundle.putBoolean("isRegiste", true);
					finishActivity(SetTradePwdActivity.class, bundle);
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("title", "银行限额");
					// Outside registration, this opens AgreeActivity with the URL held in the
					// bank_limit string resource.
					bundle.putString("url", getResources().getString(R.string.bank_limit));
					startActivity(AgreeActivity.class,bundle);
				}
			}
		});
		
		mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone is validated first, so both flows need a well-formed number before any
				// other check.
				String phone = mPhoneEdt.getText().toString();
				if(TextUtils.isEmpty(phone)){
					showMessage("手机号不能为空~");
					return;
				}
				if(!MyUtils.isMobileNO(phone)){
					showMessage("手机号码格式不正确~");
					return;
				}
				if(mType == 1){
					String username = mUsernameEdt.getText().toString();
					String cardNO = mCardNOEdt.getText().toString();
					String idCard = mIDNOEdt.getText().toString();
					if(TextUtils.isEmpty(username.trim())){
						showMessage("姓名不能为空~");
						return;
					}
					if(TextUtils.isEmpty(idCard.trim())){
						showMessage("身份证不能为空~");
						return;
					}
					if(TextUtils.isEmpty(cardNO.trim())){
						showMessage("银行卡号不能为空~");
						return;
					}
					// With no lookup result for the current card text, the tap only starts a
					// lookup and disables the button until that lookup returns. The user must tap
					// again to send the code. A lookup that returns null leaves the status null,
					// so the next tap retries.
					if(TextUtils.isEmpty(mBankCardStatus)){
						mGetCodeBtn.setEnabled(false);
						showMessage("获取银行卡信息中，请稍候");
						new SearchBankInfoTask().execute(cardNO);
						return;
					}else if(!mBankCardStatus.equals("0")){
						if(!TextUtils.isEmpty(mBankCardError))
							showMessage(mBankCardError);
						else
							showMessage("请输入正确的银行卡号");
						return;
					}
					if(TextUtils.isEmpty(phone.trim())){
						showMessage("手机号码不能为空~");
						return;
					}
					if(!MyUtils.isMobileNO(phone)){
						showMessage("手机号码格式不正确~");
						return;
					}
					mGetCodeBtn.setEnabled(false);
					// Step 1 reads params by position, so the execute array must stay in the order
					// phone, ID, card, name, bank to fill tel, idcard, cardno, cardName and
					// bankName. The loading dialog opens before the request and is removed on
					// every result.
					new AsyncTask<String, Void, Response>(){
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							showDialog(LOADING_XML_DEPOTACTIVITY);
						}
						@Override
						protected Response doInBackground(String... params) {
							HashMap<String,Object> map = new HashMap<String,Object>();
							map.put("tel", params[0]);
							map.put("idcard", params[1]);
							map.put("cardno", params[2]);
							map.put("cardName", params[3]);
							map.put("bankName", params[4]);
							return HttpHelper.getInstance().doHttpsPost(AddBankActivity.this,"https://www.lending-app.example/api/member/bingCardstep1.do",map,Response.class);
						}
						@Override
						protected void onPostExecute(Response result) {
							super.onPostExecute(result);
							removeDialog(LOADING_XML_DEPOTACTIVITY);
							if(result != null){
								if(result.getStatus().equals("0")){
									// Marks step 1 as done so that submit will post step 2, then
									// restarts the countdown from 60.
									mIsSendCode = true;
									count = 60;
									handler.postDelayed(runnable, 1000);
								}else{
									// The not-logged-in case is matched with endsWith. The button
									// is still re-enabled and the message shown after the redirect
									// starts.
									if(result.getMessage().endsWith(getString(R.string.user_unlogin))){
										setLoginToken("");
										setPwd("");
										finishActivity(LoginActivity.class);
									}
									mGetCodeBtn.setEnabled(true);
									showMessage(result.getMessage());
								}
							}else{
								// A null response re-enables the button and falls back to
								// msgPromit.
								mGetCodeBtn.setEnabled(true);
								msgPromit();
							}
						}
						
					}.execute(new String[]{phone.trim(),idCard.trim(),cardNO.trim(),username.trim(),mBankName});
				}else{
					// Outside mType 1, the code button posts a plain SMS request: the raw phone
					// text, sendFlag "2", the platform tag and the current time in milliseconds.
					// No dialog is shown and the button is not disabled while it runs.
					new AsyncTask<String, Void, Response>(){
						@Override
						protected Response doInBackground(String... params) {
							HashMap<String,Object> map = new HashMap<String,Object>();
							long time = System.currentTimeMillis();
							map.put("mobile", params[0]);
							map.put("sendFlag", "2");
							map.put("from", "android");
							map.put("timestamp", time+"");
							return HttpHelper.getInstance().doHttpsPost(AddBankActivity.this,"https://www.lending-app.example/api/common/sendMoibleSms.do",map,Response.class);
						}
						@Override
						protected void onPostExecute(Response result) {
							super.onPostExecute(result);
							if(result != null){
								if(result.getStatus().equals("0")){
									count = 60;
									handler.postDelayed(runnable, 1000);
								}else{
									showMessage(result.getMessage());
								}
							}else{
								msgPromit();
							}
						}
					}.execute(new String[]{phone});
				}
				
			}
		});
		
		mAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit checks the fields in a fixed order and reports only the first problem.
				// The code must have at least 6 characters, and longer codes pass this check.
				String phone = mPhoneEdt.getText().toString();
				String username = mUsernameEdt.getText().toString();
				String code = mCodeEdt.getText().toString();
				final String cardNO = mCardNOEdt.getText().toString();
				String idCard = mIDNOEdt.getText().toString();
				if(TextUtils.isEmpty(username)){
					showMessage("姓名不能为空~");
					return;
				}
				if(TextUtils.isEmpty(idCard)){
					showMessage("身份证不能为空~");
					return;
				}
				if(TextUtils.isEmpty(cardNO)){
					showMessage("银行卡号不能为空~");
					return;
				}
				if(TextUtils.isEmpty(phone)){
					showMessage("手机号码不能为空~");
					return;
				}
				if(!MyUtils.isMobileNO(phone)){
					showMessage("手机号码格式不正确~");
					return;
				}
				if(TextUtils.isEmpty(code)){
					showMessage("验证码不能为空~");
					return;
				}
				if(code.length() < 6){
					showMessage("短信验证码必须为6位~");
					return;
				}
				// Only mType 1 does anything after validation. Other types return silently.
				if(mType == 1){
					if(!mIsSendCode){
						// If step 1 has not succeeded yet, this runs the code button's whole
						// step-1 path, with its own validation, instead of submitting. The user
						// has to press submit again once the code arrives.
						mGetCodeBtn.performClick();
					}else{
						mAddBtn.setEnabled(false);
						showDialog(LOADING_SIMULATION);
						// Step 2 sends only phoneCode. The card details travel in step 1 alone, so
						// step 1 must have succeeded in the same session.
						new AsyncTask<String, Void, Response>(){
							@Override
							protected Response doInBackground(String... params) {
								HashMap<String,Object> map = new HashMap<String,Object>();
								map.put("phoneCode", params[0]);
								return HttpHelper.getInstance().doHttpsPost(AddBankActivity.this,"https://www.lending-app.example/api/member/bingCardstep2.do",map,Response.class);
							}
							@Override
							protected void onPostExecute(Response result) {
								super.onPostExecute(result);
								removeDialog(LOADING_SIMULATION);
								mAddBtn.setEnabled(true);
								if(result != null){
									if(result.getStatus().equals("0")){
										// On success the card number is stored with flag "1", and
										// MainTab opens on tab 3. That index is also written to
										// the preferences file named after the package, so it
										// survives as the selected tab.
										setBankCard(cardNO, "1");
										Intent intent = new Intent(AddBankActivity.this, MainTab.class);
										Bundle bundle = new Bundle();
										bundle.putInt("index", 3);
										intent.putExtras(bundle);
										startActivity(intent);
										finish();
										getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("index", 3).commit();
									}else{
										if(result.getMessage().endsWith(getString(R.string.user_unlogin))){
											setLoginToken("");
											setPwd("");
											finishActivity(LoginActivity.class);
										}
										showMessage(result.getMessage());
										// For any status other than "-777", the countdown stops
										// and all inputs unlock so that a new code can be
										// requested. With "-777", the countdown keeps running and
										// the fields stay locked.
										if(!result.getStatus().equals("-777")){
											handler.removeCallbacks(runnable);
							                mGetCodeBtn.setText("重新发送");
							          		mGetCodeBtn.setEnabled(true);
							          		mUsernameEdt.setEnabled(true);
								      		mCardNOEdt.setEnabled(true);
								      		mIDNOEdt.setEnabled(true);
								      		mPhoneEdt.setEnabled(true);
								      		mSelBankLayout.setEnabled(true);
								      		mBankTxt.setEnabled(true);
								      		mUserNameClearBtn.setVisibility(View.VISIBLE);
								            mIDClearBtn.setVisibility(View.VISIBLE);
								            mCardNoClearBtn.setVisibility(View.VISIBLE);
								            mPhoneClearBtn.setVisibility(View.VISIBLE);
								            // Re-applies the identity lock that the loop above
								            // just lifted, so verified name and ID stay read-only.
								            if(mIsIdentification){
							                	mUsernameEdt.setEnabled(false);
							                	mIDNOEdt.setEnabled(false);
							                	mUserNameClearBtn.setVisibility(View.GONE);
							                    mIDClearBtn.setVisibility(View.GONE);
							                }
										}
									}
								}else{
									msgPromit();
								}
							}
						}.execute(new String[]{code});
					}
				}
			}
		});
		
		mSelBankLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mType 1 fetches the bank list from the server. Any other type uses eleven fixed
				// names. In that case mBankName is only set by a pick when mBankCards was loaded
				// earlier.
				if(mType == 1){
					showDialog(LOADING_DEFAULT);
					new SftBankCardTask().execute();
				}else{
					String[] strings = {"中国工商银行","中国农业银行","中国建设银行","中国银行","中国光大银行","中国民生银行","平安银行","中信银行",
							"广发银行","邮储银行","兴业银行"};
					selectBankDialog(strings, "请选择银行",mBankTxt);
				}
			}
		});
		
		// Tapping the bank text behaves exactly like tapping its surrounding layout.
		mBankTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSelBankLayout.performClick();
			}
		});
		
		// The index picks a branch in TextChangedListener: 1 name, 2 ID, 3 card, 4 phone, 5 code.
		mUsernameEdt.addTextChangedListener(new TextChangedListener(1));
		mIDNOEdt.addTextChangedListener(new TextChangedListener(2));
		mCardNOEdt.addTextChangedListener(new TextChangedListener(3));
		mPhoneEdt.addTextChangedListener(new TextChangedListener(4));
		mCodeEdt.addTextChangedListener(new TextChangedListener(5));
		
		mUserNameClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUsernameEdt.setText("");
			}
		});
		
		mIDClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIDNOEdt.setText("");
			}
		});
		mCardNoClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCardNOEdt.setText("");
			}
		});
		mPhoneClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhoneEdt.setText("");
			}
		});
		mCodeClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCodeEdt.setText("");
			}
		});
	}
	
	
	/**
	 * Builds a list dialog over strings and marks the entry equal to txtView's current text. On a
	 * pick it sets mBankName to the "code-name" of the matching mBankCards entry, where the last
	 * match wins. It then closes the dialog and writes the name into txtView. If no entry matches,
	 * mBankName keeps its earlier value.
	 */
	private void selectBankDialog(final String[] strings,String title,final TextView txtView){
		int i;
		View view = View.inflate(this, R.layout.dialog_list, null);
		TextView mTitleTxt = (TextView) view.findViewById(R.id.title);
		mTitleTxt.setText("请选择银行");
		ListView mLV = (ListView) view.findViewById(R.id.dialog_list_view);
		final StringAdapter adapter = new StringAdapter(this,strings,false);
		mLV.setAdapter(adapter);
		for(i = 0; i < strings.length;i++){
			if(txtView.getText().toString().equals(strings[i])){
				mLV.setSelection(i);
				adapter.setSelect(true,i);
				adapter.notifyDataSetChanged();
			}
		}
		final AlertDialog ad = new AlertDialog.Builder(this).create();
		// The zero insets let the inflated list layout fill the dialog without the default
		// padding.
		ad.setView(view,0,0,0,0);
		mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if(mBankCards != null){
					for(int i = 0;i < mBankCards.length;i++){
						if(strings[pos].equals(mBankCards[i].getBankName())){
							mBankName = mBankCards[i].getBankCode()+"-"+mBankCards[i].getBankName();
						}
					}
				}
				
				ad.dismiss();
				txtView.setText(strings[pos]);
			}
		});
		ad.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during registration leaves for MainTab tab 3, the same exit as a successful
		// binding. Otherwise the activity just finishes. Returning true stops the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mIsRegiste){
				Intent intent = new Intent(this, MainTab.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 3);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("index", 3).commit();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onSizeChange(boolean flag, int w, int h) {
		
	}
	
	/**
	 * Fetches the supported-bank list with an empty body and opens the picker from it. The status
	 * here is compared as a number.
	 */
	class SftBankCardTask extends AsyncTask<Object, Void, SftBankCard>{

		@Override
		protected SftBankCard doInBackground(Object... params) {
			HashMap<String,Object> map = new HashMap<String,Object>();
			return HttpHelper.getInstance().doHttpsPost(AddBankActivity.this,"https://www.lending-app.example/api/member/supportBankList.do",map,SftBankCard.class);
		}
		
		@Override
		protected void onPostExecute(SftBankCard result) {
			super.onPostExecute(result);
			// The loading dialog from the bank tap is removed before the result is checked, so it
			// closes on every outcome. A null result shows nothing further.
			removeDialog(LOADING_DEFAULT);
			if(result != null){
				if(result.getStatus() == 0){
					SftBankCard.Data[] data = result.getData();
					mBankCards = data;
					// The array keeps data's length. Entries whose enable flag is not "1" leave
					// their slot null.
					String[] strings = new String[data != null ? data.length : 0];
					if(data != null && data.length > 0){
						for(int i  = 0;i < data.length;i++){
							if(data[i].getEnable().equals("1"))
								strings[i] = data[i].getBankName();
						}
					}
					selectBankDialog(strings, "请选择银行",mBankTxt);
				}else{
					if(result.getMessage().endsWith(getString(R.string.user_unlogin))){
						setLoginToken("");
						setPwd("");
						finishActivity(LoginActivity.class);
					}
					showMessage(result.getMessage());
				}
			}
		}
		
	}
	
	/**
	 * Each instance is bound to one field by its index. It strips separators from card and phone
	 * text and toggles the matching clear button.
	 */
	class TextChangedListener implements TextWatcher{

		private int index;
		
		public TextChangedListener(int index){
			this.index = index;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Removes spaces from the card number, so "6222 0212" becomes "62220212". The setText
			// call re-enters this watcher with the cleaned text, where the check no longer
			// matches. The caret is then moved to the end because setText would otherwise leave it
			// at the start.
			switch(index){
				case 3:
					if(!TextUtils.isEmpty(s.toString())){
						if(s.toString().contains(" ")){
							mCardNOEdt.setText(s.toString().replaceAll(" ", ""));
						}
						Editable mEditable = mCardNOEdt.getText();
						Selection.setSelection(mEditable, mEditable.length());
					}
					break;
				case 4:
					if(!TextUtils.isEmpty(s.toString())){
						// Removes "-" and spaces from the phone text. Each setText re-enters the
						// watcher, and the nested calls remove whatever separators are left before
						// the caret is moved to the end.
						if(s.toString().contains("-")){
							mPhoneEdt.setText(s.toString().replaceAll("-", ""));
						}
						if(s.toString().contains(" ")){
							mPhoneEdt.setText(s.toString().replaceAll(" ", ""));
						}
						Editable mEditable = mPhoneEdt.getText();
						Selection.setSelection(mEditable, mEditable.length());
					}
					break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			switch(index){
				case 1:
					if(TextUtils.isEmpty(mUsernameEdt.getText().toString())){
						mUserNameClearBtn.setVisibility(View.GONE);
					}else{
						mUserNameClearBtn.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					if(TextUtils.isEmpty(mIDNOEdt.getText().toString())){
						mIDClearBtn.setVisibility(View.GONE);
					}else{
						mIDClearBtn.setVisibility(View.VISIBLE);
					}
					break;
				case 3:
					mBankCardStatus = null;
					if(TextUtils.isEmpty(mCardNOEdt.getText().toString())){
						mCardNoClearBtn.setVisibility(View.GONE);
						// Clearing the card number clears the chosen bank. Any edit resets the
						// lookup status.
						mBankName = "";
					}else{
						mCardNoClearBtn.setVisibility(View.VISIBLE);
						// A lookup starts once the text reaches 16 characters and starts again on
						// every later change. Each one writes the shared status when it returns.
						if(s.toString().length() >= 16){
							new SearchBankInfoTask().execute(s.toString());
						}
					}
					break;
				case 4:
					if(TextUtils.isEmpty(mPhoneEdt.getText().toString())){
						mPhoneClearBtn.setVisibility(View.GONE);
					}else{
						mPhoneClearBtn.setVisibility(View.VISIBLE);
					}
					break;
				case 5:
					if(TextUtils.isEmpty(mCodeEdt.getText().toString())){
						mCodeClearBtn.setVisibility(View.GONE);
					}else{
						mCodeClearBtn.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	}
	
	/**
	 * Looks up a card number with a GET request whose query string is passed through the "params"
	 * map entry. The code button is re-enabled on every outcome, including a null result.
	 */
	class SearchBankInfoTask extends AsyncTask<Object, Void, BankCardInfo>{

		@Override
		protected BankCardInfo doInBackground(Object... params) {
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("params", "?cardNo="+params[0]);
			return HttpHelper.getInstance().doHttpsGet(AddBankActivity.this,"https://www.lending-app.example/api/common/searchBankInfo",map,BankCardInfo.class);
		}
		
		@Override
		protected void onPostExecute(BankCardInfo result) {
			super.onPostExecute(result);
			mGetCodeBtn.setEnabled(true);
			if(result != null){
				// The status is kept as text so the code button can compare it with "0". The error
				// message is only written on failure and is not cleared by a later success.
				mBankCardStatus = result.getStatus()+"";
				if(result.getStatus() == 0){
					if(result.getData() != null){
						BankCardInfo.Data info = result.getData();
						// The bank name is only replaced when the lookup returned a bank code.
						// Otherwise any earlier pick stays.
						if(info != null && info.getBankCode() != null)
							mBankName = info.getBankCode()+"-"+info.getBankName();
					}
				}else{
					mBankCardError = result.getMessage();
				}
			}
		}
		
	}
	
	/**
	 * Asks whether a trade password exists, with an empty body. On status "0" it opens MainTab tab
	 * 3 like the other exits. Other statuses and a null result change nothing.
	 */
	class TradePasswordExistsTask extends AsyncTask<Object, Void, Response>{

		@Override
		protected Response doInBackground(Object... params) {
			HashMap<String,Object> map = new HashMap<String,Object>();
			return HttpHelper.getInstance().doHttpsPost(AddBankActivity.this,"https://www.lending-app.example/api/user/safety/tradePasswordExists.do",map,Response.class);
		}
		
		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if(result != null){
				if(result.getStatus().equals("0")){
					Intent intent = new Intent(AddBankActivity.this, MainTab.class);
					Bundle bundle = new Bundle();
					bundle.putInt("index", 3);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("index", 3).commit();
				}
			}
		}
		
	}
	
	/**
	 * Queries the logged-in user's profile, showing a loading dialog while it runs. Status "0"
	 * with identification "2" fills and locks the name, only when it is non-empty, and the ID
	 * number.
	 */
	class QueryUserIsIdentyTask extends AsyncTask<Void, Void, User>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_DEFAULT);
		}
		
		@Override
		protected User doInBackground(Void... params) {
			HashMap<String,Object> map = new HashMap<String,Object>();
			return HttpHelper.getInstance().doHttpsPost(AddBankActivity.this,"https://www.lending-app.example/api/user/queryUserInfo.do",map,User.class);
		}
		
		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if(result != null){
				if(result.getStatus().equals("0")){
					User.Data user = result.getData();
					if(user.getIsIdentification().equals("2")){
						mIsIdentification = true;
						String name = user.getName();
						if(name != null && !TextUtils.isEmpty(name)){
							mUsernameEdt.setText(name);
							mUsernameEdt.setEnabled(false);
							mUserNameClearBtn.setVisibility(View.GONE);
						}
						mIDNOEdt.setText(user.getIdentity());
						mIDNOEdt.setEnabled(false);
						mIDClearBtn.setVisibility(View.GONE);
					}
				}else{
					// On the not-logged-in message, and only when a user name and password are
					// saved, it logs in again. After a successful login it stores the token from
					// getToken and repeats this query. Any other error message is shown as is.
					if(result.getMessage().equals(getString(R.string.user_unlogin))){
						if(!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())){
							new LoginAsyncTask(AddBankActivity.this){
								@Override
								public void doPost(Response result) {
									if(result != null && result.getStatus().equals("0")){
										setLoginToken(AddBankActivity.getToken());
										new QueryUserIsIdentyTask().execute();
									}
								}
							}.execute(new String[]{getUserName(),getPwd()});
						}
					}else{
						showMessage(result.getMessage());
					}
				}
			}else{
				msgPromit();
			}
		}
	}

}
