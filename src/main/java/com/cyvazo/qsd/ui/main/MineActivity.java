/*
 * Builds the account summary tab. Figures are drawn first from account and notice JSON cached in
 * shared preferences, then refreshed by AsyncTasks started from onResume and pull-to-refresh.
 * Those tasks fetch the account, coupon count, bank card, user info, notice and banner data, and
 * write the results to views, fields and preferences. popularData is where an Account becomes
 * displayed amounts, and mIsHide masks them after they are set. The charge and withdraw buttons
 * share one decision chain: cached bank card status, then the cached trade-password flag, then
 * network queries when either is unknown, before opening the target screen or a FocusActivity
 * dialog.
 */
package com.cyvazo.qsd.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyvazo.qsd.bean.Account;
import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.BannerInfo;
import com.cyvazo.qsd.bean.BannerPage;
import com.cyvazo.qsd.bean.News;
import com.cyvazo.qsd.bean.NewsInfo;
import com.cyvazo.qsd.bean.RedEnvelope;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.customer.CustomerServiceDialog;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.more.HelpDetailActivity;
import com.cyvazo.qsd.ui.my.ChargeActivity;
import com.cyvazo.qsd.ui.my.InviteActivity;
import com.cyvazo.qsd.ui.my.MoneyDetailActivity;
import com.cyvazo.qsd.ui.my.MyInfoActivity;
import com.cyvazo.qsd.ui.my.MyInvestActivity;
import com.cyvazo.qsd.ui.my.MyRewardActivity;
import com.cyvazo.qsd.ui.my.SettingsActivity;
import com.cyvazo.qsd.ui.my.UserMoneyActivity;
import com.cyvazo.qsd.ui.my.WithdrawActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout.OnRefreshListener;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullableScrollView;
import com.cyvazo.qsd.ui.wallet.WalletActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Screen content is built through the BaseActivity hooks populateUI, bindUI and bindListener, and
 * later hooks use the views that populateUI looks up. onActivityResult and GetFloatIconTask cast
 * getParent() to MainTab, so this activity must be hosted by that tab activity.
 */
