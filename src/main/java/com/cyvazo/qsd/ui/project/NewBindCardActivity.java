/*
 * Takes an investment amount for the DebtInfo passed in the intent extras. Users who are not yet
 * verified also enter the card number, name, ID and phone needed to bind a bank card, and the
 * screen then hands off to a payment screen or an SMS-code screen. The text watchers and the
 * AsyncTask inner classes share the activity's fields. The amount watcher resets the coupon
 * choices and refetches their counts, the card watcher starts a bank lookup that fills mBankCode
 * and mBankCardStatus, and onActivityResult stores the chosen red envelope or interest coupon. The
 * submit button validates the form, then runs BindCardTask for unverified users or
 * QueryAccountInfoTask, which splits the amount between account balance and card before opening
 * BidPayActivity.
 */
package com.cyvazo.qsd.ui.project;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cyvazo.qsd.bean.BankCardInfo;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.RedEnvelope;
import com.cyvazo.qsd.bean.RedEnvelopeInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.UseRedEnvelope;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.main.AgreeActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.wallet.MesCodeActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * The layout-change listener lets the activity hide the submit button while the soft keyboard
 * shrinks the root view.
 */
@SuppressLint("NewApi")
public class NewBindCardActivity extends BaseActivity implements View.OnLayoutChangeListener {

	// 下一步
	private Button mNextBtn;
	// 投资期限
	private TextView mBidDurationTxt;
	// 待收本息
	private TextView mRepayMoneyTxt;
	// 投资金额
	private EditText mAmountEdt;
	// 投资利率
	private TextView mRateTxt;
	// 卡信息
	private LinearLayout mCardLimitLayout;
	// 银行卡号编辑框
	private EditText mCardEdt;
	// 姓名编辑框
	private EditText mNameEdt;
	// 身份证编辑框
	private EditText mIdNoEdt;
	// 电话编辑框
	private EditText mPhoneEdt;
	// 银行卡号清除
	private Button mCardClearBtn;
	// 姓名清除
	private Button mNameClearBtn;
	// 身份证清除
	private Button mIdClearBtn;
	// 电话清除
	private Button mPhoneClearBtn;
	// 加息利率
	private TextView mPromoteRateTxt;
	// 可用余额
	private TextView mBalanceTxt;
	// 项目名称
	private TextView mNameTxt;
	// 开始时间
	private TextView mStartTimeTxt;
	// 结束时间
	private TextView mEndTimeTxt;
	// 绑卡布局
	private LinearLayout mBindCardLayout;
	// 使用红包布局
	private LinearLayout mUseRedPackLayout;
	// 使用加息券布局
	private LinearLayout mCouponLayout;
	// 红包加息券分割线
	private View mCouponLine;
	// 使用红包
	private TextView mRedPackTxt;
	// 使用加息券
	private TextView mCouponTxt;
	// 同意
	private CheckBox mAgreeCb;
	/**
	 * Read from the "debtInfo" extra in bindUI. The click handlers and watchers dereference it
	 * without a null check, so the caller must supply it.
	 */
	private DebtInfo mDebtInfo;
	// 查看协议装置
	private TextView mProtocolTxt;
	// 清除金额
	private Button mAmountClearBtn;
	/**
	 * Last item returned from UseRedPackActivity. Its rate and use-days feed the coupon interest
	 * estimate in onActivityResult.
	 */
	private RedEnvelopeInfo mRedEnvelopeInfo;
	// 选择红包ID
	private String mRedEnvelopeId = "";
	// 选择加息券ID
	private String mInterestCouponId = "";
	// 选择红包金额
	private double mRedMoney;
	// 银行卡号状态
	private String mBankCardStatus;
	// 银行卡号返回错误信息
	private String mBankCardError;
	// 是否已认证
	private boolean isIdentify;
	// 银行卡信息
	private TextView mCardNameTxt;
	// 银行信息
	private TextView mCardLimitTxt;
	// 银行logo
	private ImageView mBankLogo;
	// 开户行
	private String mBankCode;
	// 图片加载
	public ImageLoader imageLoader;
	// 图片配置
	private DisplayImageOptions options;
	// 系统账号余额
	String mAccountMoney;
	// 支付方式
	int mPayWay;
	// 借款上限金额
	private double mMoneyMax;
	// 卡需支付金额
	double mCardPay;
	/**
	 * Groups thousands and drops decimals, so a balance of 1234567.8 displays as "1,234,568". It
	 * is used only for the available balance.
	 */
	private DecimalFormat format = new DecimalFormat("###,###");

