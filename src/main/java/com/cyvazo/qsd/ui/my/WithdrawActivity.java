/*
 * Shows a withdrawal screen: the current balance, the bound bank card and coupon and rule notices,
 * plus a money field and a trade password field. The balance, card and coupon count come from the
 * launching intent's extras when present; otherwise, or when a value is missing, AsyncTasks fetch
 * them over HTTPS and fill the views in onPostExecute on the UI thread. The balance string is kept
 * in mMoneyLimit and serves as the upper bound for the typed amount. Pressing next validates the
 * amount and hands it to TradePwdActivity.
 */
package com.cyvazo.qsd.ui.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.cyvazo.qsd.bean.Account;
import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.RedEnvelope;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.protal.TradePwdActivity;
import com.eldatro.demo.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity{
	private TextView mCardTxt,mYueTxt,mBankCardNoTxt,mIconPwd,mWithDrawMoney,mYhqTxt,mTipsTxt;
	private ImageView mBankLogo;
	private Button mNextBtn,mClearBtn,mAllBtn,mPwdDelBtn;
	/**
	 * mMoneyLimit holds the balance as text; while it is null or empty, neither the input watcher
	 * nor the next button applies an upper bound.
	 */
	private String mToken,mMoneyLimit; 
	/**
	 * Holds the most recently created instance, set in onCreate and never cleared in this class.
	 */
	public static Activity instance=null;
	private EditText mMoneyEdt,mPwdEdt;
	private RelativeLayout mYhqLayout;
	public ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.withdraw);
		instance=this;
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		mNextBtn=(Button) findViewById(R.id.next_btn);
		mClearBtn=(Button) findViewById(R.id.money_clear_btn);
		mMoneyEdt=(EditText) findViewById(R.id.withdraw_money_edt);
		mAllBtn=(Button) findViewById(R.id.all_btn);
		mYueTxt=(TextView) findViewById(R.id.yue_txt);
		mBankCardNoTxt=(TextView) findViewById(R.id.bank_cardno_txt);
		mBankLogo=(ImageView) findViewById(R.id.bank_logo);
		mPwdEdt=(EditText) findViewById(R.id.tradepwd_edt);
		mPwdDelBtn=(Button) findViewById(R.id.pwd_del_btn);
		mIconPwd=(TextView) findViewById(R.id.icon_pwd);
		activityRootView=(View) findViewById(R.id.root_layout);
		mKeyHideBtn=(Button) findViewById(R.id.key_finish);
		mPreFocusBtn=(Button) findViewById(R.id.pre_focus);
		mNextFocusBtn=(Button) findViewById(R.id.next_focus);
		mCardTxt=(TextView) findViewById(R.id.card_txt);
		mWithDrawMoney=(TextView) findViewById(R.id.withdraw_money);
		mYhqLayout=(RelativeLayout) findViewById(R.id.yhq_layout);
		mYhqTxt=(TextView) findViewById(R.id.yhq_txt);
		mTipsTxt=(TextView) findViewById(R.id.use_rule_txt1);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("提现");
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightTxt.setText("提现记录");
		mRightTxt.setVisibility(View.VISIBLE);
		
		// These two requests run on every bind, whether or not extras were supplied.
		new QueryRedPackCountTask().execute();
		new GetTipsTask().execute();
		
		// The image loader must be configured here, before popularData can call displayImage
		// below, and options must be built before that call too.
		imageLoader=ImageLoader.getInstance();
		initImageLoader();
		options=new DisplayImageOptions.Builder()
		.showStubImage(0)
		.showImageForEmptyUri(0)
		.showImageOnFail(0)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		// With extras, the balance and coupon count come from the intent and only the card may
		// still be fetched; without extras, both the card and the account balance are requested
		// from the server.
		Bundle extras=getIntent().getExtras();
		if (extras!=null) {
			mYueTxt.setText(extras.getString("money"));
			mMoneyLimit=extras.getString("money");
			mWithDrawMoney.setText("最多可提现"+mMoneyLimit+"元");
			BankCard card=(BankCard) extras.get("bankCard");
			
			String couponNum=extras.getString("couponNum");
			// A coupon count of "0" or an empty value leaves the coupon row hidden here, though
			// QueryRedPackCountTask may still show it later.
			if (!TextUtils.isEmpty(couponNum)&&!couponNum.equals("0")) {
				mYhqLayout.setVisibility(View.VISIBLE);
				String str="您还有<font color='red'>"+couponNum+"</font>张优惠券未使用";
				mYhqTxt.setText(Html.fromHtml(str));
			}
			
			if (card!=null) {
				popularData(card);
			}else {
				new GetBankCardTask().execute();
			}
		}else {
			new GetBankCardTask().execute();
			new QueryAccountInfoTask().execute();
		}
	}
		
	/**
	 * 图片加载
	 */
	private void initImageLoader() {

		// The disk cache lives in this app's own cache directory under IMAGE_CACHE_PATH, a path
		// inherited from the base activity.
		File cacheDir=StorageUtils.getOwnCacheDirectory(getApplicationContext(), IMAGE_CACHE_PATH);

		DisplayImageOptions defaultOptions=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		// The memory cache is 12 * 1024 * 1024 = 12,582,912 bytes, the disk cache has no size
		// limit, load threads run at NORM_PRIORITY - 2 (priority 3), and LIFO makes the most
		// recently requested image load first.
		ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(WithdrawActivity.this).defaultDisplayImageOptions(defaultOptions).memoryCache(new LruMemoryCache(12 * 1024 * 1024)).memoryCacheSize(12 * 1024 * 1024).discCache(new UnlimitedDiscCache(cacheDir)).threadPriority(Thread.NORM_PRIORITY - 2).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void bindListener() {
		super.bindListener();
		mYhqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty login token sends the user to login instead of the reward list.
				if (!TextUtils.isEmpty(getLoginToken())) {
					startActivity(MyRewardActivity.class);
				}else {
					startActivity(LoginActivity.class);
				}
			}
		});
		
		mKeyHideBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's state, so it hides the keyboard when shown
                // and would show it if hidden.
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		// The previous and next buttons switch focus between the money field and the password
		// field. Each state swaps their drawables and enables only the button that leads to the
		// other field.
		mMoneyEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus updates the buttons; losing focus leaves them as they are.
				if (hasFocus) {
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up));
					mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(false);
				}
			}
		});
		
		mPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up));
				mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(false);
				mPreFocusBtn.setEnabled(true);
			}
		});
		
		mNextFocusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPwdEdt.requestFocus();
				mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up));
				mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(false);
				mPreFocusBtn.setEnabled(true);
			}
		});
		
		mPreFocusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMoneyEdt.requestFocus();
				mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up));
				mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
				mNextFocusBtn.setEnabled(true);
				mPreFocusBtn.setEnabled(false);
			}
		});
		
		mLeftTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WithdrawActivity.this.finish();
			}
		});
		
		mRightTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				// Status 3 is passed to MoneyDetailActivity to select which records it lists.
				bundle.putInt("status", 3);
				startActivity(MoneyDetailActivity.class, bundle);
			}
		});
		
		mMoneyEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps at most two decimals. For "12.345", length 6 minus 1 minus dot index 2
				// gives 3 > 2, so it is cut to subSequence(0, 5) = "12.34". setText fires this
				// watcher again with the shorter text.
				if (s.toString().contains(".")) {
		            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
		                s = s.toString().subSequence(0,s.toString().indexOf(".") + 3);
		                mMoneyEdt.setText(s);
		                mMoneyEdt.setSelection(s.length());
		            }
		        }
		        // A lone "." becomes "0." with the cursor after the dot.
		        if (s.toString().trim().substring(0).equals(".")) {
		            s= "0"+s;
		            mMoneyEdt.setText(s);
		            mMoneyEdt.setSelection(2);
		        }
		        // A leading zero may only be followed by a dot: typing "05" resets the field to
		        // "0" with the cursor at 1, and the early return skips nothing further in this
		        // method.
		        if (s.toString().startsWith("0")&&s.toString().trim().length()>1) {
		            if (!s.toString().substring(1, 2).equals(".")) {
		            	mMoneyEdt.setText(s.subSequence(0, 1));
		            	mMoneyEdt.setSelection(1);
		                return;
		            }
		        }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Caps the amount at the balance. For a limit of "100.50", typing "200" replaces
				// the text with "100.50" and moves the cursor to its end. Text starting with "0"
				// or "." skips this check, so "0.5" is never compared.
				if (!TextUtils.isEmpty(s.toString())&&!s.toString().startsWith("0")) {
					if (s.toString().startsWith(".")) {
						
					}else {
						if (!TextUtils.isEmpty(mMoneyLimit)&&Double.parseDouble(s.toString())>Double.parseDouble(mMoneyLimit)) {
							mMoneyEdt.setText(mMoneyLimit);
							Selection.setSelection(mMoneyEdt.getText(), mMoneyLimit.length());
						}
					}
				}
			}
		});
		
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String outMoney=mMoneyEdt.getText().toString();
				String tradePwd=mPwdEdt.getText().toString();
				// Checks run in order: empty input, exactly "0", then above the balance; only
				// input that passes all three opens TradePwdActivity. An amount like "0.5" passes
				// these checks.
				if (TextUtils.isEmpty(outMoney)) {
					showMessage("请输入提现金额~");
				}else if (!TextUtils.isEmpty(outMoney)&&outMoney.equals("0")) {
					showMessage("提现金额必须大于1元！");
				}else if (!TextUtils.isEmpty(mMoneyLimit)&&Double.parseDouble(outMoney)>Double.parseDouble(mMoneyLimit)) {
					showMessage("余额不足！");
				}else {
					Bundle bundle=new Bundle();
					// The receiving screen reads result 6, isPwd and outMoney; the amount travels
					// as the raw typed string.
					bundle.putInt("result", 6);
					bundle.putBoolean("isPwd", true);
					bundle.putString("outMoney", outMoney);
					startActivity(TradePwdActivity.class, bundle);
				}
			}
		});
		
		// A second watcher on the same field; it runs after the formatting watcher above, because
		// watchers fire in the order they were added. It shows the clear button only while the
		// field has text.
		mMoneyEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())) {
					mClearBtn.setVisibility(View.VISIBLE);
				}else {
					mClearBtn.setVisibility(View.GONE);
				}
			}
		});
		
		mClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMoneyEdt.setText("");
			}
		});
		
		mAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the displayed balance text into the field, which passes it through both
				// money watchers.
				mMoneyEdt.setText(mYueTxt.getText().toString());
			}
		});
		
		mPwdEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the password delete button only while the password field has text.
				if (!TextUtils.isEmpty(s.toString())) {
					mPwdDelBtn.setVisibility(View.VISIBLE);
				}else {
					mPwdDelBtn.setVisibility(View.GONE);
				}
			}
		});
		
		mPwdDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPwdEdt.setText("");
			}
		});

	}
	
	/**
	 * Maps a bank code to a bundled logo. Several codes share one drawable. An unknown code leaves
	 * the logo unchanged, and a null code throws a NullPointerException at the first equals call.
	 */
	private void setBankBg(String code){
		if (code.equals("BOC")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_zhongg));
        }else if (code.equals("ICBC")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_gongs));
        }else if (code.equals("ABC")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_nongy));
        }else if (code.equals("CCB")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_jians));
        }else if (code.equals("CEB")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_guangd));
        }else if (code.equals("CMBC")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_mins));
        }else if (code.equals("SZPAB")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_pinga));
        }else if (code.equals("PAB")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_pinga));
        }else if (code.equals("CITIC")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_zhongx));
        }else if (code.equals("GDB")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_guangf));
        }else if (code.equals("COMM")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_jiaot));
        }else if (code.equals("BCOM")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_jiaot));
        }else if (code.equals("PSBC")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_chux));
        }else if (code.equals("CMB")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_zhaos));
        }else if (code.equals("SPDB")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_puf));
        }else if (code.equals("CIB")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_xingy));
        }else if (code.equals("BCCB")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_beijing));
        }else if (code.equals("HXB")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_huax));
        }else if (code.equals("SHB")) {
        	mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_shangh));
        }
	}
	
	/**
	 * Fetches the bound card with an empty parameter map and passes a non-null result to
	 * popularData on the UI thread.
	 */
	class GetBankCardTask extends AsyncTask<Object, Void, BankCard>{

		@Override
		protected BankCard doInBackground(Object... params) {
			Map<String, Object> map=new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(WithdrawActivity.this, "https://www.lender.example/api/member/bankCard.do", map, BankCard.class);
		}

		@Override
		protected void onPostExecute(BankCard result) {
			super.onPostExecute(result);
			// A null response, such as a failed request, leaves the card views as they were.
			if (result!=null) {
				popularData(result);
			}
		}
		
	}
	
	/**
	 * Uses only the first card, and only when the response status is 0 and the data array is
	 * non-empty. A card with status 1 fills the name, number and logo; status 0 and any other
	 * status change nothing.
	 */
	private void popularData(BankCard result) {
		if (result.getStatus()==0&&result.getData()!=null&&result.getData().length>0) {
			BankCard.Data info=result.getData()[0];
			switch (info.getStatus()) {
			case 1:
				mCardTxt.setText(info.getName());
				// Shows the digits after the last '*': "6222********1234" yields "尾号1234储蓄卡". With
				// no '*', lastIndexOf gives -1, so substring starts at 0 and the whole number is
				// shown.
				mBankCardNoTxt.setText("尾号"+info.getCardNo().substring(info.getCardNo().lastIndexOf("*")+1)+"储蓄卡");
				// When the inherited mType is 1, the card's remote icon is loaded through the
				// image loader; otherwise a local logo is chosen by matching the bank name.
				if (mType==1) {
					String code=info.getCode();
					if (info.getIcon() != null && !TextUtils.isEmpty(info.getIcon())) {
						if (info.getIcon() != null && !TextUtils.isEmpty(info.getIcon())) {
							imageLoader.displayImage(info.getIcon(), mBankLogo, options);
						}
						// FIT_XY stretches the loaded icon to the ImageView's bounds.
						mBankLogo.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}else{
					String bankName=info.getName();
					// The first substring that matches picks the logo, and a name that matches
					// none gets the default drawable at the end.
					if (bankName.contains("中国银行")) {
						mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_zhongg));
					}else if (bankName.contains("工商银行")) {
						mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_gongs));
					}else if (bankName.contains("农业银行")) {
						mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_nongy));
					}else if (bankName.contains("建设银行")) {
						mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_jians));
					}else if (bankName.contains("光大银行")) {
						mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_guangd));
					}else if (bankName.contains("民生银行")) {
						mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_mins));
					}else if (bankName.contains("平安银行")) {
						mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_pinga));
					}else if (bankName.contains("中信银行")) {
						mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_zhongx));
					}else if (bankName.contains("广发银行")) {
						mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_guangf));
					}else if (bankName.contains("兴业银行")) {
						mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_xingy));
					}else {
						mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_chux));
					}
				}
				break;
			case 0:
				break;
			}
		}
	}
	
	/**
	 * Loads the account balance when no extras were supplied. It removes the LOADING_DEFAULT
	 * dialog whether or not the request succeeded.
	 */
	class QueryAccountInfoTask extends AsyncTask<Object, Void, Account>{

		@Override
		protected Account doInBackground(Object... params) {
			Map<String, Object> map=new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(WithdrawActivity.this, "https://www.lender.example/api/user/account/queryAccountInfo.do", map, Account.class);
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result!=null&&result.getStatus()==0) {
				// Once this arrives, mMoneyLimit becomes non-empty and the amount cap in the
				// watcher and the next button take effect.
				mMoneyLimit=result.getData().getBalance();
				mYueTxt.setText(mMoneyLimit);
				mWithDrawMoney.setText("最多可提现"+mMoneyLimit+"元");
			}
		}
	}
	
	class QueryRedPackCountTask extends AsyncTask<Object, Void, RedEnvelope>{

		@Override
		protected RedEnvelope doInBackground(Object... params) {
			Map<String, Object> map=new HashMap<String, Object>();
			// The map carries the query string under the key "params", which HttpHelper uses for
			// this GET.
			map.put("params", "?couponStatus=1");
			return HttpHelper.getInstance().doHttpsGet(WithdrawActivity.this, "https://www.lender.example/api/activity/coupon", map, RedEnvelope.class);
		}

		@Override
		protected void onPostExecute(RedEnvelope result) {
			super.onPostExecute(result);
			if (result!=null&&result.getStatus()==0) {
				int num=result.getData().getTotalCount();
				// The row is only made visible for a positive count, but the text is set even when
				// the count is 0; a row already shown from extras stays visible.
				if (num>0) {
					mYhqLayout.setVisibility(View.VISIBLE);
				}
				String str="您还有<font color='red'>"+num+"</font>张优惠券未使用";
				mYhqTxt.setText(Html.fromHtml(str));
			}
		}
	}
	
	//提现规则
	class GetTipsTask extends AsyncTask<Void, Void, Response>{

		@Override
		protected Response doInBackground(Void... params) {
			Map<String, Object> map=new HashMap<String, Object>();
			// Requests configuration data of type 3, whose text becomes the withdrawal rules.
			map.put("params", "?type=3");
			return HttpHelper.getInstance().doHttpsGet(WithdrawActivity.this, "https://www.lender.example/api/common/getConfigureData", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			// Unlike the other tasks, this response compares its status as the string "0", and
			// empty data keeps the layout's default rules text.
			if (result!=null&&result.getStatus().equals("0")) {
				if (!TextUtils.isEmpty(result.getData())) {
					mTipsTxt.setText(result.getData());
				}
			}
		}
	}

}