public class MineActivity extends BaseActivity{
	private Button mChartBtn;
	private Button mTixianBtn;
	private TextView mBalanceTxt;
	private TextView mInterestTxt;
	private TextView mWithdrawFrozenTxt;
	private RelativeLayout mPhoneLayout;
	/**
	 * Starts as an empty User, so the header and settings handlers pass a non-null object even
	 * before GetUserInfoTask has returned.
	 */
	private User mUserInfo=new User();
	private LinearLayout mMoneyLayout;
	private RelativeLayout mRecordLayout;
	private RelativeLayout mRedLayout;
	private LinearLayout mYslxLayout;
	private LinearLayout mWalletEnter;
	private RelativeLayout mLoginShowLayout;
	private Button mUnLoginBtn;
	private LinearLayout mInvestLayout;
	private RelativeLayout mInviteLayout;
	private TextView mEarnTxt;
	private TextView mInvestTxt;
	private TextView mShowIcon;
	private TextView mYslxTxt;
	private TextView mDslxTxt;
	private TextView mYhqTxt;
	/**
	 * Cumulative interest string from the last account that popularData rendered with status 0. It
	 * is null until then and is passed unchanged to InviteActivity.
	 */
	private String mInterest;
	/**
	 * Starts empty, is replaced by the cached JSON in bindUI, and is replaced again by popularData
	 * on each status-0 response. Handlers that call getData() on it without a check assume one of
	 * these has happened.
	 */
	private Account mAccountInfo=new Account();
	private Button mMesCloseBtn;
	private RelativeLayout mMesLayout;
	private TextView mMesContent;
	/**
	 * Mirrors the per-user preference getUserName()+"_showMoney". When true, the six amount views
	 * show six asterisks instead of figures.
	 */
	private boolean mIsHide=false;
	/**
	 * First notice shown in the top banner. Its title and id are what the banner click sends to
	 * HelpDetailActivity.
	 */
	private NewsInfo mNewsInfo=new NewsInfo();
	/**
	 * Last bank card response with status 0. It is null until GetBankCardTask succeeds and is only
	 * attached to money-button bundles when set.
	 */
	private BankCard mBankCard;
	private TextView mPhoneTxt;
	private PullToRefreshLayout mPullLayout;
	private ImageView mHeaderIcon;
	private View mGonggLine;
	private LinearLayout mUnLoginLayout;
	private LinearLayout mYeLayout;
	private RelativeLayout mHelpLayout;
	private RelativeLayout mSetLayout;
	private LinearLayout mDslxLayout;
	private TextView mTuijianTxt;
	private PullableScrollView mPullScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.mine);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		// Only looks up views. bindUI, bindListener and every task callback dereference these
		// fields without null checks, so a missing id in the layout fails there.
		mChartBtn=(Button)findViewById(R.id.chart_btn);
		mTixianBtn=(Button)findViewById(R.id.tixian_btn);
		mBalanceTxt=(TextView)findViewById(R.id.account_balance_txt);
		mInterestTxt=(TextView)findViewById(R.id.account_interest_txt);
		mWithdrawFrozenTxt=(TextView)findViewById(R.id.withdrawFrozen_txt);
		mPhoneLayout=(RelativeLayout)findViewById(R.id.call_layout);
		mRedLayout=(RelativeLayout)findViewById(R.id.red_layout);
		mMoneyLayout=(LinearLayout)findViewById(R.id.money_layout);
		mYslxLayout=(LinearLayout)findViewById(R.id.yslx_layout);
		mWalletEnter=(LinearLayout)findViewById(R.id.wallet_layout);
		mLoginShowLayout=(RelativeLayout)findViewById(R.id.money_detail_layout);
		mUnLoginBtn=(Button)findViewById(R.id.unlogin_btn);
		mInvestLayout=(LinearLayout)findViewById(R.id.invest_layout);
		mRecordLayout=(RelativeLayout)findViewById(R.id.money_record_layout);
		mInviteLayout=(RelativeLayout)findViewById(R.id.invite_layout);
		mEarnTxt=(TextView)findViewById(R.id.wallet_earn_txt);
		mInvestTxt=(TextView)findViewById(R.id.invest_txt);
		mShowIcon=(TextView)findViewById(R.id.show_btn);
		mYslxTxt=(TextView)findViewById(R.id.account_yslx_txt);
		mDslxTxt=(TextView)findViewById(R.id.account_dslx_txt);
		mYhqTxt=(TextView)findViewById(R.id.yhq_txt);
		mTuijianTxt=(TextView)findViewById(R.id.tuijian_txt);
		mMesCloseBtn=(Button)findViewById(R.id.close_mes_btn);
		mMesLayout=(RelativeLayout)findViewById(R.id.top_mes_layout);
		mMesContent=(TextView)findViewById(R.id.mes_content);
		mPhoneTxt=(TextView)findViewById(R.id.phone_txt);
		mPullLayout=(PullToRefreshLayout)findViewById(R.id.refresh_view);
		mHeaderIcon=(ImageView)findViewById(R.id.header_icon);
		mGonggLine=findViewById(R.id.gongg_line);
		mUnLoginLayout=(LinearLayout)findViewById(R.id.un_login_layout);
		mYeLayout=(LinearLayout)findViewById(R.id.ye_layout);
		mHelpLayout=(RelativeLayout)findViewById(R.id.bangzhu_layout);
		mSetLayout=(RelativeLayout)findViewById(R.id.shezhi_layout);
		mDslxLayout=(LinearLayout)findViewById(R.id.dslx_layout);
		mPullScrollView=(PullableScrollView)findViewById(R.id.scroll_view);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		//初始化字体
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
		mShowIcon.setTypeface(fontFace);
		// This loading dialog is removed by QueryAccountInfoTask, by a status-0 popularData, or by
		// the logged-out branch of onResume.
		showDialog(LOADING_DEFAULT);
		// The key includes the user name, so the hide choice survives restarts and is kept
		// separately for each account on the device.
		mIsHide=getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean(getUserName()+"_showMoney", false);
		if(mIsHide){
			mShowIcon.setText(getResources().getString(R.string.icon_pwd1));
		}else{
			mShowIcon.setText(getResources().getString(R.string.icon_show));
		}
		
		// A fixed number is used when no "telphone" value is stored. The emptiness check only
		// skips a stored empty string.
		String phone=getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("telphone", "400-000-0000");
		if (!TextUtils.isEmpty(phone)) {
			mPhoneTxt.setText(phone);
		}
		
		String jsonString = getSharedPreferences(getPackageName(),
				MODE_PRIVATE).getString("Account", "");
		String newsString = getSharedPreferences(getPackageName(),
				MODE_PRIVATE).getString("news", "");
		// The cached account is drawn before any network reply so the screen is not blank. Cached
		// JSON with a non-zero status and the unlogin message would start the re-login path in
		// popularData from here.
		if (!TextUtils.isEmpty(jsonString)) {
			Gson gson = new Gson();
			mAccountInfo = gson.fromJson(jsonString, Account.class);
			popularData(mAccountInfo);
		}
    	if (!TextUtils.isEmpty(newsString)) {
    		Gson gson = new Gson();
			News n = gson.fromJson(newsString, News.class);
			// The cached notice is only drawn while showEmergMes is true. The close button sets it
			// to false, which hides the banner on later visits.
			if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("showEmergMes", false)) {
				popularNews(n);
			}else {
				mMesLayout.setVisibility(View.GONE);
				mGonggLine.setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this tab scrolls the content back to the top.
		mPullScrollView.fullScroll(View.FOCUS_UP);
		// The invite banner is fetched whether or not a user is logged in.
		new GetInviteUrlTask().execute();//邀请好友
    	if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("showEmergMes", false)) {
    		new QueryNewsListTask().execute();
    	}else {
    		mMesLayout.setVisibility(View.GONE);
    		mGonggLine.setVisibility(View.GONE);
    	}
    	// A non-empty token counts as logged in. The four tasks are started together, and their
    	// callbacks may finish in any order because each one updates only its own views and
    	// fields.
    	if ((getLoginToken()!=null) && !TextUtils.isEmpty(getLoginToken())) {
    		new QueryAccountInfoTask().execute();
    		new QueryRedPackCountTask().execute();
    		new GetBankCardTask().execute();
    		new GetUserInfoTask().execute();
    		mLoginShowLayout.setVisibility(View.VISIBLE);
    		mUnLoginLayout.setVisibility(View.GONE);
    		mShowIcon.setVisibility(View.VISIBLE);
		}else{
			// No account task will run to dismiss the dialog, so it is removed here. The figures
			// and coupon text are reset to zero placeholders.
			removeDialog(LOADING_DEFAULT);
			mEarnTxt.setText("0.00");
			mInvestTxt.setText("0.00");
			mInterestTxt.setText("0.00");
			mYhqTxt.setText("0张可用");
			mLoginShowLayout.setVisibility(View.GONE);
    		mUnLoginLayout.setVisibility(View.VISIBLE);
    		mShowIcon.setVisibility(View.GONE);
		}
	}
	@Override
	public void bindListener() {
		super.bindListener();
		// Repeats the onResume requests and also refreshes the floating icon. The logged-out
		// branch here does not reset the coupon text.
		mPullLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("showEmergMes", false)) {
					new QueryNewsListTask().execute();
		    	}
				new GetInviteUrlTask().execute();
				if (getLoginToken()!=null && !TextUtils.isEmpty(getLoginToken())) {
		    		new QueryAccountInfoTask().execute();
		    		mLoginShowLayout.setVisibility(View.VISIBLE);
		    		mUnLoginLayout.setVisibility(View.GONE);
		    		new GetUserInfoTask().execute();
		    		new GetBankCardTask().execute();
		    		new QueryRedPackCountTask().execute();
		    		mShowIcon.setVisibility(View.VISIBLE);
				}else{
					removeDialog(LOADING_DEFAULT);
					mEarnTxt.setText("0.00");
					mInvestTxt.setText("0.00");
					mInterestTxt.setText("0.00");
					mLoginShowLayout.setVisibility(View.GONE);
		    		mUnLoginLayout.setVisibility(View.VISIBLE);
		    		mShowIcon.setVisibility(View.GONE);
				}
				// Within this screen, the floating icon is only requested on pull-to-refresh.
				new GetFloatIconTask().execute();//浮标接口
		    	
				// The refresh indicator closes after a fixed 500 ms, whether or not the started
				// tasks have returned. The Handler is created on the main thread inside this
				// callback, so handleMessage runs there.
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}

				}.sendEmptyMessageDelayed(0, 500L);

				
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			}
		});
		// Opens the investment list without a login check, unlike the other investment entry
		// below.
		mDslxLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(MyInvestActivity.class);
			}
		});
		mMesCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMesLayout.setVisibility(View.GONE);
				mGonggLine.setVisibility(View.GONE);
				// Persisting false stops onResume, refresh and bindUI from showing or fetching the
				// notice until something sets the key to true again.
				getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showEmergMes", false).commit();
			}
		});
		mMesLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The banner is only visible after popularNews has stored a notice in mNewsInfo.
				// Type 3 with that notice's title and id selects what HelpDetailActivity shows.
				bundle.putInt("type", 3);
				bundle.putString("title", mNewsInfo.getTitle());//title
				bundle.putInt("id", mNewsInfo.getId());//id
				startActivity(HelpDetailActivity.class,bundle);
			}
		});
		mShowIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding overwrites the six amount views and saves true. Showing recomputes every
				// figure from mAccountInfo rather than restoring earlier text, then saves false.
				if (!mIsHide) {
					mShowIcon.setText(getResources().getString(R.string.icon_pwd1));
					mIsHide=true;
					mBalanceTxt.setText("******");
					mInterestTxt.setText("******");
					mYslxTxt.setText("******");
					mDslxTxt.setText("******");
					mEarnTxt.setText("******");
					mInvestTxt.setText("******");
					getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(getUserName()+"_showMoney", true).commit();
				}else {
					mShowIcon.setText(getResources().getString(R.string.icon_show));
					mIsHide=false;
					// mAccountInfo may still be the empty placeholder. In that case only the icon
					// and the preference change, and the views keep their asterisks.
					if (mAccountInfo!=null&&mAccountInfo.getData()!=null) {
						mBalanceTxt.setText(String.valueOf(MyUtils.setNumber(mAccountInfo.getData().getAsset()+"")));
						mInterestTxt.setText(String.valueOf(MyUtils.setNumber(mAccountInfo.getData().getBalance()+"")));
						// The investment total is principal plus interest via MyUtils.add, then
						// formatted by MyUtils.setNumber. For example, "1000" and "12.5" give
						// 1012.5 before formatting.
						BigDecimal dd=MyUtils.add(Double.parseDouble(mAccountInfo.getData().getInvestingPrincipal()), Double.parseDouble(mAccountInfo.getData().getInvestingInterest()));
						mInvestTxt.setText(String.valueOf(MyUtils.setNumber(dd+"")));
						mEarnTxt.setText(MyUtils.setNumber(mAccountInfo.getData().getWalletBanlance()));
						// The earned-interest figure is interestWithoutIng + walletInvested +
						// usedEnvelopeBalance, as in popularData. usingRedEnvelope is parsed but not
						// added.
						double d1=Double.parseDouble(mAccountInfo.getData().getInterestWithoutIng());
						// Worked example: interestWithoutIng 10, walletInvested 5 and
						// usedEnvelopeBalance 2 give d5 = 15 and d6 = 17. Double.parseDouble
						// throws if any of these fields is null or not numeric.
						double d2=Double.parseDouble(mAccountInfo.getData().getWalletInvested());
						double d3=Double.parseDouble(mAccountInfo.getData().getUsedEnvelopeBalance());
						double d4=Double.parseDouble(mAccountInfo.getData().getUsingRedEnvelope());
						double d5=MyUtils.add(d1, d2).doubleValue();
						double d6=MyUtils.add(d3, d5).doubleValue();
						
						mYslxTxt.setText(MyUtils.setNumber(d6+""));
						mDslxTxt.setText(MyUtils.setNumber(mAccountInfo.getData().getInvestingInterest()));
					}
					getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(getUserName()+"_showMoney", false).commit();
				}
			}
		});
		mHeaderIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same gate as most handlers below: a non-empty token opens the target screen, and
				// otherwise LoginActivity opens.
				if (!TextUtils.isEmpty(getLoginToken())) {
					Bundle bundle=new Bundle();
					if (mUserInfo!=null) {
						// Passes whatever GetUserInfoTask last stored, or the empty initial User,
						// so MyInfoActivity may get an object without data.
						bundle.putSerializable("userInfo", mUserInfo);
					}
					startActivity(MyInfoActivity.class,bundle);
				}else {
					startActivity(LoginActivity.class);
				}
				
			}
		});
		mWalletEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getLoginToken())) {
					startActivity(WalletActivity.class);
				}else {
					startActivity(LoginActivity.class);
				}
			}
		});
		mPhoneLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(CustomerServiceDialog.class);
			}
		});
		mMoneyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getLoginToken())) {
					Bundle bundle=new Bundle();
					// Passes the whole Account, which may be cached JSON rather than a fresh
					// reply.
					bundle.putSerializable("MoneyInfo", mAccountInfo);
					startActivity(UserMoneyActivity.class,bundle);
				}else {
					startActivity(LoginActivity.class);
				}
			}
		});
		mYeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getLoginToken())) {
					Bundle bundle=new Bundle();
					bundle.putInt("status", 1);
					startActivity(MoneyDetailActivity.class,bundle);
				}else {
					startActivity(LoginActivity.class);
				}
				
			}
		});
		mYslxLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getLoginToken())) {
					Bundle bundle=new Bundle();
					bundle.putSerializable("MoneyInfo", mAccountInfo);
					// Same target as the money layout, with interest set to true as the only
					// difference in the bundle.
					bundle.putBoolean("interest", true);
					startActivity(UserMoneyActivity.class,bundle);
				}else {
					startActivity(LoginActivity.class);
				}
				
			}
		});
		mRedLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getLoginToken())) {
					Bundle bundle=new Bundle();
					// Both this handler and the balance and record handlers pass status 1 to their
					// targets.
					bundle.putInt("status", 1);
					startActivity(MyRewardActivity.class,bundle);
				}else {
					startActivity(LoginActivity.class);
				}
			}
		});
		mInvestLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getLoginToken())) {
					startActivity(MyInvestActivity.class);
				}else {
					startActivity(LoginActivity.class);
				}
			}
		});
		mRecordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getLoginToken())) {
					if (!TextUtils.isEmpty(getLoginToken())) {
						Bundle bundle=new Bundle();
						bundle.putInt("status", 1);
						startActivity(MoneyDetailActivity.class,bundle);
					}else {
						startActivity(LoginActivity.class);
					}
				}else {
					startActivity(LoginActivity.class);
				}
			}
		});
		mInviteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getLoginToken())) {
					Bundle bundle=new Bundle();
					bundle.putString("userMobile", getUserName());
					// mInterest is null if no account with status 0 has been rendered yet.
					bundle.putString("useInterest", mInterest);
					startActivity(InviteActivity.class,bundle);
				}else {
					startActivity(LoginActivity.class);
				}
			}
		});
		mHelpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Help opens MoreActivity without a login check.
				startActivity(MoreActivity.class);
			}
		});
		mSetLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getLoginToken())) {
					Bundle bundle=new Bundle();
					if (mUserInfo!=null) {
						bundle.putSerializable("userInfo", mUserInfo);
					}
					startActivity(SettingsActivity.class,bundle);
				}else {
					startActivity(LoginActivity.class);
				}
			}
		});
		mUnLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(LoginActivity.class);
			}
		});
		// Charge flow. The cached card status picks the path, and an empty status triggers a live
		// bank card query.
		mChartBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getLoginToken())) {
					// setBankCard stores the card status as a string. "0" leads to dialogType 6,
					// "1" goes on to the trade-password check, "2" leads to dialogType 5, and any
					// other non-empty value, including the "3" stored for no cards, leads to
					// dialogType 2.
					String status=getBankCardStatus();
					// Declared final so the nested password AsyncTask can add the money extra and
					// start the activity with it.
					final Bundle bundle=new Bundle();
					if (mBankCard!=null) {
						bundle.putSerializable("bankCard", mBankCard);
					}
					if (!TextUtils.isEmpty(status)) {
						if (status.equals("0")) {
							bundle.putInt("dialogType", 6);
							startActivity(FocusActivity.class,bundle);
						}else if (status.equals("1")) {
							// Cached flag from TradePwdExists(): 1 opens ChargeActivity directly
							// and 2 opens dialogType 4. Any other value asks the server and caches
							// the answer.
							int pass=TradePwdExists();
							if (pass==1) {
								bundle.putString("money", mAccountInfo.getData().getBalance());
								startActivity(ChargeActivity.class,bundle);
							}else if (pass==2) {
								bundle.putInt("dialogType", 4);
								startActivity(FocusActivity.class,bundle);
							}else {
								new AsyncTask<Object, Void, Response>() {
									
									@Override
									protected Response doInBackground(Object... params) {
										HashMap<String ,Object> map=new HashMap<String ,Object>();
										Response result=HttpHelper.getInstance().doHttpsPost(MineActivity.this, "https://www.lending.example/api/user/safety/tradePasswordExists.do", map, Response.class);
										return result;
									}

									@Override
									protected void onPostExecute(Response result) {
										super.onPostExecute(result);
										// The flag is set to 3 before inspecting the reply. A null
										// reply leaves it at 3 and opens nothing, so the next tap
										// queries again.
										TradePwdExists(3);
										if (result!=null) {
											if (result.getStatus().equals("0")) {
												TradePwdExists(1);
												// Reads the balance from mAccountInfo.getData(), so
												// an account must already be loaded or cached.
												bundle.putString("money", mAccountInfo.getData().getBalance());
												if (mBankCard!=null) {
													bundle.putSerializable("bankCard", mBankCard);
												}
												startActivity(ChargeActivity.class,bundle);
											}else {
												TradePwdExists(2);
												bundle.putInt("dialogType", 4);
												startActivity(FocusActivity.class,bundle);
											}
										}
									}
								}.execute();
							}
						}else if (status.equals("2")) {
							bundle.putInt("dialogType", 5);
							startActivity(FocusActivity.class,bundle);
						}else {
							bundle.putInt("dialogType", 2);
							startActivity(FocusActivity.class,bundle);
						}
					}else {
						// No cached status means the card has not been fetched successfully yet,
						// so it is fetched now behind the loading dialog.
						showDialog(LOADING_DEFAULT);
						new AsyncTask<String, Void, BankCard>() {

							@Override
							protected BankCard doInBackground(String... params) {
								HashMap<String,Object> map=new HashMap<String,Object>();
								BankCard result= HttpHelper.getInstance().doHttpsPost(MineActivity.this, "https://www.lending.example/api/member/bankCard.do", map, BankCard.class);
								return result;
							}

							@Override
							protected void onPostExecute(BankCard result) {
								super.onPostExecute(result);
								removeDialog(LOADING_DEFAULT);
								// Cleared first so that a null or failed reply leaves the status
								// empty, which sends the next tap back to this live query.
								setBankCard("", "");
								if (result!=null) {
									if (result.getStatus()==0) {
										if (result.getData()!=null&&result.getData().length>0) {
											BankCard.Data c =result.getData()[0];
											// The status is stored as a string so the next tap
											// takes the cached branch above. This path does not
											// set mBankCard or attach it to the bundle.
											setBankCard(c.getCardNo(), c.getStatus()+"");
											Bundle bundle=new Bundle();
											switch (c.getStatus()) {
											case 0:
												bundle.putInt("dialogType", 6);
												startActivity(FocusActivity.class,bundle);
												break;
											case 1:
												int pass=TradePwdExists();
												if (pass==1) {
													bundle.putString("money", mAccountInfo.getData().getBalance());
													startActivity(ChargeActivity.class,bundle);
												}else if (pass==2) {
													bundle.putInt("dialogType", 4);
													startActivity(FocusActivity.class,bundle);
												}else {
													new AsyncTask<Object, Void, Response>() {
														
														@Override
														protected Response doInBackground(Object... params) {
															HashMap<String ,Object> map=new HashMap<String ,Object>();
															Response result=HttpHelper.getInstance().doHttpsPost(MineActivity.this, "https://www.lending.example/api/user/safety/tradePasswordExists.do", map, Response.class);
															return result;
														}

														@Override
														protected void onPostExecute(Response result) {
															super.onPostExecute(result);
															TradePwdExists(3);
															if (result!=null) {
																if (result.getStatus().equals("0")) {
																	TradePwdExists(1);
																	bundle.putString("money", mAccountInfo.getData().getBalance());
																	startActivity(ChargeActivity.class,bundle);
																}else {
																	TradePwdExists(2);
																	bundle.putInt("dialogType", 4);
																	startActivity(FocusActivity.class,bundle);
																}
															}
														}
													}.execute();
												}
												break;
											case 2:
												bundle.putInt("dialogType", 5);
												startActivity(FocusActivity.class,bundle);
												break;
											// Any card status other than 0, 1 or 2 from the server
											// opens nothing.
											default:
												break;
											}
										}else {
											// An empty card list is recorded as "3", so later taps
											// go straight to the dialogType 2 branch.
											setBankCard("", "3");
											Bundle bundle=new Bundle();
											bundle.putInt("dialogType", 2);
											startActivity(FocusActivity.class,bundle);
										}
									}else {
										// A message ending in the user_unlogin string clears the
										// stored token and password before LoginActivity is
										// finished. The message is shown for every non-zero
										// status.
										if (result.getMessage().endsWith(getString(R.string.user_unlogin))) {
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
				}else {
					startActivity(LoginActivity.class);
				}
				
			}
		});
		// Withdraw flow mirrors charge, but it opens WithdrawActivity, forwards the coupon count,
		// and uses dialogType 1 when there is no card.
		mTixianBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getLoginToken())) {
					String status=getBankCardStatus();
					final Bundle bundle=new Bundle();
					if (mBankCard!=null) {
						bundle.putSerializable("bankCard", mBankCard);
					}
					if (!TextUtils.isEmpty(status)) {
						if (status.equals("0")) {
							bundle.putInt("dialogType", 6);
							startActivity(FocusActivity.class,bundle);
						}else if (status.equals("1")) {
							int pass=TradePwdExists();
							if (pass==1) {
								bundle.putString("money", mAccountInfo.getData().getBalance());
								// QueryRedPackCountTask sets this tag to an Integer. It stays null
								// until that task succeeds, in which case couponNum is omitted.
								if (mYhqTxt.getTag()!=null) {
									bundle.putString("couponNum", mYhqTxt.getTag().toString());
								}
								startActivity(WithdrawActivity.class,bundle);
							}else if (pass==2) {
								bundle.putInt("dialogType", 4);
								startActivity(FocusActivity.class,bundle);
							}else {
								new AsyncTask<Object, Void, Response>() {
									
									@Override
									protected Response doInBackground(Object... params) {
										HashMap<String ,Object> map=new HashMap<String ,Object>();
										Response result=HttpHelper.getInstance().doHttpsPost(MineActivity.this, "https://www.lending.example/api/user/safety/tradePasswordExists.do", map, Response.class);
										return result;
									}

									@Override
									protected void onPostExecute(Response result) {
										super.onPostExecute(result);
										TradePwdExists(3);
										if (result!=null) {
											if (result.getStatus().equals("0")) {
												TradePwdExists(1);
												bundle.putString("money", mAccountInfo.getData().getBalance());
												if (mYhqTxt.getTag()!=null) {
													bundle.putString("couponNum", mYhqTxt.getTag().toString());
												}
												startActivity(WithdrawActivity.class,bundle);
											}else {
												TradePwdExists(2);
												bundle.putInt("dialogType", 4);
												startActivity(FocusActivity.class,bundle);
											}
										}
									}
								}.execute();
							}
						}else if (status.equals("2")) {
							bundle.putInt("dialogType", 5);
							startActivity(FocusActivity.class,bundle);
						}else {
							bundle.putInt("dialogType", 1);
							startActivity(FocusActivity.class,bundle);
						}
					}else {
						showDialog(LOADING_DEFAULT);
						new AsyncTask<String, Void, BankCard>() {

							@Override
							protected BankCard doInBackground(String... params) {
								HashMap<String,Object> map=new HashMap<String,Object>();
								BankCard result= HttpHelper.getInstance().doHttpsPost(MineActivity.this, "https://www.lending.example/api/member/bankCard.do", map, BankCard.class);
								return result;
							}

							@Override
							protected void onPostExecute(BankCard result) {
								super.onPostExecute(result);
								removeDialog(LOADING_DEFAULT);
								setBankCard("", "");
								if (result!=null) {
									if (result.getStatus()==0) {
										if (result.getData()!=null&&result.getData().length>0) {
											BankCard.Data c =result.getData()[0];
											setBankCard(c.getCardNo(), c.getStatus()+"");
											// A fresh bundle without bankCard is built on this
											// path as well.
											final Bundle bundle=new Bundle();
											switch (c.getStatus()) {
											case 0:
												bundle.putInt("dialogType", 6);
												startActivity(FocusActivity.class,bundle);
												break;
											case 1:
												int pass=TradePwdExists();
												if (pass==1) {
													bundle.putString("money", mAccountInfo.getData().getBalance());
													if (mYhqTxt.getTag()!=null) {
														bundle.putString("couponNum", mYhqTxt.getTag().toString());
													}
													startActivity(WithdrawActivity.class,bundle);
												}else if (pass==2) {
													bundle.putInt("dialogType", 4);
													startActivity(FocusActivity.class,bundle);
												}else {
													new AsyncTask<Object, Void, Response>() {
														
														@Override
														protected Response doInBackground(Object... params) {
															HashMap<String ,Object> map=new HashMap<String ,Object>();
															Response result=HttpHelper.getInstance().doHttpsPost(MineActivity.this, "https://www.lending.example/api/user/safety/tradePasswordExists.do", map, Response.class);
															return result;
														}

														@Override
														protected void onPostExecute(Response result) {
															super.onPostExecute(result);
															TradePwdExists(3);
															if (result!=null) {
																if (result.getStatus().equals("0")) {
																	TradePwdExists(1);
																	bundle.putString("money", mAccountInfo.getData().getBalance());
																	if (mYhqTxt.getTag()!=null) {
																		bundle.putString("couponNum", mYhqTxt.getTag().toString());
																	}
																	startActivity(WithdrawActivity.class,bundle);
																}else {
																	TradePwdExists(2);
																	bundle.putInt("dialogType", 4);
																	startActivity(FocusActivity.class,bundle);
																}
															}
														}
													}.execute();
												}
												break;
											case 2:
												bundle.putInt("dialogType", 5);
												startActivity(FocusActivity.class,bundle);
												break;
											default:
												break;
											}
										}else {
											// Same "3" marker as in the charge flow, so later
											// withdraw taps open dialogType 1 directly.
											setBankCard("", "3");
											Bundle bundle=new Bundle();
											bundle.putInt("dialogType", 1);
											startActivity(FocusActivity.class,bundle);
										}
									}else {
										if (result.getMessage().endsWith(getString(R.string.user_unlogin))) {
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
				}else {
					startActivity(LoginActivity.class);
				}
			
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent
			data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1000 with RESULT_OK is handled: it switches the host MainTab to tab
		// index 1. Every other result is ignored.
		switch (requestCode) {
		case 1000:
			if (resultCode==Activity.RESULT_OK) {
				((MainTab)getParent()).setCurrentTab(1);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Set by the first back press and reset by run1, which handler1 posts with a 2000 ms delay, so
	 * a second press counts only within that window.
	 */
	boolean logout;
	Handler handler1=new Handler();
	Runnable  run1 = new Runnable(){
		@Override
		public void run() {
			logout=false;
		}
	  	
	  	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press shows a toast and arms logout. A second press within two seconds clears
		// the cached screens and finishes. Returning true consumes the key, so the first press
		// does not close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//按下回退键
			if(logout){
				SharedPreferences settings=getSharedPreferences(getPackageName(), MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// These cached JSON keys are blanked so the next launch does not draw stale data,
				// and "index" goes back to 0.
				editor.putString("DebtBlock", "");
				editor.putString("SevenRate", "");
				editor.putString("walletBanner", "");
				editor.putString("news", "");
				editor.putString("HomeDebt", "");
				editor.putString("Account", "");//账户
				editor.putString("HomeTab", "");//首页tab
				editor.putInt("index", 0);
				editor.commit();
				finish();
			}else{
				logout=true;
				Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				handler1.postDelayed(run1, 2000);
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
		
	}
	
	//数据处理
	private void popularData(Account result) {
		// Only status 0 is rendered. Otherwise, a message exactly equal to user_unlogin triggers a
		// silent re-login, and any other message is ignored.
		if (result.getStatus()==0) {
			removeDialog(LOADING_DEFAULT);
			mAccountInfo = result;
			
			// Keeps the raw cumulative interest string for the invite screen.
			mInterest=result.getData().getInterest();
			
			String money=result.getData().getAsset();
			mBalanceTxt.setText(String.valueOf(MyUtils.setNumber(money+"")));
			mInterestTxt.setText(String.valueOf(MyUtils.setNumber(result.getData().getBalance()+"")));
			// Cumulative interest goes into a labelled text that is never masked by mIsHide.
			mWithdrawFrozenTxt.setText("累计收益     "+String.valueOf(MyUtils.setNumber(result.getData().getInterest()+"")));
			// Both fields must be numeric strings, because Double.parseDouble throws on null or
			// non-numeric text and would stop this method partway through.
			BigDecimal dd=MyUtils.add(Double.parseDouble(result.getData().getInvestingPrincipal()), Double.parseDouble(result.getData().getInvestingInterest()));
			mInvestTxt.setText(String.valueOf(MyUtils.setNumber(dd+"")));
			mEarnTxt.setText(MyUtils.setNumber(result.getData().getWalletBanlance()));
			// Earned total = interestWithoutIng + walletInvested + usedEnvelopeBalance, the same
			// sum as the show-amounts handler.
			double d1=Double.parseDouble(mAccountInfo.getData().getInterestWithoutIng());
			double d2=Double.parseDouble(mAccountInfo.getData().getWalletInvested());
			double d3=Double.parseDouble(mAccountInfo.getData().getUsedEnvelopeBalance());
			double d5=MyUtils.add(d1, d2).doubleValue();
			double d6=MyUtils.add(d5, d3).doubleValue();
			
			mYslxTxt.setText(MyUtils.setNumber(d6+""));
			mDslxTxt.setText(MyUtils.setNumber(result.getData().getInvestingInterest()));
			// Real values are computed first and then overwritten, so a refresh keeps the masked
			// state the user chose.
			if (mIsHide) {
				mBalanceTxt.setText("******");
				mInterestTxt.setText("******");
				mYslxTxt.setText("******");
				mDslxTxt.setText("******");
				mEarnTxt.setText("******");
				mInvestTxt.setText("******");
			}
			
		}else if (result.getMessage().equals(getString(R.string.user_unlogin))) {
			// Without a stored user name and password nothing is done, and the screen keeps its
			// previous figures.
			if (TextUtils.isEmpty(getUserName())||TextUtils.isEmpty(getPwd())) {
			}else {
				// Logs in again with the stored credentials. On status "0" it saves the new token
				// and reruns the account and user-info queries.
				new LoginAsyncTask(MineActivity.this) {
					
					@Override
					public void doPost(Response result) {
						if (result!=null&&result.getStatus().equals("0")) {
							setLoginToken(MineActivity.getToken());
							new QueryAccountInfoTask().execute();
							new GetUserInfoTask().execute();
						}
					}
				}.execute(new String[]{getUserName(),getPwd()});
			}
		}
	}

	//公告
	private void popularNews(News result) {
		// Hidden first, so a null, failed or empty reply leaves no banner.
		mMesLayout.setVisibility(View.GONE);
		mGonggLine.setVisibility(View.GONE);
		if (result!=null&&result.getStatus()==0&&result.getData()!=null) {
			NewsInfo[] list=result.getData().getData();
			if (list!=null&&list.length>0) {
				mMesLayout.setVisibility(View.VISIBLE);
				mGonggLine.setVisibility(View.VISIBLE);
				// Only the first notice is kept and shown, prefixed with a bracketed label.
				mNewsInfo=list[0];
				mMesContent.setText("【公告】"+list[0].getTitle());
			}
		}
	}
	
	class QueryAccountInfoTask extends AsyncTask<Object, Void, Account>{
		@Override
		protected Account doInBackground(Object... params) {
			HashMap<String,Object> compontMap=new HashMap<String,Object>();
			// Sent with an empty parameter map. HttpHelper supplies whatever else the request
			// needs.
			Account result = HttpHelper.getInstance().doHttpsPost(MineActivity.this, "https://www.lending.example/api/user/account/queryAccountInfo.do", compontMap, Account.class);
			return result;
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			// Removed before any check, so the dialog closes even when the request fails.
			removeDialog(LOADING_DEFAULT);
			if(result!=null){
				popularData(result);
				SharedPreferences settings=getSharedPreferences(getPackageName(), MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Any non-null reply is cached as JSON, whatever its status, and bindUI draws it
				// on the next creation.
				editor.putString("Account", new Gson().toJson(result).toString());
				editor.commit();
			}else{
				// A null reply goes to msgPromit, and neither the cache nor the views change.
				msgPromit();
			}
			
		}
	}
	
	class QueryRedPackCountTask extends AsyncTask<Object, Void, RedEnvelope>{
		@Override
		protected RedEnvelope doInBackground(Object... params) {
			HashMap<String,Object> map=new HashMap<String,Object>();
			// doHttpsGet takes the query string under the "params" key, here filtering by
			// couponStatus=1.
			map.put("params", "?couponStatus=1");
			RedEnvelope result=HttpHelper.getInstance().doHttpsGet(MineActivity.this, "https://www.lending.example/api/activity/coupon", map, RedEnvelope.class);
			return result;
		}

		@Override
		protected void onPostExecute(RedEnvelope result) {
			super.onPostExecute(result);
			if (result!=null&&result.getStatus()==0) {
				int num=result.getData().getTotalCount();
				if (num>0) {
					// The count is coloured red through an HTML font tag. For example, num 3 shows
					// a red "3" before the unit text.
					String source="<font color='red'>"+num+"</font>张可用";
					mYhqTxt.setText(Html.fromHtml(source));
				}else {
					mYhqTxt.setText("0张可用");
				}
				// The raw int is stored so the withdraw handlers can forward it as couponNum.
				mYhqTxt.setTag(num);
			}
		}
	}
	class GetBankCardTask extends AsyncTask<Object, Void, BankCard>{

		@Override
		protected BankCard doInBackground(Object... params) {
			HashMap<String,Object> map=new HashMap<String,Object>();
			BankCard result= HttpHelper.getInstance().doHttpsPost(MineActivity.this, "https://www.lending.example/api/member/bankCard.do", map, BankCard.class);
			return result;
		}

		@Override
		protected void onPostExecute(BankCard result) {
			super.onPostExecute(result);
			// Cleared first: a null or non-zero reply leaves the status empty, so the money
			// buttons fetch the card themselves.
			setBankCard("", "");
			if (result!=null) {
				if (result.getStatus()==0) {
					// mBankCard is only replaced by a status-0 reply, so a failed query keeps the
					// previous card object.
					mBankCard=result;
					if (result.getData()!=null&&result.getData().length>0) {
						BankCard.Data c =result.getData()[0];
						// Only the first card is considered, and its int status is stored as text
						// for the button handlers.
						setBankCard(c.getCardNo(), c.getStatus()+"");
					}else {
						setBankCard("", "3");
					}
				}
			}
		}
	}
	class GetUserInfoTask extends AsyncTask<Void, Void, User>{

		@Override
		protected User doInBackground(Void... params) {
			HashMap<String,Object> map=new HashMap<String,Object>();
			User result= HttpHelper.getInstance().doHttpsPost(MineActivity.this, "https://www.lending.example/api/user/queryUserInfo.do", map, User.class);
			return result;
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			// Ignored when the reply or its data is null, so the last good user info stays in
			// place.
			if (result!=null&&result.getData()!=null) {
				mUserInfo=result;
				User.Data user = result.getData();
				mIsInvestedNewsWeek=user.getIsInvestedNewsWeek();
				mIsInvestedNewsMonth=user.getIsInvestedNewsMonth();
			}
		}
	}
	/**
	 * Password check that opens WithdrawActivity when flag is 1 and ChargeActivity for any other
	 * flag. The money extra comes from the text mInterestTxt currently shows.
	 */
	class TradePasswordExistsTask extends AsyncTask<Object, Void, Response>{

		int flag;
		public TradePasswordExistsTask(int flag) {
			this.flag = flag;
		}
		@Override
		protected Response doInBackground(Object... params) {
			HashMap<String ,Object> map=new HashMap<String ,Object>();
			Response result=HttpHelper.getInstance().doHttpsPost(MineActivity.this, "https://www.lending.example/api/user/safety/tradePasswordExists.do", map, Response.class);
			return result;
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (result!=null) {
				// Status "0" opens the target screen. Any other status opens dialogType 4, and a
				// null reply does nothing.
				if (result.getStatus().equals("0")) {
					Bundle bundle=new Bundle();
					bundle.putString("money", mInterestTxt.getText().toString());
					if (flag==1) {
						if (mYhqTxt.getTag()!=null) {
							bundle.putString("couponNum", mYhqTxt.getTag().toString());
						}
						startActivity(WithdrawActivity.class,bundle);
					}else {
						startActivity(ChargeActivity.class,bundle);
					}
				}else {
					Bundle bundle = new Bundle();
					bundle.putInt("dialogType", 4);
					startActivity(FocusActivity.class,bundle);
				}
			}
		}
	}
	class QueryNewsListTask extends AsyncTask<Integer, Void, News>{
		
		@Override
		protected News doInBackground(Integer... params) {
			HashMap<String,Object> map=new HashMap<String,Object>();
			// Page 1 with page size 1 asks for a single notice in this category, which is all
			// popularNews displays.
			map.put("pageNumber", "1");
			map.put("category", "PROVISIONAL_NOTICE");
			map.put("pageSize", "1");
			News result=HttpHelper.getInstance().doHttpsPost(MineActivity.this, "https://www.lending.example/api/common/queryNewsPage.do", map, News.class);
			return result;
		}

		@Override
		protected void onPostExecute(News result) {
			super.onPostExecute(result);
			popularNews(result);
		}
	}
	class GetFloatIconTask extends AsyncTask<Object, Void, BannerPage>{

		@Override
		protected BannerPage doInBackground(Object... params) {
			HashMap<String ,Object> map=new HashMap<String ,Object>();
			map.put("params", "?deviceType=1&status=0&businessType=4&positionType=101");
			BannerPage result=HttpHelper.getInstance().doHttpsGet(MineActivity.this, "https://www.lending.example/api/common/queryBannerPage", map, BannerPage.class);
			return result;
		}

		@Override
		protected void onPostExecute(BannerPage result) {
			super.onPostExecute(result);
			// The three float keys are blanked and committed before parsing, so any failure path
			// leaves no floating icon stored.
			SharedPreferences settings=getSharedPreferences(getPackageName(), MODE_PRIVATE);
    		final SharedPreferences.Editor edit = settings.edit();
    		edit.putString("floatUrl", "");
			edit.putString("floatImg", "");
			edit.putString("floatTitle", "");
			edit.commit();//重置浮标
			if (result!=null) {
				if (result.getData()!=null) {
					if (result.getData().getData()!=null && result.getData().getData().length>0) {
						BannerInfo info = result.getData().getData()[0];
		    			if (info!=null) {
		    				edit.putString("floatUrl", info.getUrl());
							edit.putString("floatImg", info.getImg());
							edit.putString("floatTitle", info.getName());
							// The first banner is saved and then shown by the host tab. Null,
							// missing or empty data calls removeFloat, while a null first entry
							// changes neither.
							edit.commit();
		    				((MainTab)getParent()).showFloat();
						}
					}else {
						((MainTab)getParent()).removeFloat();
					}
				}else {
					((MainTab)getParent()).removeFloat();
				}
			}else {
				((MainTab)getParent()).removeFloat();
			}
		}
	}
	class GetInviteUrlTask extends AsyncTask<Object, Void, BannerPage>{

		@Override
		protected BannerPage doInBackground(Object... params) {
			HashMap<String ,Object> map=new HashMap<String ,Object>();
			map.put("params", "?deviceType=1&status=0&businessType=1&positionType=105");
			BannerPage result=HttpHelper.getInstance().doHttpsGet(MineActivity.this, "https://www.lending.example/api/common/queryBannerPage", map, BannerPage.class);
			return result;
		}

		@Override
		protected void onPostExecute(BannerPage result) {
			super.onPostExecute(result);
			// Cleared first so a failed query leaves no stale text. The first banner's name is
			// rendered as HTML, and its url is kept in the tag.
			mTuijianTxt.setText("");
			if (result!=null&&result.getData()!=null&&result.getData().getData()!=null&&result.getData().getData().length>0) {
				BannerInfo info=result.getData().getData()[0];
				if (info!=null) {
					mTuijianTxt.setText(Html.fromHtml(info.getName()));
					mTuijianTxt.setTag(info.getUrl());
				}
			}
		}
	}
}