	/**
	 * Only passes the layout id to the base class. View lookup, data binding and listeners live in
	 * the three overridden hooks below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.new_bind_card);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		// bindUI and bindListener dereference these views without null checks, so they depend on
		// these lookups having run. activityRootView is a base-class field that onResume registers
		// for layout changes.
		mNextBtn = (Button) findViewById(R.id.bid_next_btn);
		mBidDurationTxt = (TextView) findViewById(R.id.duration_txt);
		mRepayMoneyTxt = (TextView) findViewById(R.id.bid_dqsy_txt);
		mAmountEdt = (EditText) findViewById(R.id.amount_edt);
		mRateTxt = (TextView) findViewById(R.id.rate_txt);
		mCardLimitLayout = (LinearLayout) findViewById(R.id.card_limit_layout);
		mCardEdt = (EditText) findViewById(R.id.card_edt);
		mNameEdt = (EditText) findViewById(R.id.name_edt);
		mIdNoEdt = (EditText) findViewById(R.id.id_edt);
		mPhoneEdt = (EditText) findViewById(R.id.phone_edt);
		mCardClearBtn = (Button) findViewById(R.id.card_clear_btn);
		mNameClearBtn = (Button) findViewById(R.id.name_clear_btn);
		mIdClearBtn = (Button) findViewById(R.id.id_clear_btn);
		mPhoneClearBtn = (Button) findViewById(R.id.phone_clear_btn);
		mPromoteRateTxt = (TextView) findViewById(R.id.promotion_rate_txt);
		mBalanceTxt = (TextView) findViewById(R.id.banlance_txt);
		mNameTxt = (TextView) findViewById(R.id.name_txt);
		mStartTimeTxt = (TextView) findViewById(R.id.start_time_txt);
		mEndTimeTxt = (TextView) findViewById(R.id.end_time_txt);
		mBindCardLayout = (LinearLayout) findViewById(R.id.bind_card_layout);
		mUseRedPackLayout = (LinearLayout) findViewById(R.id.use_redpack_layout);
		mCouponLayout = (LinearLayout) findViewById(R.id.use_coupon_layout);
		mCouponLine = findViewById(R.id.coupon_line);
		mRedPackTxt = (TextView) findViewById(R.id.redpack_txt);
		mCouponTxt = (TextView) findViewById(R.id.coupon_txt);
		mAgreeCb = (CheckBox) findViewById(R.id.agree_cb);
		mBankLogo = (ImageView) findViewById(R.id.bank_logo);
		mCardNameTxt = (TextView) findViewById(R.id.card_txt);
		mCardLimitTxt = (TextView) findViewById(R.id.limit_txt);
		activityRootView = findViewById(R.id.root_layout);
		mProtocolTxt = (TextView) findViewById(R.id.protocol_txt);
		mAmountClearBtn = (Button) findViewById(R.id.amount_clear_btn);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		// The text back label is hidden and the back button is shown instead. The right-hand text
		// opens the bank limit page, as wired in bindListener.
		mLeftTxt.setVisibility(View.GONE);
		mLeftTxt.setText("返回");
		mLeftBtn.setVisibility(View.VISIBLE);

		mRightTxt.setText("银行限额");
		mTitleTxt.setText("购买");
		mRightTxt.setVisibility(View.VISIBLE);
		// The task shows the loading dialog and hides the red-envelope or coupon rows when the
		// user has none unused.
		new GetUnUsedListTask().execute();

		// The shared singleton is configured by initImageLoader before options describes how each
		// bank logo loads. The options use no placeholder resources, cache in memory and on disk,
		// decode as RGB_565 (two bytes per pixel instead of four) and scale exactly to the view.
		imageLoader = ImageLoader.getInstance();
		initImageLoader();
		options = new DisplayImageOptions.Builder()
				.showStubImage(0).showImageForEmptyUri(0).showImageOnFail(0).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

		// 获得传入的参数
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing below runs: mDebtInfo stays null and isIdentify stays false.
		if (bundle != null) {
			mDebtInfo = (DebtInfo) bundle.get("debtInfo");
			isIdentify = bundle.getBoolean("isIdentify");
			// Verified users skip the card-binding form and go straight to the account check.
			// Unverified users must fill in and submit the form first.
			if (isIdentify) {
				mBindCardLayout.setVisibility(View.GONE);
				mNextBtn.setText("立即投资");
			} else {
				mBindCardLayout.setVisibility(View.VISIBLE);
				mNextBtn.setText("提交");
			}

			if (mDebtInfo != null) {
				mNameTxt.setText(mDebtInfo.getTitle());
				// The transfer rate is formatted by MyUtils.getNumber and shown next to the
				// separate "%" label set below.
				mRateTxt.setText(MyUtils.getNumber(mDebtInfo.getTransferRate() + "") + "");
				mBalanceTxt.setText(format.format(mDebtInfo.getBalance()) + "元");
				mPromoteRateTxt.setText("%");
				mPromoteRateTxt.setVisibility(View.VISIBLE);
				mBidDurationTxt.setText(mDebtInfo.getDaysLeft() + "");
				// With a unit of 100 and a max of "5000" the hint reads "100元起投，最多可投5000元". The
				// max is a string, so the zero case is detected by text equality with "0" and
				// replaces the hint.
				mAmountEdt.setHint(mDebtInfo.getUnitAmount() + "元起投，最多可投" + mDebtInfo.getMaxInvestAmount() + "元");
				if (mDebtInfo.getMaxInvestAmount().equals("0")) {
					mAmountEdt.setHint("您当前最大可投金额为0");
				}
				// Start and end dates arrive as yyyy-MM-dd strings. If either fails to parse, the
				// calendars keep the current time and the weekday labels follow from that.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Calendar cal = Calendar.getInstance();
				Calendar cal1 = Calendar.getInstance();
				cal.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8:00"));
				try {
					Date date = sdf.parse(mDebtInfo.getStartTime());
					Date date1 = sdf.parse(mDebtInfo.getEndTime());
					cal.setTime(date);
					cal1.setTime(date1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String mWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
				String mWeek1 = String.valueOf(cal1.get(Calendar.DAY_OF_WEEK));
				// Only the end date is shown here; the start date text is set below from
				// tomorrow's date. DAY_OF_WEEK yields 1 for Sunday through 7 for Saturday, and
				// MyUtils.getWeek turns that digit into the weekday suffix.
				mEndTimeTxt.setText(mDebtInfo.getEndTime() + "(周" + MyUtils.getWeek(mWeek1) + ")");
			}
		}

		// The start date is the device clock plus one day (86,400,000 ms), read in GMT+8. At 10:00
		// on a Friday in GMT+8 the computed DAY_OF_WEEK is 7, Saturday.
		long mServerTime = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8:00"));
		cal.setTime(new Date(mServerTime + 1000 * 60 * 60 * 24));
		String mWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		mStartTimeTxt.setText(sdf.format(cal.getTime()) + "(周" + MyUtils.getWeek(mWeek) + ")");
	}

	// 初始化图片配置
	private void initImageLoader() {
		// Logos are cached under IMAGE_CACHE_PATH in the app's own cache directory. The memory
		// cache is a 12 MiB (12,582,912 bytes) LRU, the disc cache has no size limit, and LIFO
		// ordering loads the most recently requested image first.
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), IMAGE_CACHE_PATH);

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024).discCache(new UnlimitedDiscCache(cacheDir)).threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// This is the same singleton bindUI stores in imageLoader, so the configuration must be
		// applied before SearchBankInfoTask displays a logo through it.
		ImageLoader.getInstance().init(config);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onLayoutChange may have hidden the button while the keyboard was up, so it is restored
		// each time the screen returns.
		mNextBtn.setVisibility(View.VISIBLE);
		// Keyboard detection depends on this listener, because onLayoutChange compares the old and
		// new bottom edges of the root view.
		activityRootView.addOnLayoutChangeListener(this);
		// Only a logged-in user is queried. A verified result pre-fills and locks the name and ID
		// fields.
		if (!TextUtils.isEmpty(getLoginToken())) {
			new QueryUserIsIdentyTask().execute();
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mProtocolTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "服务协议");
				// The protocol link and the bank-limit link both open AgreeActivity with a title
				// and a URL taken from string resources.
				bundle.putString("url", getResources().getString(R.string.protocol_txt));
				startActivity(AgreeActivity.class, bundle);
			}
		});
		mRightTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "银行限额");
				bundle.putString("url", getResources().getString(R.string.bank_limit));
				startActivity(AgreeActivity.class, bundle);
			}
		});

		// Validation runs top to bottom and stops at the first failure, with one message for each
		// case.
		mNextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String investAmount = mAmountEdt.getText().toString();
				String phone;
				String username;
				String cardNO;
				String idCard;
				// Amount checks with a unit of 100 and a max of "5000": "6000" exceeds the max,
				// "50" is under the unit, and "250" leaves 250 % 100 = 50 and is rejected, while
				// "300" passes. Double.parseDouble throws on text that is not a number, and the
				// max string must parse as well.
				if (TextUtils.isEmpty(investAmount)) {
					showMessage("请输入投资金额");
				} else if (Double.parseDouble(investAmount) > Double
						.parseDouble(mDebtInfo.getMaxInvestAmount())) {
					showMessage("超过最大可投金额");
				} else if (Double.parseDouble(investAmount) < mDebtInfo.getUnitAmount()) {
					showMessage("该产品单笔最低金额为" + mDebtInfo.getUnitAmount() + "元");
				} else if (Double.parseDouble(investAmount) % mDebtInfo.getUnitAmount() != 0) {
					showMessage("投资金额必须是起投金额的整数倍");
				} else {
					// Verified users only need the agreement ticked. The amount and red-envelope
					// money go to QueryAccountInfoTask, which decides how the sum is paid.
					if (isIdentify) {
						if (!mAgreeCb.isChecked()) {
							showMessage("请阅读并同意服务协议");
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("redEnvelopeId", mRedEnvelopeId);
							bundle.putString("interestCouponId", mInterestCouponId);
							bundle.putString("investMoney", investAmount);
							bundle.putString("redMoney", mRedMoney + "");
							bundle.putSerializable("debtInfo", mDebtInfo);
							// This dialog is removed in QueryAccountInfoTask.onPostExecute.
							showDialog(LOADING_DEFAULT);
							new QueryAccountInfoTask(mRedMoney + "", investAmount).execute();
						}
					} else {
						phone = mPhoneEdt.getText().toString();
						username = mNameEdt.getText().toString();
						cardNO = mCardEdt.getText().toString();
						idCard = mIdNoEdt.getText().toString();
						if (TextUtils.isEmpty(username)) {
							showMessage("请填写姓名");
						} else if (TextUtils.isEmpty(idCard)) {
							showMessage("请填写身份证号码");
						} else if (!(idCard.length() == 15 || idCard.length() == 18)) {
							showMessage("请填写正确的身份证");
						} else if (TextUtils.isEmpty(cardNO)) {
							showMessage("请填写银行卡号");
						} else if (TextUtils.isEmpty(mBankCardStatus)) {
							mNextBtn.setEnabled(false);
							showMessage("获取银行卡信息中，请稍候");
							new SearchBankInfoTask().execute(cardNO);
						} else if (!mBankCardStatus.equals("0")) {
							if (!TextUtils.isEmpty(mBankCardError)) {
								showMessage(mBankCardError);
							} else {
								showMessage("请输入正确的银行卡号");
							}
						} else if (TextUtils.isEmpty(phone)) {
							showMessage("请填写手机号码");
						} else if (!MyUtils.isMobileNO(phone)) {
							showMessage("请填写正确的手机号码");
						} else if (!mAgreeCb.isChecked()) {
							showMessage("请阅读并同意服务协议");
						} else {
							// The button stays disabled until BindCardTask finishes, which blocks
							// a second submission while the request is in flight. mBankCode
							// carries the "code-name" string from the lookup.
							showDialog(LOADING_DEFAULT);
							mNextBtn.setEnabled(false);
							new BindCardTask().execute(phone, idCard, cardNO, username, mBankCode);
						}
					}

				}
			}
		});
		// Both picker rows open UseRedPackActivity with request code 1000 and a "type" extra: 1
		// for red envelopes, 2 for interest coupons. onActivityResult reads "type" from the result
		// to tell which selection came back.
		mUseRedPackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String amount = mAmountEdt.getText().toString();
				if (TextUtils.isEmpty(amount)) {
					showMessage("请输入投资金额");
				} else {
					Intent intent = new Intent(NewBindCardActivity.this, UseRedPackActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("debtId", mDebtInfo.getId() + "");
					bundle.putString("investAmount", amount);
					bundle.putInt("type", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1000);
				}
			}
		});

		// Same flow as the red-envelope row but with type 2, so the result lands in the coupon
		// branch of onActivityResult.
		mCouponLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String amount = mAmountEdt.getText().toString();
				if (TextUtils.isEmpty(amount)) {
					showMessage("请输入投资金额");
				} else {
					Intent intent = new Intent(NewBindCardActivity.this, UseRedPackActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("debtId", mDebtInfo.getId() + "");
					bundle.putString("investAmount", amount);
					bundle.putInt("type", 2);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1000);
				}
			}
		});

		mAmountEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Eligibility depends on the amount, so any change clears both selections and
				// mRedMoney. Two GetRedListTask requests then refresh the counts shown in the two
				// labels.
				if (!TextUtils.isEmpty(s.toString())) {
					mAmountClearBtn.setVisibility(View.VISIBLE);
					mRedPackTxt.setText("选择红包");
					mRedEnvelopeId = "";
					mRedMoney = 0;
					mCouponTxt.setText("选择加息券");
					mInterestCouponId = "";

					new GetRedListTask(1).execute(mDebtInfo.getId() + "", mAmountEdt.getText().toString());
					new GetRedListTask(2).execute(mDebtInfo.getId() + "", mAmountEdt.getText().toString());
					int day = mDebtInfo.getDaysLeft();
					double amount;
					// Non-numeric text such as "." counts as 0, so the estimate shows 0 instead of
					// throwing inside the watcher.
					try {
						amount = Double.parseDouble(s.toString());
					} catch (NumberFormatException e) {
						amount = 0;
					}
					// Simple-interest estimate over the days left, using a 365-day year. 10000 at
					// 8% for 73 days gives 10000 × 8 / 100 / 365 × 73 = 160, shown as "160元"
					// because "###.##" drops trailing zeros.
					double m = amount * mDebtInfo.getTransferRate() / 100 / 365 * day;

					DecimalFormat df = new DecimalFormat("###.##");
					mRepayMoneyTxt.setText(df.format(m) + "元");
				} else {
					// Clearing the amount resets both labels, both ids and the estimate to
					// "0.00元", and hides the clear button.
					mRedPackTxt.setText("请选择红包");
					mCouponTxt.setText("请选择加息券");
					mRedEnvelopeId = "";
					mInterestCouponId = "";
					mRepayMoneyTxt.setText("0.00元");
					mAmountClearBtn.setVisibility(View.GONE);
				}
			}
		});
		mAmountClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAmountEdt.setText("");
			}
		});
		mCardEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Spaces are removed by rewriting the text. setText fires this watcher again with
				// the cleaned value, and the cursor is then moved to the end so typing continues
				// after the last digit.
				if (!TextUtils.isEmpty(s.toString())) {
					if (s.toString().contains(" ")) {
						mCardEdt.setText(s.toString().replaceAll(" ", ""));
					}
					Editable editable = mCardEdt.getText();
					int len = editable.length();
					Selection.setSelection(editable, len);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())) {
					mCardClearBtn.setVisibility(View.VISIBLE);
					// A lookup starts once 16 or more characters are present, and again on each
					// further keystroke. Below 16, the bank code and status are emptied so the
					// submit handler requests a fresh lookup.
					if (s.toString().length() >= 16) {
						new SearchBankInfoTask().execute(s.toString());
					} else {
						mCardLimitLayout.setVisibility(View.GONE);
						mBankCode = "";
						mBankCardStatus = "";
					}
				} else {
					// An empty field hides the clear button and the bank row and forgets the bank
					// code.
					mCardClearBtn.setVisibility(View.GONE);
					mCardLimitLayout.setVisibility(View.GONE);
					mBankCode = "";
				}
			}
		});
		mCardClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCardEdt.setText("");
			}
		});

		mNameEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The name, ID and phone watchers only toggle their clear buttons. Each clear
				// button empties its field, and the watcher then hides the button again.
				if (!TextUtils.isEmpty(s.toString())) {
					mNameClearBtn.setVisibility(View.VISIBLE);
				} else {
					mNameClearBtn.setVisibility(View.GONE);
				}
			}
		});
		mNameClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNameEdt.setText("");
			}
		});

		mIdNoEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())) {
					mIdClearBtn.setVisibility(View.VISIBLE);
				} else {
					mIdClearBtn.setVisibility(View.GONE);
				}
			}
		});
		mIdClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIdNoEdt.setText("");
			}
		});

		mPhoneEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())) {
					mPhoneClearBtn.setVisibility(View.VISIBLE);
				} else {
					mPhoneClearBtn.setVisibility(View.GONE);
				}
			}
		});
		mPhoneClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhoneEdt.setText("");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1000 is handled. When the picker returns no intent, the current choices are
		// left as they were.
		switch (requestCode) {
			case 1000 :
				if (data != null) {
					mRedEnvelopeInfo = (RedEnvelopeInfo) data.getExtras().get("redEnvelopeInfo");
					int type = data.getExtras().getInt("type");
					// Type 1 is a red envelope: its money string is parsed into mRedMoney and
					// shown in red. An empty id with "noUseRed" true means the user declined;
					// otherwise none was available.
					if (type == 1) {
						mRedEnvelopeId = data.getExtras().getString("redEnvelopeId");
						if (!TextUtils.isEmpty(mRedEnvelopeId)) {
							String str = data.getExtras().getString("money");
							mRedMoney = Double.parseDouble(str);
							String source = "已抵用" + "<font color='red'>" + str + "</font>" + "元";
							mRedPackTxt.setText(Html.fromHtml(source));
						} else {
							boolean useRed = data.getExtras().getBoolean("noUseRed");
							if (useRed) {
								mRedPackTxt.setText("不使用红包");
								mRedEnvelopeId = "";
								mRedMoney = 0;
							} else {
								mRedPackTxt.setText("无可用红包");
							}
						}
					} else {
						// The coupon id comes from the same "redEnvelopeId" key. The estimate adds
						// the coupon's extra interest on top of the base interest.
						mInterestCouponId = data.getExtras().getString("redEnvelopeId");
						if (!TextUtils.isEmpty(mInterestCouponId)) {
							String source = "已加息" + "<font color='red'>"
									+ MyUtils.getNumber(mRedEnvelopeInfo.getRate() + "") + "</font>" + "%";
							mCouponTxt.setText(Html.fromHtml(source));

							// The amount field is parsed directly, so it must still hold a number
							// when the picker returns.
							int day = mDebtInfo.getDaysLeft();
							double amount = Double.parseDouble(mAmountEdt.getText().toString());
							double m = amount * mDebtInfo.getTransferRate() / 100 / 365 * day;
							// 多少天期限
							// 判断使用加息券时，大于请求时取投资期限
							int couponDay = mRedEnvelopeInfo.getUseDays();
							// A coupon day count of 0 means the days left are used, and a value
							// above the days left is capped to them. With 10000, 1% and 30 coupon
							// days against 73 days left, couponPay = 10000 × 1 / 100 / 365 × 30 ≈
							// 8.22, so "168.22元" is shown.
							if (couponDay == 0) {
								couponDay = day;
							}
							double rate = mRedEnvelopeInfo.getRate();
							double couponPay = amount * rate / 100 / 365 * couponDay;
							if (couponDay > day) {
								couponPay = amount * rate / 100 / 365 * day;
							}
							DecimalFormat df = new DecimalFormat("###.##");
							mRepayMoneyTxt.setText(df.format(m + couponPay) + "元");
						} else {
							// Declining a coupon recomputes the estimate without it, using the
							// same formula as the amount watcher.
							boolean useRed = data.getExtras().getBoolean("noUseRed");
							if (useRed) {
								mCouponTxt.setText("不使用加息券");
								int day = mDebtInfo.getDaysLeft();
								double amount = Double.parseDouble(mAmountEdt.getText().toString());
								double m = amount * mDebtInfo.getTransferRate() / 100 / 365 * day;
								DecimalFormat df = new DecimalFormat("###.##");
								mRepayMoneyTxt.setText(df.format(m) + "元");
								mInterestCouponId = "";
							} else {
								mCouponTxt.setText("无可用加息券");
							}
						}
					}
				}
				break;

			default :
				break;
		}
	}

	/**
	 * 设置银行背景
	 */
	private void setBankBg(String code) {
		// Matches the bank code exactly and case-sensitively against bundled logo drawables. Two
		// pairs of codes share a logo, an unknown code leaves the background unchanged, and code
		// must be non-null.
		if (code.equals("BOC")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_zhongg));
		} else if (code.equals("ICBC")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_gongs));
		} else if (code.equals("ABC")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_nongy));
		} else if (code.equals("CCB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_jians));
		} else if (code.equals("CEB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_guangd));
		} else if (code.equals("CMBC")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_mins));
		} else if (code.equals("SZPAB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_pinga));
		} else if (code.equals("PAB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_pinga));
		} else if (code.equals("CITIC")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_zhongx));
		} else if (code.equals("GDB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_guangf));
		} else if (code.equals("COMM")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_jiaot));
		} else if (code.equals("BCOM")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_jiaot));
		} else if (code.equals("PSBC")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_chux));
		} else if (code.equals("CMB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_zhaos));
		} else if (code.equals("SPDB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_puf));
		} else if (code.equals("CIB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_xingy));
		} else if (code.equals("BCCB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_beijing));
		} else if (code.equals("HXB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_huax));
		} else if (code.equals("SHB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_shangh));
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
		// A shrinking bottom edge is read as the soft keyboard opening, and a growing one as it
		// closing. Zero values come from an initial layout and are ignored. For example, oldBottom
		// 1800 with bottom 1000 hides the button, and the reverse shows it.
		if (oldBottom != 0 && bottom != 0 && ((oldBottom - bottom) > 0)) {
			// softinput show
			mNextBtn.setVisibility(View.GONE);
		} else if (oldBottom != 0 && bottom != 0 && ((bottom - oldBottom) > 0)) {
			mNextBtn.setVisibility(View.VISIBLE);
		}
	}

	class BindCardTask extends AsyncTask<Object, Void, Response> {

		/**
		 * These fields are initialised when the task is constructed on the UI thread. They capture
		 * the same form values passed to execute, for use in onPostExecute.
		 */
		String phone = mPhoneEdt.getText().toString();
		String username = mNameEdt.getText().toString();
		String cardNO = mCardEdt.getText().toString();
		String idCard = mIdNoEdt.getText().toString();
		@Override
		protected Response doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The order must match the execute call in the submit handler: phone, ID, card number,
			// name, bank code.
			map.put("tel", params[0]);
			map.put("idcard", params[1]);
			map.put("cardno", params[2]);
			map.put("cardName", params[3]);
			map.put("bankName", params[4]);
			return HttpHelper.getInstance().doHttpsPost(NewBindCardActivity.this,
					"https://www.lender.example/api/member/bingCardstep1.do", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			mNextBtn.setEnabled(true);
			// Status "0" moves on to MesCodeActivity with codeType 1 and everything needed to
			// continue the investment: form values, bank code, chosen red envelope and coupon,
			// amount and the DebtInfo.
			if (result != null) {
				if (result.getStatus().equals("0")) {
					Bundle bundle = new Bundle();
					bundle.putInt("codeType", 1);
					bundle.putString("username", username);
					bundle.putString("phone", phone);
					bundle.putString("cardNO", cardNO);
					bundle.putString("idCard", idCard);
					bundle.putString("bankCode", mBankCode);
					bundle.putString("redEnvelopeId", mRedEnvelopeId);
					bundle.putString("interestCouponId", mInterestCouponId);
					bundle.putString("investMoney", mAmountEdt.getText().toString());
					bundle.putString("redMoney", mRedMoney + "");
					bundle.putSerializable("debtInfo", mDebtInfo);
					startActivity(MesCodeActivity.class, bundle);
				} else {
					// A message ending with the not-logged-in text clears the stored token and
					// password before the message is shown.
					if (result.getMessage().endsWith(getString(R.string.user_unlogin))) {
						setLoginToken("");
						setPwd("");
						finishActivity(LoginActivity.class);
					}
					showMessage(result.getMessage());
				}

			} else {
				// A null result means the request produced no response, and the base-class prompt
				// is shown instead.
				msgPromit();
			}
		}

	}

	class SearchBankInfoTask extends AsyncTask<Object, Void, BankCardInfo> {

		@Override
		protected BankCardInfo doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The card number is sent as a ready-made query string under the "params" key.
			map.put("params", "?cardNo=" + params[0]);
			return HttpHelper.getInstance().doHttpsGet(NewBindCardActivity.this,
					"https://www.lender.example/api/common/searchBankInfo", map, BankCardInfo.class);
		}

		@Override
		protected void onPostExecute(BankCardInfo result) {
			super.onPostExecute(result);
			// Re-enables the submit button that was disabled while waiting for a lookup. A null
			// result leaves mBankCardStatus unchanged, so the next submit retries the lookup.
			mNextBtn.setEnabled(true);
			if (result != null) {
				// Storing the status as a string lets the submit handler tell "not looked up yet"
				// (empty) apart from a failed lookup. The field is reset when the card number
				// becomes shorter than 16 digits.
				mBankCardStatus = result.getStatus() + "";
				if (result.getStatus() == 0) {
					if (result.getData() != null) {
						BankCardInfo.Data info = result.getData();
						if (info != null) {
							mCardLimitLayout.setVisibility(View.VISIBLE);
							if (info.getBankCode() != null) {
								// Stored as "code-name" and sent as the bankName field by
								// BindCardTask.
								mBankCode = info.getBankCode() + "-" + info.getBankName();
							}
							// The icon URL is loaded through the shared image loader and stretched
							// with FIT_XY to fill the logo view.
							if (info.getIcon() != null && !TextUtils.isEmpty(info.getIcon())) {
								imageLoader.displayImage(info.getIcon(), mBankLogo, options);
								mBankLogo.setScaleType(ImageView.ScaleType.FIT_XY);
							}
							mCardNameTxt.setText(info.getBankName());
							mCardLimitTxt.setText("单笔限额" + info.getSingleUpperLimit() + "元，每日限额"
									+ info.getDayUpperLimit() + "元");
						}
					} else {
						mCardLimitLayout.setVisibility(View.GONE);
						mBankCode = "";
					}
				} else {
					// The server message is kept so the submit handler can show it in place of the
					// generic card-number error.
					mBankCardError = result.getMessage();
					mCardLimitLayout.setVisibility(View.GONE);
					mBankCode = "";
				}
			}
		}

	}

	class GetServerTimeTask extends AsyncTask<Object, Void, Response> {

		@Override
		protected Response doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "");
			return HttpHelper.getInstance().doHttpsGet(NewBindCardActivity.this,
					"https://www.lender.example/api/common/getServerTime", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			// Falls back to the device clock when the request fails. On success the data field is
			// parsed as epoch milliseconds, and the start date is then set to the following day as
			// in bindUI.
			long mServerTime = System.currentTimeMillis();
			if (result != null) {
				mServerTime = Long.parseLong(result.getData());
			} else {
				msgPromit();
			}
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8:00"));
			cal.setTime(new Date(mServerTime + 1000 * 60 * 60 * 24));
			String mWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			mStartTimeTxt.setText(sdf.format(cal.getTime()) + "(周" + MyUtils.getWeek(mWeek) + ")");
		}
	}

	// 账户余额
	class QueryAccountInfoTask extends AsyncTask<Object, Void, Account> {

		/**
		 * Bank-card response fetched alongside the account. It is kept in a field because only the
		 * account is returned, and it is forwarded to BidPayActivity.
		 */
		BankCard card;
		String redMoney;
		String investMoney;
		/**
		 * redMoney is mRedMoney turned into a string by concatenation, so no red envelope arrives
		 * as "0.0", which the checks below compare against.
		 */
		public QueryAccountInfoTask(String redMoney, String investMoney) {
			this.redMoney = redMoney;
			this.investMoney = investMoney;
		}

		@Override
		protected Account doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Both requests send the same empty map and run one after the other on the background
			// thread.
			card = HttpHelper.getInstance().doHttpsPost(NewBindCardActivity.this,
					"https://www.lender.example/api/member/bankCard.do", map, BankCard.class);
			return HttpHelper.getInstance().doHttpsPost(NewBindCardActivity.this,
					"https://www.lender.example/api/user/account/queryAccountInfo.do", map, Account.class);
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {

				if (result.getStatus() == 0) {
					mAccountMoney = result.getData().getBalance();
					// A balance that is empty, "0" or "0.00" counts as no balance and falls to the
					// card-only branch, where mPayWay is 2.
					if (!(TextUtils.isEmpty(mAccountMoney) || mAccountMoney.equals("0") || mAccountMoney
							.equals("0.00"))) {
						
						// m1 is the amount still owed after the red envelope. mPayWay is 1 when
						// the balance covers it. Otherwise mPayWay is 3 and the remainder goes
						// into mCardPay: investing 1000 with a 20.0 red envelope and a balance of
						// 500 gives m1 = 980 and mCardPay = 480.
						double m1 = MyUtils.sub(Double.parseDouble(investMoney), Double.parseDouble(redMoney));
						if (m1 <= Double.parseDouble(mAccountMoney)) {
							mPayWay = 1;
						} else {
							mPayWay = 3;
							mCardPay = MyUtils.sub(m1, Double.parseDouble(mAccountMoney));
							// With a balance of 979 in that example, mCardPay would be 1. That is
							// below the 2-yuan minimum card top-up, so FocusActivity shows dialog
							// 14 and return skips BidPayActivity. The two dialogs differ only in
							// whether the red-envelope amount is mentioned.
							if (!TextUtils.isEmpty(redMoney) && !redMoney.equals("0.0")) {
								if (mCardPay < 2) {
									Bundle bundle = new Bundle();
									bundle.putInt("dialogType", 14);
									bundle.putString("content",
											"您当前的账户余额为<font color='#ee2f13'>" + MyUtils.setNumber(mAccountMoney)
													+ "</font>元，使用<font color='#ee2f13'>"+MyUtils.setNumber(redMoney) +"</font>元红包，还需银行卡充值"
													+ "<font color='#ee2f13'>" + MyUtils.setNumber(mCardPay + "")
													+ "</font>元（单笔充值<font color='#ee2f13'>2</font>元起）");
									startActivity(FocusActivity.class, bundle);
									return;
								}
							} else {
								if (mCardPay < 2) {
									Bundle bundle = new Bundle();
									bundle.putInt("dialogType", 14);
									bundle.putString(
											"content",
											"您当前的账户余额为<font color='#ee2f13'>" + MyUtils.setNumber(mAccountMoney)
													+ "</font>元，还需银行卡充值" + "<font color='#ee2f13'>"
													+ MyUtils.setNumber(mCardPay + "")
													+ "</font>元（单笔充值<font color='#ee2f13'>2</font>元起）");
									startActivity(FocusActivity.class, bundle);
									return;
								}
							}

						}
					} else {

						// No usable balance: the whole amount, less any red envelope, must come
						// from the card, with the same 2-yuan minimum.
						mPayWay = 2;
						if (!TextUtils.isEmpty(redMoney) && !redMoney.equals("0.0")) {
							mCardPay = MyUtils.sub(Double.parseDouble(investMoney), Double.parseDouble(redMoney));
							if (mCardPay < 2) {
								Bundle bundle = new Bundle();
								bundle.putInt("dialogType", 14);
								bundle.putString("content",
										"您当前的账户余额为<font color='#ee2f13'>" + MyUtils.setNumber(mAccountMoney)
												+ "</font>元，使用<font color='#ee2f13'>"+MyUtils.setNumber(redMoney) +"</font>元红包，还需银行卡充值" + "<font color='#ee2f13'>"
												+ MyUtils.setNumber(mCardPay + "")
												+ "</font>元（单笔充值<font color='#ee2f13'>2</font>元起）");
								startActivity(FocusActivity.class, bundle);
								return;
							}
						} else {
							mCardPay = Double.parseDouble(investMoney);
							if (mCardPay < 2) {
								Bundle bundle = new Bundle();
								bundle.putInt("dialogType", 14);
								bundle.putString("content",
										"您当前的账户余额为<font color='#ee2f13'>" + MyUtils.setNumber(mAccountMoney)
												+ "</font>元，还需银行卡充值" + "<font color='#ee2f13'>"
												+ MyUtils.setNumber(mCardPay + "")
												+ "</font>元（单笔充值<font color='#ee2f13'>2</font>元起）");
								startActivity(FocusActivity.class, bundle);
								return;
							}
						}
					}
					// Reached when no minimum-top-up dialog returned early. The account and card
					// responses are passed along with the selections and the DebtInfo.
					Bundle bundle = new Bundle();
					bundle.putString("redEnvelopeId", mRedEnvelopeId);
					bundle.putString("interestCouponId", mInterestCouponId);
					bundle.putString("investMoney", investMoney);
					bundle.putString("redMoney", mRedMoney + "");
					bundle.putSerializable("debtInfo", mDebtInfo);
					bundle.putSerializable("account", result);
					bundle.putSerializable("bankCard", card);
					startActivity(BidPayActivity.class, bundle);
				} else {
					// On the not-logged-in message, the stored credentials log in again and the
					// new token is saved. The account query is not started again here, so the user
					// taps submit again.
					if (result.getMessage().equals(getString(R.string.user_unlogin))) {
						if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(NewBindCardActivity.this) {

								@Override
								public void doPost(Response result) {
									if (result != null) {
										if (result.getStatus().equals("0")) {
											setLoginToken(NewBindCardActivity.getToken());
										}
									}
								}
							}.execute(getUserName(), getPwd());
						}
					}

				}
			} else {
				// A null account response only shows the base-class prompt.
				msgPromit();
			}
		}

	}

	class GetRedListTask extends AsyncTask<Object, Void, UseRedEnvelope> {

		/**
		 * 1 selects the red-envelope screening endpoint and any other value the interest-coupon
		 * one. The same value picks which label onPostExecute updates.
		 */
		private int type = 1;

		public GetRedListTask(int type) {
			this.type = type;
		}
		@Override
		protected UseRedEnvelope doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Called with the debt id and the current amount text, both as strings.
			map.put("debtId", (String) params[0]);
			map.put("investAmount", (String) params[1]);
			return type == 1 ? HttpHelper.getInstance().doHttpsPost(NewBindCardActivity.this,
					"https://www.lender.example/api/user/redEnvelope/screen.do", map, UseRedEnvelope.class)
					: HttpHelper.getInstance().doHttpsPost(NewBindCardActivity.this,
							"https://www.lender.example/api/user/interestCoupon/screen.do", map, UseRedEnvelope.class);
		}

		@Override
		protected void onPostExecute(UseRedEnvelope result) {
			super.onPostExecute(result);
			// The count is the length of the returned array, so three eligible envelopes show
			// "3个可用红包" with the number in red. A failed request leaves the label as the amount
			// watcher reset it.
			if (result != null && result.getStatus() == 0 && result.getData() != null) {
				if (type == 1) {
					if (result.getData().length > 0) {
						String source = "<font color='red'>" + result.getData().length + "</font>"
								+ "个可用红包";
						mRedPackTxt.setText(Html.fromHtml(source));
					} else {
						mRedPackTxt.setText("无可用红包");
					}
				} else {
					if (result.getData().length > 0) {
						String source = "<font color='red'>" + result.getData().length + "</font>"
								+ "个可用加息券";
						mCouponTxt.setText(Html.fromHtml(source));
					} else {
						mCouponTxt.setText("无可用加息券");
					}
				}
			}
		}

	}

	// 获取可用红包个数
	class GetUnUsedListTask extends AsyncTask<Object, Void, RedEnvelope> {

		/**
		 * Result of the first of two sequential requests; the second, for interest coupons, is the
		 * task's return value.
		 */
		RedEnvelope red;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected RedEnvelope doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Both lists are filtered to UNUSED with the same map.
			map.put("status", "UNUSED");
			red = HttpHelper.getInstance().doHttpsPost(NewBindCardActivity.this,
					"https://www.lender.example/api/user/redEnvelope/list.do", map, RedEnvelope.class);
			return HttpHelper.getInstance().doHttpsPost(NewBindCardActivity.this,
					"https://www.lender.example/api/user/interestCoupon/list", map, RedEnvelope.class);
		}

		@Override
		protected void onPostExecute(RedEnvelope result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			// A zero total hides the matching row and the shared divider, so both rows and the
			// divider are gone when both totals are zero. A failed coupon request, or a
			// red-envelope response with a non-zero status, leaves that row visible.
			if (result != null && result.getStatus() == 0 && result.getData() != null) {
				if (result.getData().getTotalCount() == 0) {
					mCouponLayout.setVisibility(View.GONE);
					mCouponLine.setVisibility(View.GONE);
				}
			}
			if (red != null && red.getStatus() == 0 && red.getData().getTotalCount() == 0) {
				mUseRedPackLayout.setVisibility(View.GONE);
				mCouponLine.setVisibility(View.GONE);
			}
		}

	}

	class QueryUserIsIdentyTask extends AsyncTask<Void, Void, User> {

		@Override
		protected User doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(NewBindCardActivity.this,
					"https://www.lender.example/api/user/queryUserInfo.do", map, User.class);
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					User.Data user = result.getData();
					// Identification status "2" pre-fills the name and ID from the profile and
					// disables editing, so the submitted values match the verified record. A null
					// or empty name leaves the name field editable.
					if (user.getIsIdentification().equals("2")) {
						String name = user.getName();
						if (name != null && !TextUtils.isEmpty(name)) {
							mNameEdt.setText(name);
							mNameEdt.setEnabled(false);
							mNameClearBtn.setVisibility(View.GONE);
						}
						mIdNoEdt.setText(user.getIdentity());
						mIdNoEdt.setEnabled(false);
						mIdClearBtn.setVisibility(View.GONE);
					}
				} else {
					// After a successful re-login with the stored credentials, the query starts
					// again. Without stored credentials nothing happens, and any other failure
					// shows the server message.
					if (result.getMessage().equals(getString(R.string.user_unlogin))) {
						if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(NewBindCardActivity.this) {

								@Override
								public void doPost(Response result) {
									if (result != null) {
										if (result.getStatus().equals("0")) {
											setLoginToken(NewBindCardActivity.getToken());
											new QueryUserIsIdentyTask().execute();
										}
									}
								}
							}.execute(getUserName(), getPwd());
						}
					} else {
						showMessage(result.getMessage());
					}

				}
			} else {
				msgPromit();
			}
		}

	}

}
