/*
 * Drives the purchase screen for one debt product: it reads a DebtInfo and an identification flag
 * from the launching intent, shows the product's rate tiers in a FancyCoverFlow, and recomputes
 * the expected interest whenever the amount field changes. Amount edits start a short sleeping
 * thread that posts to the Handler at the end of the class, which runs the recompute on the UI
 * thread. Red envelope and interest coupon choices come back through onActivityResult and are held
 * in shared fields until the next amount edit clears them. The next button either queries the bank
 * card and account and opens BidPayActivity, or validates a card form, looks up the card, starts
 * card binding and opens MesCodeActivity.
 */
package com.cyvazo.qsd.ui.welfare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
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
import com.cyvazo.qsd.adapter.MyFancyCoverFlowAdapter;
import com.cyvazo.qsd.bean.Account;
import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.BankCardInfo;
import com.cyvazo.qsd.bean.CoverFlowItem;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.RateLadderList;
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
import com.cyvazo.qsd.ui.project.BidPayActivity;
import com.cyvazo.qsd.ui.project.UseRedPackActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.view.fancycoverflow.FancyCoverFlow;
import com.cyvazo.qsd.ui.wallet.MesCodeActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class BuyActivity extends BaseActivity implements
		View.OnLayoutChangeListener {

	private TextView mInvestTxt;
	private EditText mBuyMoneyEdt;
	private Button mNextBtn;

	private TextView mIntevalTxt01;
	private TextView mIntevalTxt02;
	private TextView mIntevalTxt03;
	private TextView mIntevalTxt04;

	private TextView mIntevalBg01;
	private TextView mIntevalBg02;
	private TextView mIntevalBg03;

	private View mP1;
	private View mP2;

	private TextView mBidDurationTxt;
	private TextView mRepayMoneyTxt;

	private EditText mAmountEdt;

	private LinearLayout mCardLimitLayout;
	private EditText mCardEdt;
	private EditText mNameEdt;
	private EditText mIdNoEdt;
	private EditText mPhoneEdt;

	private Button mCardClearBtn;
	private Button mNameClearBtn;
	private Button mIdClearBtn;
	private Button mPhoneClearBtn;

	private TextView mBalanceTxt;
	private TextView mNameTxt;
	private TextView mStartTimeTxt;
	private TextView mEndTimeTxt;

	private LinearLayout mBindCardLayout;
	private LinearLayout mUseRedPackLayout;
	private LinearLayout mCouponLayout;
	private View mCouponLine;

	private TextView mRedPackTxt;
	private TextView mCouponTxt;

	private CheckBox mAgreeCb;
	private TextView mProtocolTxt;

	private ImageView mBankLogo;
	private TextView mCardNameTxt;
	private TextView mCardLimitTxt;

	/**
	 * Product passed in the launch extras under "debtInfo"; nearly every handler reads its
	 * balance, tiers, unit amount and days left.
	 */
	private DebtInfo mDebtInfo;

	/**
	 * Launch flag that picks between the direct investment path and the card-binding form in the
	 * next button handler.
	 */
	private boolean isIdentify;

	public ImageLoader imageLoader;

	/**
	 * Empty string means no red envelope is chosen; the amount handler and the "no use" picker
	 * result both reset it to empty.
	 */
	private String mRedEnvelopeId = "";
	private String mInterestCouponId = "";
	private RedEnvelopeInfo mRedEnvelopeInfo;

	private DisplayImageOptions options;

	/**
	 * Status of the last bank lookup for the card number now in the field, as a string;
	 * afterTextChanged resets it to null on every edit, and "0" is the only value the next button
	 * accepts.
	 */
	private String mBankCardStatus;

	/**
	 * Message from the last failed lookup, shown by the next button when the status is not "0"; it
	 * is not cleared when the card text changes.
	 */
	private String mBankCardError;

	/**
	 * Holds "bankCode-bankName" from a successful lookup and is sent as bankName when binding; it
	 * becomes empty when the card text is empty, shorter than 16 characters, or the lookup fails.
	 */
	private String mBankCode;

	/**
	 * Groups thousands with no decimals, so a balance of 1234567 shows as "1,234,567".
	 */
	private DecimalFormat format = new DecimalFormat("###,###");

	private TextView mAccountTxt;

	private Button mAmountClearBtn;

	private FancyCoverFlow mfancyCoverFlow;

	private MyFancyCoverFlowAdapter mMyFancyCoverFlowAdapter;

	/**
	 * Upper bound for the amount field, copied from the product balance; the Handler rewrites any
	 * larger input to the balance.
	 */
	private double mMoneyMax;

	/**
	 * Rate of the tier the Handler chose for the current amount, as a string; the interest and the
	 * transfer rate set before payment are both parsed from it.
	 */
	private String mSelectRate;

	/**
	 * Amount of the chosen red envelope, subtracted from the investment when the account balance
	 * is checked; 0 means none.
	 */
	private double mRedMoney;

	String mAccountMoney;
	/**
	 * Part of the investment left for the bank card once the account balance and red envelope are
	 * subtracted, set by QueryAccountInfoTask.
	 */
	double mCardPay;

	/**
	 * Set by QueryAccountInfoTask: 1 when the account balance covers the cost, 3 when it covers
	 * only part, 2 when the balance is empty or zero.
	 */
	int mPayWay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.welfare_bind_card);
	}

	@Override
	public void populateUI() {
		super.populateUI();

		mNextBtn = (Button) findViewById(R.id.bid_next_btn);
		mIntevalTxt01 = (TextView) findViewById(R.id.inteval_txt_01);
		mIntevalTxt02 = (TextView) findViewById(R.id.inteval_txt_02);
		mIntevalTxt03 = (TextView) findViewById(R.id.inteval_txt_03);
		mIntevalTxt04 = (TextView) findViewById(R.id.inteval_txt_04);

		mIntevalBg01 = (TextView) findViewById(R.id.inteval_01);
		mIntevalBg02 = (TextView) findViewById(R.id.inteval_02);
		mIntevalBg03 = (TextView) findViewById(R.id.inteval_03);

		mBuyMoneyEdt = (EditText) findViewById(R.id.buy_money_edt);

		activityRootView = findViewById(R.id.root_layout);

		mBidDurationTxt = (TextView) findViewById(R.id.duration_txt);
		mRepayMoneyTxt = (TextView) findViewById(R.id.bid_dqsy_txt);
		mAmountEdt = (EditText) findViewById(R.id.amount_edt);
		mCardLimitLayout = (LinearLayout) findViewById(R.id.card_limit_layout);
		mCardEdt = (EditText) findViewById(R.id.card_edt);
		mNameEdt = (EditText) findViewById(R.id.name_edt);
		mIdNoEdt = (EditText) findViewById(R.id.id_edt);
		mPhoneEdt = (EditText) findViewById(R.id.phone_edt);

		mCardClearBtn = (Button) findViewById(R.id.card_clear_btn);
		mNameClearBtn = (Button) findViewById(R.id.name_clear_btn);
		mIdClearBtn = (Button) findViewById(R.id.id_clear_btn);
		mPhoneClearBtn = (Button) findViewById(R.id.phone_clear_btn);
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
		mfancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
		mInvestTxt = (TextView) findViewById(R.id.invest_txt);

		mP1 = findViewById(R.id.p1);
		mP2 = findViewById(R.id.p2);
	}

	@Override
	public void bindUI() {
		super.bindUI();

		mLeftBtn.setVisibility(View.VISIBLE);
		mRightTxt.setText("银行限额");
		mTitleTxt.setText("购买");
		mRightTxt.setVisibility(View.VISIBLE);

		imageLoader = ImageLoader.getInstance();
		initImageLoader();

		options = new DisplayImageOptions.Builder().showStubImage(0)
				.showImageForEmptyUri(0)
				.showImageOnFail(0).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();// 构建完成

		// Moves the cursor in the tier amount field to the end of its current text.
		Selection.setSelection(mBuyMoneyEdt.getText(), mBuyMoneyEdt.getText()
				.length());

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The next button and the amount handler dereference this object without their own
			// null check, so the activity expects this extra to be present.
			mDebtInfo = (DebtInfo) bundle.get("debtInfo");
			isIdentify = bundle.getBoolean("isIdentify");

			// Identified users skip the card form and go straight to investment; everyone else
			// fills in the card form first.
			if (isIdentify) {
				mBindCardLayout.setVisibility(View.GONE);
				mNextBtn.setText("立即投资");
			} else {
				mBindCardLayout.setVisibility(View.VISIBLE);
				mNextBtn.setText("提交");
			}

			if (mDebtInfo != null) {
				mNameTxt.setText(mDebtInfo.getTitle());
				mBalanceTxt.setText(format.format(mDebtInfo.getBalance()) + "元");
				mBidDurationTxt.setText(mDebtInfo.getDaysLeft() + "");

				// The clamp limit is the remaining balance, not the "最多可投" value shown in the
				// hint; the next button checks the latter separately.
				mMoneyMax = mDebtInfo.getBalance();

				mAmountEdt.setHint(mDebtInfo.getUnitAmount()
						+ "元起投，最多可投" + mDebtInfo.getMaxInvestAmount() + "元");

				// The server sends the maximum as a string, so "0" is compared as text to switch
				// to the zero-limit hint.
				if (mDebtInfo.getMaxInvestAmount().equals("0")) {
					mAmountEdt.setHint("您当前最大可投金额为0");
				}

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				Calendar cal = Calendar.getInstance();
				Calendar cal1 = Calendar.getInstance();

				// Only the start-date calendar gets GMT+8; the end-date calendar keeps the device
				// zone, and the weekday shown comes from the end date. A parse failure is only
				// logged and leaves that calendar at the current time.
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

				try {
					cal.setTime(sdf.parse(mDebtInfo.getStartTime()));
					cal1.setTime(sdf.parse(mDebtInfo.getEndTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				String mWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
				String mWeek1 = String.valueOf(cal1.get(Calendar.DAY_OF_WEEK));

				mEndTimeTxt.setText(mDebtInfo.getEndTime() + "(周"
						+ MyUtils.getWeek(mWeek1) + ")");
			}

			RateLadderList[] rateLadderLists;

			List<CoverFlowItem> mFancyCoverFlows = new ArrayList<CoverFlowItem>();

			// Read outside the mDebtInfo null check above, so the tier list is expected whenever
			// extras exist.
			rateLadderLists = mDebtInfo.getRateLadderList();

			if (rateLadderLists != null && rateLadderLists.length > 0) {
				for (int i = 0; i < rateLadderLists.length; i++) {
					// Every pass reads the same four boundaries from tiers 0, 1 and 2, so the four
					// labels always describe the first three tiers however long the list is; only
					// the cover-flow item differs per pass.
					String m1 = rateLadderLists[0].getMinAmount();
					String m2 = rateLadderLists[0].getMaxAmount();
					String m3 = rateLadderLists[1].getMaxAmount();
					String m4 = rateLadderLists[2].getMaxAmount();

					// Boundaries of six or more characters are shown in units of ten thousand:
					// "100000" becomes 10.0, is passed through MyUtils.getNumber as "10.0", and
					// gets 万 appended, while "50000" (five characters) stays as is.
					if (m1.length() >= 6) {
						m1 = Float.parseFloat(m1) / 10000.0 + "";
						m1 = MyUtils.getNumber(m1) + "万";
					}

					if (m2.length() >= 6) {
						m2 = Float.parseFloat(m2) / 10000.0 + "";
						m2 = MyUtils.getNumber(m2) + "万";
					}

					if (m3.length() >= 6) {
						m3 = Float.parseFloat(m3) / 10000.0 + "";
						m3 = MyUtils.getNumber(m3) + "万";
					}

					if (m4.length() >= 6) {
						m4 = Float.parseFloat(m4) / 10000.0 + "";
						m4 = MyUtils.getNumber(m4) + "万";
					}

					mIntevalTxt01.setText(m1 + "");
					mIntevalTxt02.setText(m2 + "");
					mIntevalTxt03.setText(m3 + "");
					mIntevalTxt04.setText(m4 + "");

					// One cover-flow entry per tier, labelled with its rate and a percent sign;
					// the adapter keeps track of selection separately through setSelected.
					CoverFlowItem item = new CoverFlowItem();
					item.setName(rateLadderLists[i].getRate() + "%");
					item.setSelected(false);
					mFancyCoverFlows.add(item);
				}

				String str = "单笔满<font color='red'>"
						+ rateLadderLists[1].getMinAmount() + "</font>元可享有利率";
				mInvestTxt.setText(Html.fromHtml(str));

				// Prefills the tier amount field with tier 1's minimum, matching the preselected
				// tier 1 below.
				mBuyMoneyEdt.setText(rateLadderLists[1].getMinAmount());
			}

			mMyFancyCoverFlowAdapter = new MyFancyCoverFlowAdapter(this,
					mFancyCoverFlows);
			mfancyCoverFlow.setAdapter(mMyFancyCoverFlowAdapter);
			mMyFancyCoverFlowAdapter.notifyDataSetChanged();
			mfancyCoverFlow.setUnselectedAlpha(0.5f);
			mfancyCoverFlow.setUnselectedSaturation(0.5f);
			mfancyCoverFlow.setUnselectedScale(0.3f);
			mfancyCoverFlow.setSpacing(0);
			mfancyCoverFlow.setMaxRotation(0);
			mfancyCoverFlow.setScaleDownGravity(0.5f);
			mfancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
			// Preselects tier 1 both in the adapter, which draws it as selected, and in the cover
			// flow; the onItemSelected listener set in bindListener then updates the highlight and
			// texts.
			mMyFancyCoverFlowAdapter.setSelected(1);
			mfancyCoverFlow.setSelection(1);
		}

		// Start date is tomorrow: one day of milliseconds is added to the device clock and read in
		// GMT+8. GetServerTimeTask does the same from the server's time.
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		cal.setTime(new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000L));
		String mWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		mStartTimeTxt.setText(sdf.format(cal.getTime()) + "(周"
				+ MyUtils.getWeek(mWeek) + ")");

		// Hides the red envelope and coupon rows when the user has none unused; it shows the
		// loading dialog while it runs.
		new GetUnUsedListTask().execute();

		// onLayoutChange then hides the next button when the root view's bottom moves up and shows
		// it again when it moves back down.
		activityRootView.addOnLayoutChangeListener(this);

	}

	/**
	 * Configures the ImageLoader singleton used for bank logos: a 12 MB LRU memory cache, an
	 * unlimited disk cache in the app's own cache directory, and last-in-first-out loading so the
	 * latest request loads first.
	 */
	private void initImageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), IMAGE_CACHE_PATH);

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				BuyActivity.this).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir)).threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);// 初始化
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only a logged-in user is queried; the query fills and locks the name and ID fields for
		// identified accounts.
		if (!TextUtils.isEmpty(getLoginToken())) {
			new QueryUserIsIdentyTask().execute();
		}

	}

	@Override
	public void bindListener() {
		super.bindListener();

		mfancyCoverFlow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Keeps the adapter's highlighted entry in step with the cover flow's
						// current item before the tier texts are updated.
						mMyFancyCoverFlowAdapter.setSelected(position);
						mMyFancyCoverFlowAdapter.notifyDataSetChanged();

						RateLadderList[] rateLadderLists = mDebtInfo
								.getRateLadderList();
						// Only positions 0 to 2 change the tier highlight, invite text and tier
						// amount field; any other position only updates the adapter highlight.
						switch (position) {
						case 0:
							mIntevalBg01
									.setBackgroundColor(getResources()
											.getColor(
													R.color.colorfcd8d4));
							mIntevalBg02.setBackgroundColor(getResources()
									.getColor(R.color.colorf4f4f4));
							mIntevalBg03.setBackgroundColor(getResources()
									.getColor(R.color.colorf4f4f4));

							String str = "单笔满<font color='red'>"
									+ rateLadderLists[0].getMinAmount()
									+ "</font>元可享有利率";

							mInvestTxt.setText(Html.fromHtml(str));

							mBuyMoneyEdt.setText(mDebtInfo
									.getRateLadderList()[0].getMinAmount());

							break;
						case 1:
							// A tier whose minimum exceeds the product balance cannot be reached,
							// so its band is greyed out rather than highlighted. For example, with
							// a balance of 30000 and a tier minimum of 50000, the band turns grey.
							if(mMoneyMax < Double.parseDouble(rateLadderLists[1].getMinAmount())){
								
								mIntevalBg02
								.setBackgroundColor(getResources()
										.getColor(R.color.colordddddd));
							}else{
								mIntevalBg02
								.setBackgroundColor(getResources().getColor(
										R.color.colorfcd8d4));
							}
							
							mIntevalBg01.setBackgroundColor(getResources()
									.getColor(R.color.colorf4f4f4));
							mIntevalBg03.setBackgroundColor(getResources()
									.getColor(R.color.colorf4f4f4));

							String str1 = "单笔满<font color='red'>"
									+ rateLadderLists[1].getMinAmount()
									+ "</font>元可享有利率";

							mInvestTxt.setText(Html.fromHtml(str1));
							mBuyMoneyEdt.setText(mDebtInfo
									.getRateLadderList()[1].getMinAmount());
							break;
						case 2:
							if(mMoneyMax < Double.parseDouble(rateLadderLists[2].getMinAmount())){
								
								mIntevalBg03
								.setBackgroundColor(getResources()
										.getColor(R.color.colordddddd));
							}else{
								mIntevalBg03
								.setBackgroundColor(getResources().getColor(
										R.color.colorfcd8d4));
							}
							
							mIntevalBg01.setBackgroundColor(getResources()
									.getColor(R.color.colorf4f4f4));
							mIntevalBg02.setBackgroundColor(getResources()
									.getColor(R.color.colorf4f4f4));

							String str2 = "单笔满<font color='red'>"
									+ rateLadderLists[2].getMinAmount()
									+ "</font>元可享有利率";

							mInvestTxt.setText(Html.fromHtml(str2));
							mBuyMoneyEdt.setText(mDebtInfo
									.getRateLadderList()[2].getMinAmount());
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		mProtocolTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "服务协议");
				bundle.putString("url", getResources().getString(
						R.string.protocol_txt));
				startActivity(AgreeActivity.class, bundle);
			}
		});

		mRightTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "银行限额");
				bundle.putString("url", getResources().getString(
						R.string.bank_limit));
				startActivity(AgreeActivity.class, bundle);
			}
		});

		mNextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation runs in order, and the first failure shows a message and stops: empty
				// amount, above the product maximum, below the unit amount, not a multiple of the
				// unit amount.
				String investAmount = mAmountEdt.getText().toString();

				if (TextUtils.isEmpty(investAmount)) {
					showMessage("请输入投资金额");
				} else if (Double.parseDouble(investAmount) > Double
						.parseDouble(mDebtInfo.getMaxInvestAmount())) {
					showMessage("超过最大可投金额");
				} else {
					double investMoney = Double.parseDouble(investAmount);
					if (Double.parseDouble(investAmount) < mDebtInfo
							.getUnitAmount()) {
						showMessage("该产品单笔最低金额为" + mDebtInfo.getUnitAmount()
								+ "元");
					} else if (investMoney % mDebtInfo.getUnitAmount() != 0) {
						showMessage("投资金额必须是起投金额的整数倍");
					} else if (isIdentify) {
						if (mAgreeCb.isChecked()) {

							Bundle bundle = new Bundle();
							bundle.putString("redEnvelopeId", mRedEnvelopeId);
							bundle.putString("interestCouponId",
									mInterestCouponId);
							bundle.putString("investMoney", investAmount);
							bundle.putString("redMoney", mRedMoney + "");

							// mSelectRate is written only by the amount Handler, so this path
							// relies on that recompute having run for the amount now entered.
							mDebtInfo.setTransferRate(Double
									.parseDouble(mSelectRate));

							bundle.putSerializable("debtInfo", mDebtInfo);

							showDialog(LOADING_DEFAULT);
							new QueryAccountInfoTask(mRedMoney + "",
									investAmount).execute();

						} else {
							showMessage("请阅读并同意服务协议");
						}
					} else {
						String phone = mPhoneEdt.getText().toString();
						String username = mNameEdt.getText().toString();
						String cardNO = mCardEdt.getText().toString();
						String idCard = mIdNoEdt.getText().toString();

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
							if (!TextUtils.isEmpty(mBankCardError))
								showMessage(mBankCardError);
							else {
								showMessage("请输入正确的银行卡号");
							}
						} else if (TextUtils.isEmpty(phone)) {
							showMessage("请填写手机号码");
						} else if (!MyUtils.isMobileNO(phone)) {
							showMessage("请填写正确的手机号码");
						} else if (!mAgreeCb.isChecked()) {
							showMessage("请阅读并同意服务协议");
						} else {
							// The button stays disabled until BindCardTask finishes, so a double
							// tap cannot start two binding requests.
							showDialog(LOADING_DEFAULT);
							mNextBtn.setEnabled(false);
							new BindCardTask().execute(phone, idCard, cardNO,
									username, mBankCode);
						}
					}
				}
			}
		});

		// 使用红包
		mUseRedPackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the red envelope and coupon pickers use request code 1000; the "type" extra
				// (1 for envelope, 2 for coupon) tells onActivityResult which one answered.
				String amount = mAmountEdt.getText().toString();
				if (TextUtils.isEmpty(amount)) {
					showMessage("请输入投资金额");
				} else {
					Intent intent = new Intent(BuyActivity.this,
							UseRedPackActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("debtId", mDebtInfo.getId() + "");
					bundle.putString("investAmount", amount);
					bundle.putInt("type", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1000);
				}
			}
		});

		// 使用加息券
		mCouponLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String amount = mAmountEdt.getText().toString();
				if (TextUtils.isEmpty(amount)) {
					showMessage("请输入投资金额");
				} else {
					Intent intent = new Intent(BuyActivity.this,
							UseRedPackActivity.class);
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Let the input settle briefly, then recompute on the UI thread
				new Thread() {

					@Override
					public void run() {
						try {
							// Every change starts its own thread, so fast typing queues several
							// messages; each one recomputes from whatever the field holds when the
							// Handler runs it.
							Thread.sleep(200);
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}.start();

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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Spaces are removed from the card number. setText calls this watcher again with
				// the cleaned text, and the cursor is then moved back to the end.
				if (!TextUtils.isEmpty(s.toString())) {
					if (s.toString().contains(" ")) {
						mCardEdt.setText(s.toString().replaceAll(" ", ""));
					}

					Editable editable = mCardEdt.getText();
					Selection.setSelection(editable, editable.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit invalidates the previous lookup, so the next button cannot submit a
				// status that belongs to an older number.
				mBankCardStatus = null;
				if (!TextUtils.isEmpty(s.toString())) {
					mCardClearBtn.setVisibility(View.VISIBLE);
					// A lookup starts only from 16 characters on; each later keystroke starts
					// another one, and SearchBankInfoTask ignores results for numbers no longer in
					// the field.
					if (s.toString().length() >= 16) {
						new SearchBankInfoTask().execute(s.toString());
					} else {
						mCardLimitLayout.setVisibility(View.GONE);
						mBankCode = "";
					}
				} else {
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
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

	/**
	 * Fetches the unused red envelopes and then the unused interest coupons in sequence with the
	 * same "status" parameter; the envelope result goes in the red field and the coupon result is
	 * returned.
	 */
	class GetUnUsedListTask extends AsyncTask<Object, Void, RedEnvelope> {

		RedEnvelope red;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected RedEnvelope doInBackground(Object... ps) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("status", "UNUSED");

			red = HttpHelper.getInstance().doHttpsPost(
					BuyActivity.this, "https://www.lender.example/api/user/redEnvelope/list.do", map,
					RedEnvelope.class);

			return HttpHelper.getInstance().doHttpsPost(BuyActivity.this,
					"https://www.lender.example/api/user/interestCoupon/list", map, RedEnvelope.class);

		}

		@Override
		protected void onPostExecute(RedEnvelope result) {
			super.onPostExecute(result);

			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				if (result.getStatus() == 0) {
					if (result.getData() != null) {

						// Only a successful response with a total count of zero hides a row; a
						// failed or null response leaves the rows visible. Either result can hide
						// the shared divider.
						if (result.getData().getTotalCount() == 0) {
							mCouponLayout.setVisibility(View.GONE);
							mCouponLine.setVisibility(View.GONE);
						}
					}
				}
			}

			if (red != null) {
				if (red.getStatus() == 0) {
					if (red.getData() != null && red.getData().getTotalCount() == 0) {
						mUseRedPackLayout.setVisibility(View.GONE);
						mCouponLine.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	// 查询银行限额
	class SearchBankInfoTask extends AsyncTask<Object, Void, BankCardInfo> {

		/**
		 * Card number this lookup was started for, compared with the field in onPostExecute so
		 * that a slow reply for an older number is dropped.
		 */
		String cardNo;

		@Override
		protected BankCardInfo doInBackground(Object... ps) {

			cardNo = ps[0] + "";
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "?cardNo=" + ps[0]);
			return HttpHelper.getInstance().doHttpsGet(BuyActivity.this,
					"https://www.lender.example/api/common/searchBankInfo", map, BankCardInfo.class);
		}

		@Override
		protected void onPostExecute(BankCardInfo result) {
			super.onPostExecute(result);

			mNextBtn.setEnabled(true);
			// The button is enabled again even when the result is dropped, because the next button
			// disables it before starting a lookup.
			if (result != null && cardNo.equals(mCardEdt.getText().toString())) {
				// Stored as text so the next button can test it with TextUtils.isEmpty and compare
				// it with "0".
				mBankCardStatus = result.getStatus() + "";
				if (result.getStatus() == 0) {
					if (result.getData() != null) {
						BankCardInfo.Data info = result.getData();
						if (info != null) {
							mCardLimitLayout.setVisibility(View.VISIBLE);

							// The bank name is appended even if it is null, giving for example
							// "ICBC-null"; the whole value is sent as bankName when binding.
							if (info.getBankCode() != null)
								mBankCode = (info.getBankCode() + "")
										+ "-" + (info.getBankName() + "");

							if (info.getIcon() != null
									&& !TextUtils.isEmpty(info.getIcon())) {
								imageLoader.displayImage(info.getIcon(),
										mBankLogo, options);

								mBankLogo.setScaleType(ImageView.ScaleType.FIT_XY);

							}

							mCardNameTxt.setText(info.getBankName());
							mCardLimitTxt.setText("单笔限额"
									+ info.getSingleUpperLimit() + "元"
									+ "，每日限额" + info.getDayUpperLimit() + "元");
						}
					} else {
						mCardLimitLayout.setVisibility(View.GONE);
						mBankCode = "";
					}
				} else {
					mBankCardError = result.getMessage();
					mCardLimitLayout.setVisibility(View.GONE);
					mBankCode = "";
				}
			}
		}
	}

	/**
	 * Fetches the user profile; for an identified account it locks the name and ID fields, and on
	 * a not-logged-in reply it logs in again with stored credentials and then repeats itself.
	 */
	class QueryUserIsIdentyTask extends AsyncTask<Void, Void, User> {

		@Override
		protected User doInBackground(Void... ps) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			return HttpHelper.getInstance().doHttpsPost(BuyActivity.this,
					"https://www.lender.example/api/user/queryUserInfo.do", map, User.class);
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);

			if (result != null) {
				if (result.getStatus().equals("0")) {
					User.Data user = result.getData();
					// Only identification status "2" locks the fields; the name is filled only
					// when present, while the ID is always copied once the status matches.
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
				} else if (result.getMessage().equals(
						getString(R.string.user_unlogin))) {
					// A retry happens only when both the saved user name and password are
					// non-empty; if the login succeeds, the new token is stored before the query
					// runs again.
					if (!TextUtils.isEmpty(getUserName())
							&& !TextUtils.isEmpty(getPwd())) {
						new LoginAsyncTask(BuyActivity.this) {
							@Override
							public void doPost(Response result) {
								if (result != null) {
									if (result.getStatus().equals("0")) {
										BuyActivity.this.setLoginToken(BuyActivity.getToken());

										new QueryUserIsIdentyTask()
												.execute();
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
	 * Shows tomorrow's date from the server's millisecond time, or from the device clock when the
	 * call fails, in the same way as bindUI.
	 */
	class GetServerTimeTask extends AsyncTask<Object, Void, Response> {

		@Override
		protected Response doInBackground(Object... ps) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("params", "");
			return HttpHelper.getInstance().doHttpsGet(BuyActivity.this,
					"https://www.lender.example/api/common/getServerTime", map, Response.class);
		}

		@Override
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
			cal.setTime(new Date(mServerTime + 24 * 60 * 60 * 1000L));
			String mWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			mStartTimeTxt.setText(sdf.format(cal.getTime()) + "(周"
					+ MyUtils.getWeek(mWeek) + ")");

		}
	}

	/**
	 * Fetches the user's bank card and then the account balance; from the balance, the amount and
	 * the red envelope it chooses a pay mode and either shows a notice and stops, or opens
	 * BidPayActivity with all the data.
	 */
	class QueryAccountInfoTask extends AsyncTask<Object, Void, Account> {

		BankCard card;

		String redMoney;
		String investMoney;

		public QueryAccountInfoTask(String redMoney, String investMoney) {
			this.redMoney = redMoney;
			this.investMoney = investMoney;
		}

		@Override
		protected Account doInBackground(Object... ps) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			card = HttpHelper.getInstance().doHttpsPost(BuyActivity.this,
					"https://www.lender.example/api/member/bankCard.do", map, BankCard.class);
			return HttpHelper.getInstance().doHttpsPost(BuyActivity.this,
					"https://www.lender.example/api/user/account/queryAccountInfo.do", map, Account.class);
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				if (result.getStatus() == 0) {
					mAccountMoney = result.getData().getBalance();

					// The balance is a string, so both "0" and "0.00" count as having no balance,
					// along with an empty string.
					if (!TextUtils.isEmpty(mAccountMoney)
							&& !mAccountMoney.equals("0")
							&& !mAccountMoney.equals("0.00")) { // 判断是否有账户余额

						// m1 is the amount still to pay after the red envelope, worked out from
						// the investment and red envelope strings given to the constructor.
						double m1 = MyUtils.sub(Double.parseDouble(investMoney),
								Double.parseDouble(redMoney));

						if (m1 <= Double.parseDouble(mAccountMoney)) { // 余额支付
							mPayWay = 1;
						} else {
							// The balance covers only part of the cost, and the card pays the
							// rest. Example: investing 1000 with a 10 red envelope and a balance
							// of 989 gives m1 990, so the card share is 1 and the notice is shown.
							mPayWay = 3;
							mCardPay = MyUtils.sub(m1,
									Double.parseDouble(mAccountMoney));

							// mRedMoney is a double turned into text, so no envelope arrives as
							// "0.0"; only then is the notice text without the envelope part used.
							if (!TextUtils.isEmpty(redMoney)
									&& !redMoney.equals("0.0")) {

								// Card payments below 2 are refused: a notice screen (dialogType
								// 14) states the balance and shortfall, and returning here skips
								// BidPayActivity.
								if (mCardPay < 2) {
									Bundle bundle = new Bundle();
									bundle.putInt("dialogType", 14);
									bundle.putString(
											"content",
											"您当前的账户余额为<font color='#ee2f13'>"
													+ MyUtils
															.setNumber(mAccountMoney)
													+ "</font>元，使用<font color='#ee2f13'>"
													+ MyUtils
															.setNumber(redMoney)
													+ "</font>元红包，还需银行卡充值<font color='#ee2f13'>"
													+ MyUtils
															.setNumber(mCardPay
																	+ "")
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
											"您当前的账户余额为<font color='#ee2f13'>"
													+ MyUtils
															.setNumber(mAccountMoney)
													+ "</font>元，还需银行卡充值<font color='#ee2f13'>"
													+ MyUtils
															.setNumber(mCardPay
																	+ "")
													+ "</font>元（单笔充值<font color='#ee2f13'>2</font>元起）");
									startActivity(FocusActivity.class, bundle);
									return;
								}
							}

						}
					} else {
						// With no balance, the card pays everything except the red envelope, and
						// the same minimum of 2 applies.
						mPayWay = 2;

						if (!TextUtils.isEmpty(redMoney)
								&& !redMoney.equals("0.0")) {
							mCardPay = MyUtils.sub(
									Double.parseDouble(investMoney),
									Double.parseDouble(redMoney));

							if (mCardPay < 2) {
								Bundle bundle = new Bundle();
								bundle.putInt("dialogType", 14);
								bundle.putString(
										"content",
										"您当前的账户余额为<font color='#ee2f13'>"
												+ MyUtils
														.setNumber(mAccountMoney)
												+ "</font>元，使用<font color='#ee2f13'>"
 + MyUtils.setNumber(redMoney) + "</font>元红包，还需银行卡充值<font color='#ee2f13'>"
												+ MyUtils.setNumber(mCardPay+"")
												+ "</font>元（单笔充值<font color='#ee2f13'>2</font>元起）");
								startActivity(FocusActivity.class, bundle);
								return;
							}
						} else {
							mCardPay = Double.parseDouble(investMoney);

							if (mCardPay < 2) {
								Bundle bundle = new Bundle();
								bundle.putInt("dialogType", 14);
								bundle.putString(
										"content",
										"您当前的账户余额为<font color='#ee2f13'>"
												+ MyUtils
														.setNumber(mAccountMoney)
												+ "</font>元，还需银行卡充值<font color='#ee2f13'>"
												+ MyUtils.setNumber(mCardPay+"")
												+ "</font>元（单笔充值<font color='#ee2f13'>2</font>元起）");
								startActivity(FocusActivity.class, bundle);
								return;
							}
						}
					}

					// Reached only when no notice screen was opened; BidPayActivity gets the
					// coupon and envelope ids, the amount, the product with its chosen rate, the
					// account and the bank card.
					Bundle bundle = new Bundle();
					bundle.putString("redEnvelopeId", mRedEnvelopeId);
					bundle.putString("interestCouponId", mInterestCouponId);
					bundle.putString("investMoney", investMoney);
					bundle.putString("redMoney", mRedMoney + "");

					mDebtInfo.setTransferRate(Double
							.parseDouble(mSelectRate));
					bundle.putSerializable("debtInfo", mDebtInfo);

					bundle.putSerializable("account", result);
					bundle.putSerializable("bankCard", card);

					startActivity(BidPayActivity.class, bundle);
				} else {
					// After a not-logged-in reply this only refreshes the token; the user has to
					// tap the next button again to retry.
					if (result.getMessage().equals(
							getString(R.string.user_unlogin))) {
						if (!TextUtils.isEmpty(getUserName())
								&& !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(BuyActivity.this) {
								@Override
								public void doPost(Response result) {
									if (result != null) {
										if (result.getStatus().equals("0")) {
											BuyActivity.this.setLoginToken(BuyActivity.getToken());
										}
									}
								}
							}.execute(getUserName(), getPwd());

						}
					}
				}
			} else {
				msgPromit();
			}
		}

	}

	/**
	 * Sends the card-binding request and, on success, opens the SMS code screen with the form data
	 * and the current investment choices.
	 */
	class BindCardTask extends AsyncTask<Object, Void, Response> {

		/**
		 * These fields are read when the task is created, on the UI thread, and the success screen
		 * uses them; the request itself uses the same values passed in ps.
		 */
		String phone = mPhoneEdt.getText().toString();
		String username = mNameEdt.getText().toString();
		String cardNO = mCardEdt.getText().toString();
		String idCard = mIdNoEdt.getText().toString();

		@Override
		protected Response doInBackground(Object... ps) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The ps order must match the call in the next button: phone, ID number, card number,
			// holder name, then the "code-name" bank string.
			map.put("tel", ps[0]);
			map.put("idcard", ps[1]); // 身份证号码
			map.put("cardno", ps[2]);
			map.put("cardName", ps[3]);
			map.put("bankName", ps[4]);
			return HttpHelper.getInstance().doHttpsPost(BuyActivity.this,
					"https://www.lender.example/api/member/bingCardstep1.do", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			mNextBtn.setEnabled(true);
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
					bundle.putString("investMoney", mAmountEdt.getText()
							.toString());
					bundle.putString("redMoney", mRedMoney + "");

					bundle.putSerializable("debtInfo", mDebtInfo);

					startActivity(MesCodeActivity.class, bundle);
				} else {
					// A not-logged-in reply clears the saved token and password and calls
					// finishActivity(LoginActivity.class) before the message is shown.
					if (result.getMessage().endsWith(
							getString(R.string.user_unlogin))) {
						setLoginToken("");
						setPwd("");
						finishActivity(LoginActivity.class);
					}
					showMessage(result.getMessage());
				}
			} else {
				msgPromit();
			}
		}
	}

	/**
	 * Asks the server how many red envelopes (type 1) or interest coupons (any other type) fit
	 * this product and amount, and shows the count in the matching row.
	 */
	class GetRedListTask extends AsyncTask<Object, Void, UseRedEnvelope> {

		/**
		 * Defaults to 1, but the only constructor always replaces it with its argument.
		 */
		private int type = 1;

		public GetRedListTask(int i) {
			type = i;
		}

		@Override
		protected UseRedEnvelope doInBackground(Object... ps) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("debtId", (String) ps[0]);
			map.put("investAmount", (String) ps[1]);
			if (type == 1)
				return HttpHelper.getInstance().doHttpsPost(BuyActivity.this,
						"https://www.lender.example/api/user/redEnvelope/screen.do", map,
						UseRedEnvelope.class);
			else
				return HttpHelper.getInstance().doHttpsPost(BuyActivity.this,
						"https://www.lender.example/api/user/interestCoupon/screen.do", map,
						UseRedEnvelope.class);
		}

		@Override
		protected void onPostExecute(UseRedEnvelope result) {

			super.onPostExecute(result);

			if (result != null) {
				if (result.getStatus() == 0) {
					if (result.getData() != null) {
						if (type == 1) {
							// The count is the length of the returned array; an empty array shows
							// the "none available" text, while a failed or null response leaves
							// the row unchanged.
							if (result.getData().length > 0) {
								String source = "<font color='red'>"
										+ result.getData().length
										+ "</font>个可用红包";
								mRedPackTxt.setText(Html.fromHtml(source));
							} else {
								mRedPackTxt.setText("无可用红包");
							}
						} else {
							if (result.getData().length > 0) {
								String source = "<font color='red'>"
										+ result.getData().length
										+ "</font>个可用加息券";
								mCouponTxt.setText(Html.fromHtml(source));
							} else {
								mCouponTxt.setText("无可用加息券");
							}
						}
					}
				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1000:
			// A null data intent, for example when the picker is closed without a result, leaves
			// every current choice as it is.
			if (data != null) {
				mRedEnvelopeInfo = (RedEnvelopeInfo) data.getExtras().get(
						"redEnvelopeInfo");

				int type = data.getExtras().getInt("type");
				if (type == 1) {
					mRedEnvelopeId = data.getExtras().getString(
							"redEnvelopeId");
					if (!TextUtils.isEmpty(mRedEnvelopeId)) {
						String str = data.getExtras().getString("money");
						

						// The picker's "money" string is parsed as the red envelope amount, which
						// QueryAccountInfoTask later subtracts from the cost.
						mRedMoney = Double.parseDouble(str);

						String source = "已抵用<font color='red'>" + str + "</font>元";
						mRedPackTxt.setText(Html.fromHtml(source));
					} else {
						boolean useRed = data.getExtras().getBoolean(
								"noUseRed");
						// An empty id with the "noUseRed" flag set means the user declined an
						// envelope, so the choice is cleared; without the flag the row just shows
						// that none is available.
						if (useRed) {
							mRedPackTxt.setText("不使用红包");
							mRedEnvelopeId = "";
							mRedMoney = 0;
						} else {
							mRedPackTxt.setText("无可用红包");
						}
					}
				} else {

					// The coupon picker returns its id under the same "redEnvelopeId" key;
					// mRedEnvelopeInfo, read above, supplies the coupon's rate and days.
					mInterestCouponId = data.getExtras().getString(
							"redEnvelopeId");
					if (!TextUtils.isEmpty(mInterestCouponId)) {
						String source = "已加息<font color='red'>"
								+ MyUtils.getNumber(mRedEnvelopeInfo.getRate()
										+ "") + "</font>%";
						mCouponTxt.setText(Html.fromHtml(source));

						int day = mDebtInfo.getDaysLeft();
						double amount = Double.parseDouble(mAmountEdt.getText()
								.toString());
						// Base interest uses simple daily interest: rate × amount / 100 / 365 ×
						// days left. At 8% on 10000 over 30 days that is 65.75.
						double m = (Double.parseDouble(mSelectRate) * amount / 100 / 365)
								* day;

						int couponDay = mRedEnvelopeInfo.getUseDays();
						// A coupon with 0 use days applies for the whole remaining term, and a
						// longer one is capped at days left. At 1% on 10000 for 10 days it adds
						// 2.74, so 65.75 + 2.74 shows as "68.49元".
						if (couponDay == 0) {
							couponDay = day;
						}

						double rate = mRedEnvelopeInfo.getRate();

						double couponPay = (amount * rate / 100 / 365)
								* couponDay;

						if (couponDay > day) {
							couponPay = (amount * rate / 100 / 365) * day;
						}

						DecimalFormat df = new DecimalFormat("###.##");
						mRepayMoneyTxt.setText(df.format(m + couponPay) + "元");
					} else {
						boolean useRed = data.getExtras().getBoolean(
								"noUseRed");
						// Declining a coupon brings back the base interest for the current amount
						// and rate, with no coupon part.
						if (useRed) {
							mCouponTxt.setText("不使用加息券");

							int day = mDebtInfo.getDaysLeft();
							double amount = Double.parseDouble(mAmountEdt
									.getText().toString());

							double m = (Double.parseDouble(mSelectRate)
									* amount / 100 / 365)
									* day;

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

		default:
			break;
		}
	}

	/**
	 * Sets the bank logo background from a bank code; several codes share one drawable (SZPAB and
	 * PAB, COMM and BCOM), and an unknown code leaves the background unchanged.
	 */
	private void setBankBg(String bankCode) {
		if (bankCode.equals("BOC")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_zhongg));
		} else if (bankCode.equals("ICBC")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_gongs));
		} else if (bankCode.equals("ABC")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_nongy));
		} else if (bankCode.equals("CCB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_jians));
		} else if (bankCode.equals("CEB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_guangd));
		} else if (bankCode.equals("CMBC")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_mins));
		} else if (bankCode.equals("SZPAB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_pinga));
		} else if (bankCode.equals("PAB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_pinga));
		} else if (bankCode.equals("CITIC")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_zhongx));
		} else if (bankCode.equals("GDB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_guangf));
		} else if (bankCode.equals("COMM")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_jiaot));
		} else if (bankCode.equals("BCOM")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_jiaot));
		} else if (bankCode.equals("PSBC")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_chux));
		} else if (bankCode.equals("CMB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_zhaos));
		} else if (bankCode.equals("SPDB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_puf));
		} else if (bankCode.equals("CIB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_xingy));
		} else if (bankCode.equals("BCCB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_beijing));
		} else if (bankCode.equals("HXB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_huax));
		} else if (bankCode.equals("SHB")) {
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blogo_shangh));
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// A zero bottom on either side is skipped, so the first layout pass changes nothing; after
		// that, a shrinking root hides the next button and a growing one shows it.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > 0)) {

			mNextBtn.setVisibility(View.GONE);

		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > 0)) {

			mNextBtn.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Created with the activity, so it runs on the main thread; the watcher threads post what=1
	 * here so the UI is changed only on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				String investMoney = mAmountEdt.getText().toString();

				if (!TextUtils.isEmpty(investMoney)) {
					double amount = Double.parseDouble(investMoney);

					// Amounts above the balance are replaced by the balance. This setText calls
					// the watcher again, so a second recompute runs with the clamped value.
					if (amount > mMoneyMax) {
						mAmountEdt.setText(mDebtInfo.getBalance() + "");
						Selection.setSelection(mAmountEdt.getText(), mAmountEdt
								.getText().length());
					}

					// Any amount change clears the envelope and coupon choices, because their
					// eligibility depends on the amount; both availability counts are then fetched
					// again.
					mAmountClearBtn.setVisibility(View.VISIBLE);
					mRedPackTxt.setText("选择红包");
					mRedEnvelopeId = "";
					mRedMoney = 0;
					mCouponTxt.setText("选择加息券");
					mInterestCouponId = "";

					new GetRedListTask(1).execute(mDebtInfo.getId() + "",
							mAmountEdt.getText().toString());
					new GetRedListTask(2).execute(mDebtInfo.getId() + "",
							mAmountEdt.getText().toString());

					int day = mDebtInfo.getDaysLeft();
					RateLadderList[] rateLadderLists = mDebtInfo
							.getRateLadderList();

					String range1 = rateLadderLists[0].getMinAmount();
					String range2 = rateLadderLists[0].getMaxAmount();
					String range3 = rateLadderLists[1].getMaxAmount();
					String range4 = rateLadderLists[2].getMaxAmount();

					// Tier 0's rate is the default, and it stays in use for amounts below 100,
					// which also leave the cover-flow selection unchanged.
					mSelectRate = rateLadderLists[0].getRate() + "";
					if (amount >= 100) {
						// Boundaries: tier 0 when above tier 0's minimum and below its maximum,
						// tier 1 from tier 0's maximum up to below tier 1's maximum, tier 2 from
						// tier 1's maximum up to tier 2's maximum inclusive, otherwise tier 0.
						// With tier maximums of 10000, 50000 and 200000, an amount of 20000
						// selects tier 1.
						if ((amount > Double.parseDouble(range1))
								&& (amount < Double.parseDouble(range2))) {
							mfancyCoverFlow.setSelection(0);
							mSelectRate = rateLadderLists[0].getRate() + "";

						} else if (amount >= Double.parseDouble(range2)
								&& (amount < Double.parseDouble(range3))) {
							mfancyCoverFlow.setSelection(1);
							mSelectRate = rateLadderLists[1].getRate() + "";

						} else if (amount >= Double.parseDouble(range3)
								&& (amount <= Double.parseDouble(range4))) {
							mfancyCoverFlow.setSelection(2);
							mSelectRate = rateLadderLists[2].getRate() + "";

						} else {
							mfancyCoverFlow.setSelection(0);
							mSelectRate = rateLadderLists[0].getRate() + "";
						}
					}

					// Expected interest for the chosen tier, using the same daily formula as the
					// coupon path and rounded to at most two decimals.
					double m = (Double.parseDouble(mSelectRate) * amount / 100 / 365)
							* day;
					DecimalFormat df = new DecimalFormat("###.##");
					mRepayMoneyTxt.setText(df.format(m) + "元");
				} else {
					// An empty field resets everything to tier 0 and zero interest and clears the
					// envelope and coupon ids; mRedMoney is not reset on this branch.
					mfancyCoverFlow.setSelection(0);
					mRedPackTxt.setText("请选择红包");
					mCouponTxt.setText("请选择加息券");
					mRedEnvelopeId = "";
					mInterestCouponId = "";

					mRepayMoneyTxt.setText("0.00" + "元");

					mAmountClearBtn.setVisibility(View.GONE);
					
				}
			}
		};
	};
}
