/*
 * Renders the wealth tab: account totals, a pinned notice, shortcut tiles, and buttons that lead
 * into registering, logging in, charging and withdrawing. populateUI looks up the views. bindUI
 * applies the icon font and paints whatever account and notice JSON were cached in
 * SharedPreferences. onResume and pull-to-refresh then start AsyncTasks that fetch the account,
 * user, bank card, notice and floating banner. Each task's onPostExecute writes into shared fields
 * (mAccountInfo, mUserInfo, mBankCard, mNewsInfo) and the views, so the click handlers act on
 * whatever the last finished reply left. A login token chooses between the filled layout and "-"
 * placeholders, and a per-user hide flag masks amounts with asterisks.
 */
package com.cyvazo.qsd.ui.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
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
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.customer.CustomerServiceDialog;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.more.HelpActivity;
import com.cyvazo.qsd.ui.more.HelpDetailActivity;
import com.cyvazo.qsd.ui.my.ChargeActivity;
import com.cyvazo.qsd.ui.my.InviteActivity;
import com.cyvazo.qsd.ui.my.MyInvestActivity;
import com.cyvazo.qsd.ui.my.MyRewardActivity;
import com.cyvazo.qsd.ui.my.RecordActivity;
import com.cyvazo.qsd.ui.my.RewardActivity;
import com.cyvazo.qsd.ui.my.UserMoneyActivity;
import com.cyvazo.qsd.ui.my.UserinfoActivity;
import com.cyvazo.qsd.ui.my.WithdrawActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.protal.RegistStepOneActivity;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.cyvazo.qsd.ui.wallet.WalletActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Runs inside a MainTab: onActivityResult and GetFloatIconTask both cast getParent() to that type,
 * so the activity must be hosted by it.
 */
public class WealthActivity
		extends BaseActivity
{
	private Button mChartBtn;
	private Button mTixianBtn, mMoreBtn;
	private TextView mBalanceTxt, mAccountRedTxt, mInterestTxt, mWithdrawFrozenTxt, mEarnTxt, mInvestTxt, mCouponCountTxt;
	private TextView mYslxTxt, mDslxTxt, mZzcTxt1, mYslxTxt1;
	private TextView mMesIcon, mMesContent, mPhoneTxt;

	private Button mUnLoginBtn;
	private Button mMesCloseBtn;

	private LinearLayout mLoginShowLayout, mMoneyLayout, mYslxLayout;
	private GridView mGridView;

	private RelativeLayout mWalletEnter, mCouponLayout, mInvestLayout, mRecordLayout, mInviteLayout,
			mMesLayout, mPhoneLayout, mRedLayout;

	private TextView		mWalletIcon, mInvestIcon, mCouponIcon, mRecordIcon, mInviteIcon, mRedIcon;
	private PullToRefreshLayout	mPullLayout;
	private TextView mShowIcon;
	/**
	 * Starts as an empty User and is replaced only by a GetUserInfoTask reply that carries data;
	 * the avatar click passes it to UserinfoActivity.
	 */
	private User mUserInfo = new User();
	private String mUserMobile;
	/**
	 * Starts as an empty Account; bindUI replaces it with the cached JSON and popularData with
	 * each status-0 reply. The unhide toggle, accountBalance and the two money rows read whatever
	 * it holds at click time.
	 */
	private Account mAccountInfo = new Account();
	/**
	 * Cumulative-interest string from the last rendered account data, handed to InviteActivity as
	 * "useInterest"; null until an account reply or cache has been rendered.
	 */
	private String mInterest;
	/**
	 * Mirrors the preference "<userName>_showMoney". While true, the six amount views show
	 * "******" but mAccountInfo still holds the real figures, so unmasking needs no new request.
	 */
	private boolean mIsHide = false;
	/**
	 * First notice of the last notice reply; the notice click reads its title and id.
	 */
	private NewsInfo mNewsInfo = new NewsInfo();
	/**
	 * Last status-0 bank-card reply from GetBankCardTask; the charge and withdraw handlers attach
	 * it as "bankCard" only when it is non-null.
	 */
	private BankCard mBankCard;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		onCreated(R.layout.wealth);
	}

	/**
	 * Every view looked up here is used without a null check by bindUI, onResume and bindListener,
	 * so the wealth layout must contain all of these ids.
	 */
	@Override public void populateUI()
	{
		super.populateUI();
		mChartBtn = (Button) findViewById(R.id.chart_btn);
		mTixianBtn = (Button) findViewById(R.id.tixian_btn);
		mMoreBtn = (Button) findViewById(R.id.more_btn);
		mBalanceTxt = (TextView) findViewById(R.id.account_balance_txt);
		mInterestTxt = (TextView) findViewById(R.id.account_interest_txt);
		mWithdrawFrozenTxt = (TextView) findViewById(R.id.withdrawFrozen_txt);
		mGridView = (GridView) findViewById(R.id.grid_view);
		mAccountRedTxt = (TextView) findViewById(R.id.account_reward_txt);
		mPhoneLayout = (RelativeLayout) findViewById(R.id.call_layout);

		mRedLayout = (RelativeLayout) findViewById(R.id.red_layout);
		mMoneyLayout = (LinearLayout) findViewById(R.id.money_layout);
		mYslxLayout = (LinearLayout) findViewById(R.id.yslx_layout);
		mWalletEnter = (RelativeLayout) findViewById(R.id.wallet_layout);
		mLoginShowLayout = (LinearLayout) findViewById(R.id.login_show_layout);
		mWalletIcon = (TextView) findViewById(R.id.wallet_ic);
		mInvestIcon = (TextView) findViewById(R.id.invest_ic);
		mRedIcon = (TextView) findViewById(R.id.red_ic);
		mCouponIcon = (TextView) findViewById(R.id.coupon_ic);
		mRecordIcon = (TextView) findViewById(R.id.money_record_ic);
		mInviteIcon = (TextView) findViewById(R.id.invite_ic);
		mUnLoginBtn = (Button) findViewById(R.id.unlogin_btn);
		mCouponLayout = (RelativeLayout) findViewById(R.id.coupon_layout);
		mInvestLayout = (RelativeLayout) findViewById(R.id.invest_layout);
		mRecordLayout = (RelativeLayout) findViewById(R.id.money_record_layout);
		mInviteLayout = (RelativeLayout) findViewById(R.id.invite_layout);
		mEarnTxt = (TextView) findViewById(R.id.wallet_earn_txt);
		mInvestTxt = (TextView) findViewById(R.id.invest_txt);
		mCouponCountTxt = (TextView) findViewById(R.id.coupon_txt);
		mShowIcon = (TextView) findViewById(R.id.show_btn);
		mYslxTxt = (TextView) findViewById(R.id.account_yslx_txt);
		mDslxTxt = (TextView) findViewById(R.id.account_dslx_txt);
		mZzcTxt1 = (TextView) findViewById(R.id.zzc_txt);
		mYslxTxt1 = (TextView) findViewById(R.id.yslx_txt1);
		mMesIcon = (TextView) findViewById(R.id.mes_icon);
		mMesCloseBtn = (Button) findViewById(R.id.close_mes_btn);
		mMesLayout = (RelativeLayout) findViewById(R.id.top_mes_layout);
		mMesContent = (TextView) findViewById(R.id.mes_content);
		mPhoneTxt = (TextView) findViewById(R.id.phone_txt);
		mPullLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
	}

	@Override public void bindUI()
	{
		super.bindUI();
		mTitleTxt.setText("财富");
		mLeftBtn.setVisibility(View.VISIBLE);
		// Generic avatar until GetUserInfoTask picks one from the identity number.
		mLeftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_icon));
		mLeftBtn.setText("");
		// One Typeface is shared by the help glyph, the six tile icons, the show/hide toggle and
		// the notice icon; their texts are glyph strings from resources, so they render only with
		// this font set.
		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");

		mRightTxt.setTypeface(iconfont);
		mRightTxt.setText(getResources().getString(R.string.icon_help));

		mRightTxt.setVisibility(View.VISIBLE);
		mRightTxt.setTextSize(24);
		mRightTxt.setTextColor(getResources().getColor(R.color.color333333));

		mWalletIcon.setTypeface(iconfont);
		mInvestIcon.setTypeface(iconfont);
		mRedIcon.setTypeface(iconfont);
		mCouponIcon.setTypeface(iconfont);
		mRecordIcon.setTypeface(iconfont);
		mInviteIcon.setTypeface(iconfont);
		mShowIcon.setTypeface(iconfont);
		mMesIcon.setTypeface(iconfont);
		// This loading dialog is closed by QueryAccountInfoTask, by popularData on a status-0
		// account (cached or fetched), or by onResume's logged-out branch.
		showDialog(LOADING_DEFAULT);
		// The hide flag is keyed per user name, so each account keeps its own choice; for user
		// name u the key is "u_showMoney". The default false means amounts start visible.
		mIsHide = this.getSharedPreferences(getPackageName(), 0).getBoolean(getUserName() + "_showMoney", false);
		// whether money amounts are hidden
		if (mIsHide)
		{
			mShowIcon.setText(getResources().getString(R.string.icon_pwd1));
		}
		else
		{
			mShowIcon.setText(getResources().getString(R.string.icon_show));
		}
		// Falls back to a built-in default number when no "telphone" preference exists; the empty
		// check only matters when an empty string was stored.
		String phone = this.getSharedPreferences(getPackageName(), 0).getString("telphone", "400-000-0000");
		if (!TextUtils.isEmpty(phone))
		{
			mPhoneTxt.setText(phone);
		}
		// Cached account JSON is rendered before any network reply so the tab is not blank; if its
		// status is 0, popularData also closes the loading dialog early.
		String jsonString = this.getSharedPreferences(getPackageName(), 0).getString("Account", "");
		String newsString = this.getSharedPreferences(getPackageName(), 0).getString("news", "");
		if (!TextUtils.isEmpty(jsonString))
		{
			Gson gson = new Gson();
			mAccountInfo = gson.fromJson(jsonString, Account.class);
			popularData(mAccountInfo);
		}
		// A cached notice is shown only while showEmergMes is true; the close button stores false,
		// which keeps it hidden here, in onResume and on refresh until the preference is set true
		// again.
		if (!TextUtils.isEmpty(newsString))
		{
			Gson gson = new Gson();
			News news = gson.fromJson(newsString, News.class);
			if (getSharedPreferences(getPackageName(), 0).getBoolean("showEmergMes", false))
			{
				popularNews(news);
			}
			else
			{
				mMesLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override protected void onResume()
	{
		super.onResume();
		// Notice refetch is gated by the same preference as the cached notice in bindUI.
		if (getSharedPreferences(getPackageName(), 0).getBoolean("showEmergMes", false))
		{
			new QueryNewsListTask().execute();
		}
		else
		{
			mMesLayout.setVisibility(View.GONE);
		}
		// Logged in means a non-null, non-empty token. Both branches set visibility and enabled
		// state in full, so returning to the tab after login or logout re-skins it.
		if (getLoginToken() != null && !TextUtils.isEmpty(getLoginToken()))
		{
			// These three fetches run independently and may finish in any order; each one updates
			// only its own field and views.
			new GetBankCardTask().execute();
			new QueryAccountInfoTask().execute();
			mMoneyLayout.setEnabled(true);
			mYslxLayout.setEnabled(true);
			mLoginShowLayout.setVisibility(View.VISIBLE);
			mUnLoginBtn.setVisibility(View.GONE);
			mShowIcon.setVisibility(View.VISIBLE);
			new GetUserInfoTask().execute();
			// The right arrows on the total-asset and yslx labels appear only when logged in,
			// matching the enabled state of the two rows they belong to.
			mZzcTxt1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.right_arrow1), null);
			mYslxTxt1.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.right_arrow1), null);
		}
		else
		{
			// No account task will start in this branch, so the dialog opened in bindUI is closed
			// here.
			removeDialog(LOADING_DEFAULT);
			mBalanceTxt.setText("-");
			mZzcTxt1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mYslxTxt.setText("-");
			mYslxTxt1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mDslxTxt.setText("-");
			mGridView.setVisibility(View.GONE);
			// Keeps the accumulated-income label with a dash, the same layout popularData fills
			// with a number.
			mWithdrawFrozenTxt.setText("累计收益     -");
			mMoneyLayout.setEnabled(false);
			mYslxLayout.setEnabled(false);
			mLoginShowLayout.setVisibility(View.GONE);
			mUnLoginBtn.setVisibility(View.VISIBLE);
			mLeftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_icon));
			mShowIcon.setVisibility(View.GONE);
		}
	}

	@Override public void bindListener()
	{
		super.bindListener();
		// Refresh repeats onResume's logged-in fetches and logged-out reset, and also re-queries
		// the floating banner every time, logged in or not.
		mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{

			@Override public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
				// queryNewsList Info
				if (getSharedPreferences(getPackageName(), 0).getBoolean("showEmergMes", false))
				{
					new QueryNewsListTask().execute();
				}
				if (getLoginToken() != null && !TextUtils.isEmpty(getLoginToken()))
				{
					new QueryAccountInfoTask().execute();
					mMoneyLayout.setEnabled(true);
					mYslxLayout.setEnabled(true);
					mLoginShowLayout.setVisibility(View.VISIBLE);
					mUnLoginBtn.setVisibility(View.GONE);
					// getUserInfo
					new GetUserInfoTask().execute();
					new GetBankCardTask().execute();
					mShowIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					removeDialog(LOADING_DEFAULT);
					mBalanceTxt.setText("-");
					mGridView.setVisibility(View.GONE);
					mWithdrawFrozenTxt.setText("累计收益     -");
					mMoneyLayout.setEnabled(false);
					mYslxLayout.setEnabled(false);
					mLoginShowLayout.setVisibility(View.GONE);
					mUnLoginBtn.setVisibility(View.VISIBLE);
					mLeftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_icon));
					mShowIcon.setVisibility(View.GONE);
				}
				new GetFloatIconTask().execute();

				// The spinner is closed 500 ms later with SUCCEED whether or not the started tasks
				// have finished or failed.
				new Handler()
				{
					@Override public void handleMessage(Message msg)
					{
						mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 500);
			}

			@Override public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
			}
		});
		// Closing hides the notice and commits showEmergMes false, so bindUI, onResume and refresh
		// stop showing and fetching notices.
		mMesCloseBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				mMesLayout.setVisibility(View.GONE);
				getSharedPreferences(getPackageName(), 0).edit().putBoolean("showEmergMes", false).commit();
			}
		});
		// Opens the notice in HelpDetailActivity with type 3 and mNewsInfo's title and id; before
		// any notice arrives, mNewsInfo is a freshly constructed NewsInfo.
		mMesLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("type", 3);
				bundle.putString("title", mNewsInfo.getTitle());
				bundle.putInt("id", mNewsInfo.getId());
				startActivity(HelpDetailActivity.class, bundle);
			}
		});
		// Hiding masks the six amount views and persists true. Showing recomputes them from
		// mAccountInfo the same way popularData does and persists false. The red-envelope amount,
		// coupon count and accumulated-income line are left as they are in both directions.
		mShowIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (!mIsHide)
				{
					mShowIcon.setText(getResources().getString(R.string.icon_pwd1));
					mIsHide = true;
					mBalanceTxt.setText("******");
					mInterestTxt.setText("******");
					mYslxTxt.setText("******");
					mDslxTxt.setText("******");
					mEarnTxt.setText("******");
					mInvestTxt.setText("******");
					getSharedPreferences(getPackageName(), 0).edit().putBoolean(getUserName() + "_showMoney", true).commit();
				}
				else
				{
					mShowIcon.setText(getResources().getString(R.string.icon_show));
					mIsHide = false;
					// Values are restored only when account data exists; otherwise the views keep
					// "******" even though the flag is now false, until the next popularData
					// repaints them.
					if (mAccountInfo != null && mAccountInfo.getData() != null)
					{
						mInterest = mAccountInfo.getData().getInterest();
						mBalanceTxt.setText(MyUtils.setNumber(mAccountInfo.getData().getAsset() + "") + "");
						mInterestTxt.setText(MyUtils.setNumber(mAccountInfo.getData().getBalance() + "") + "");
						// Invested total = investing principal + investing interest; for example
						// "1000.00" and "12.50" add to 1012.5, whose string form goes to
						// MyUtils.setNumber. Both strings must parse as doubles.
						BigDecimal dd = MyUtils.add(
								Double.parseDouble(mAccountInfo.getData().getInvestingPrincipal()),
								Double.parseDouble(mAccountInfo.getData().getInvestingInterest()));
						mInvestTxt.setText(MyUtils.setNumber("" +dd) + "");

						mEarnTxt.setText(MyUtils.setNumber(mAccountInfo.getData().getWalletBanlance()));
										// yslx = interestWithoutIng + walletInvested +
										// usedEnvelopeBalance, summed by two MyUtils.add calls;
										// for example 30, 5 and 10 give 45. Each field must parse
										// as a double.
										double d1 = Double.parseDouble(mAccountInfo.getData()
											.getInterestWithoutIng());
										double d2 = Double.parseDouble(mAccountInfo.getData().getWalletInvested());
										double d3 = Double.parseDouble(mAccountInfo.getData()
											.getUsedEnvelopeBalance());
										BigDecimal sum = MyUtils.add(d1, d2);
										sum = MyUtils.add(d3,sum.doubleValue());
										mYslxTxt.setText(MyUtils.setNumber("" + sum));
										mDslxTxt.setText(MyUtils.setNumber(mAccountInfo.getData().getInvestingInterest()));
					}
					getSharedPreferences(getPackageName(), 0).edit().putBoolean(getUserName() + "_showMoney", false).commit();
				}
			}
		});
		// Taps anywhere in the left area are forwarded to mLeftBtn, so both share the avatar
		// handler below.
		mLeftLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				mLeftBtn.performClick();
			}
		});
		mLeftBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				if (mUserInfo != null)
				{
					bundle.putSerializable("userInfo", mUserInfo);
				}
				startActivity(UserinfoActivity.class, bundle);
			}
		});
		mWalletEnter.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				startActivity(WalletActivity.class);
			}
		});
		mPhoneLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				startActivity(CustomerServiceDialog.class);
			}
		});
		// This row and the yslx row open UserMoneyActivity with the current mAccountInfo; the yslx
		// row adds "interest" true. onResume and refresh disable both when logged out.
		mMoneyLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putSerializable("MoneyInfo", mAccountInfo);
				startActivity(UserMoneyActivity.class, bundle);
			}
		});
		mYslxLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putSerializable("MoneyInfo", mAccountInfo);
				bundle.putBoolean("interest", true);
				startActivity(UserMoneyActivity.class, bundle);
			}
		});
		mCouponLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("coupon", true);
				bundle.putInt("status", 2);
				startActivity(RewardActivity.class, bundle);
			}
		});
		mRedLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("status", 1);
				startActivity(MyRewardActivity.class, bundle);
			}
		});
		mInvestLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				startActivity(MyInvestActivity.class);
			}
		});
		mRecordLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				startActivity(RecordActivity.class);
			}
		});
		mInviteLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Mobile and interest come from the last user and account replies; either may
				// still be null if those replies have not arrived.
				Bundle bundle = new Bundle();
				bundle.putString("userMobile", mUserMobile);
				bundle.putString("useInterest", mInterest);
				startActivity(InviteActivity.class, bundle);
			}
		});
		mRightTxt.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("category", "FAQ");
				startActivity(HelpActivity.class, bundle);
			}
		});
		mMoreBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				startActivity(MoreActivity.class);
			}
		});
		mUnLoginBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				startActivity(LoginActivity.class);
			}
		});
		// If the label is "注册", opens registration. Any other label routes by the cached bank-card
		// status from getBankCardStatus: "0" gives dialogType 6, "1" goes through the
		// trade-password gate to ChargeActivity, "2" gives dialogType 5, and any other non-empty
		// value, such as the "3" cached when no card exists, gives dialogType 2. An empty status
		// means nothing is cached, so the card is fetched first.
		mChartBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (mChartBtn.getText().toString().equals("注册"))
				{
					startActivity(RegistStepOneActivity.class);
				}
				else
				{
					String status = getBankCardStatus();
					Bundle bundle = new Bundle();
					// The card is attached before routing, so each activity opened with this
					// bundle, including the one from the nested password check, receives it.
					if (mBankCard != null)
					{
						bundle.putSerializable("bankCard", mBankCard);
					}
					if (!TextUtils.isEmpty(status))
					{
						if (status.equals("0"))
						{
							bundle.putInt("dialogType", 6);
							startActivity(FocusActivity.class, bundle);
						}
						else if (status.equals("1"))
						{
							// check pwd
							int pwdStatus = TradePwdExists();
							// pwdStatus 1 opens charging with the balance, 2 shows dialogType 4,
							// and any other value asks the server.
							if (pwdStatus == 1)
							{
								bundle.putString("money", accountBalance());
								startActivity(ChargeActivity.class, bundle);
							}
							else if (pwdStatus == 2)
							{
								//noTradePassword dialog
								bundle.putInt("dialogType", 4);
								startActivity(FocusActivity.class, bundle);
							}
							else
							{
								// The captured outer bundle already holds bankCard when known. The
								// task records 3 first, then 1 if the reply status is "0" and 2
								// otherwise; a null reply leaves 3 recorded and opens nothing.
								new AsyncTask<Object, Void, Response>()
								{
									@Override protected Response doInBackground(Object... params)
									{
										HashMap<String, Object> map = new HashMap<String, Object>();
										return HttpHelper.getInstance().doHttpsPost(WealthActivity.this,
												"https://www.wealth-platform.example/api/user/safety/tradePasswordExists.do", map, Response.class);
									}

									@Override protected void onPostExecute(Response result)
									{
										super.onPostExecute(result);
										TradePwdExists(3);
										if (result != null)
										{
											// Response's status is a String compared with "0",
											// unlike BankCard, whose status is an int.
											if (result.getStatus().equals("0"))
											{
												TradePwdExists(1);
												bundle.putString("money", accountBalance());
												if (mBankCard != null)
												{
													bundle.putSerializable("bankCard", mBankCard);
												}
												startActivity(ChargeActivity.class, bundle);
											}
											else
											{
												TradePwdExists(2);
												//noTradePassword dialog
												bundle.putInt("dialogType", 4);
												startActivity(FocusActivity.class, bundle);
											}
										}
									}
								}.execute();
							}
						}
						else if (status.equals("2"))
						{
							bundle.putInt("dialogType", 5);
							startActivity(FocusActivity.class, bundle);
						}
						else
						{
							bundle.putInt("dialogType", 2);
							startActivity(FocusActivity.class, bundle);
						}
					}
					else
					{
						// No cached status, so the card is fetched under a loading dialog, which
						// onPostExecute closes whatever the reply is.
						showDialog(LOADING_DEFAULT);
						new AsyncTask<String, Void, BankCard>()
						{
							@Override protected BankCard doInBackground(String... params)
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								return HttpHelper.getInstance().doHttpsPost(WealthActivity.this,
										"https://www.wealth-platform.example/api/member/bankCard.do", map, BankCard.class);
							}

							@Override protected void onPostExecute(BankCard result)
							{
								super.onPostExecute(result);
								removeDialog(LOADING_DEFAULT);
								// Clears the cached card before inspecting the reply, so a null or
								// failed reply leaves the status empty and the next tap fetches
								// again.
								setBankCard("", "");
								if (result != null)
								{
									if (result.getStatus() == 0)
									{
										// Only the first card is used; its int status is cached as
										// text and drives the same routing as the cached path. A
										// status other than 0, 1 or 2 falls through the switch and
										// opens nothing.
										if (result.getData() != null && result.getData().length > 0)
										{
											BankCard.Data info = result.getData()[0];
											setBankCard(info.getCardNo(),  info.getStatus() + "");
											// This is a new bundle, separate from the one built
											// before the fetch.
											Bundle bundle = new Bundle();
											switch (info.getStatus())
											{
												case 0:
													bundle.putInt("dialogType", 6);
													startActivity(FocusActivity.class, bundle);
													break;
												case 1:
													// check pwd
													int pwdStatus = TradePwdExists();
													if (pwdStatus == 1)
													{
														bundle.putString("money", accountBalance());
														startActivity(ChargeActivity.class, bundle);
													}
													else if (pwdStatus == 2)
													{
														//noTradePassword dialog
														bundle.putInt("dialogType", 4);
														startActivity(FocusActivity.class, bundle);
													}
													else
													{
														new AsyncTask<Object, Void, Response>()
														{
															@Override protected Response doInBackground(Object... params)
															{
																HashMap<String, Object> map = new HashMap<String, Object>();
																return HttpHelper.getInstance().doHttpsPost(WealthActivity.this,
																		"https://www.wealth-platform.example/api/user/safety/tradePasswordExists.do", map, Response.class);
															}

															@Override protected void onPostExecute(Response result)
															{
																super.onPostExecute(result);
																TradePwdExists(3);
																if (result != null)
																{
																	if (result.getStatus().equals("0"))
																	{
																		TradePwdExists(1);
																		bundle.putString("money", accountBalance());
																		startActivity(ChargeActivity.class, bundle);
																	}
																	else
																	{
																		TradePwdExists(2);
																		bundle.putInt("dialogType", 4);
																		startActivity(FocusActivity.class, bundle);
																	}
																}
															}
														}.execute();
													}
													break;
												case 2:
													bundle.putInt("dialogType", 5);
													startActivity(FocusActivity.class, bundle);
													break;
											}
										}
										else
										{
											// An empty card list caches status "3", so later taps
											// take the cached branch's fallback straight to
											// dialogType 2 without refetching.
											setBankCard("", "3");
											Bundle bundle = new Bundle();
											bundle.putInt("dialogType", 2);
											startActivity(FocusActivity.class, bundle);
										}
									}
									else
									{
										// A message ending with the user_unlogin string clears the
										// token and stored password and calls finishActivity for
										// LoginActivity before the message is shown; other
										// failures only show the message.
										if (result.getMessage().endsWith(getString(R.string.user_unlogin)))
										{
											setLoginToken("");
											setPwd("");
											finishActivity(LoginActivity.class);
										}
										showMessage(result.getMessage());
									}
								}
							}
						}.execute();// 这里不需要传参数put到task里面处理
					}
				}
			}
		});
		// Mirrors the chart button: the label "登录" opens login; otherwise the routing is the same,
		// but the target is WithdrawActivity and the no-card fallback is dialogType 1 instead of
		// 2.
		mTixianBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (mTixianBtn.getText().toString().equals("登录"))
				{
					startActivity(LoginActivity.class);
				}
				else
				{
					String status = getBankCardStatus();
					Bundle bundle = new Bundle();
					if (mBankCard != null)
					{
						bundle.putSerializable("bankCard", mBankCard);
					}
					if (!TextUtils.isEmpty(status))
					{
						if (status.equals("0"))
						{
							bundle.putInt("dialogType", 6);
							startActivity(FocusActivity.class, bundle);
						}
						else if (status.equals("1"))
						{
							int pwdStatus = TradePwdExists();
							if (pwdStatus == 1)
							{
								bundle.putString("money", accountBalance());
								startActivity(WithdrawActivity.class, bundle);
							}
							else if (pwdStatus == 2)
							{
								//noTradePassword dialog
								bundle.putInt("dialogType", 4);
								startActivity(FocusActivity.class, bundle);
							}
							else
							{
								new AsyncTask<Object, Void, Response>()
								{
									@Override protected Response doInBackground(Object... params)
									{
										HashMap<String, Object> map = new HashMap<String, Object>();
										return HttpHelper.getInstance().doHttpsPost(WealthActivity.this,
												"https://www.wealth-platform.example/api/user/safety/tradePasswordExists.do", map, Response.class);
									}

									@Override protected void onPostExecute(Response result)
									{
										super.onPostExecute(result);
										TradePwdExists(3);
										if (result != null)
										{
											if (result.getStatus().equals("0"))
											{
												TradePwdExists(1);
												bundle.putString("money", accountBalance());
												startActivity(WithdrawActivity.class, bundle);
											}
											else
											{
												TradePwdExists(2);
												//noTradePassword dialog
												bundle.putInt("dialogType", 4);
												startActivity(FocusActivity.class, bundle);
											}
										}
									}
								}.execute();
							}
						}
						else if (status.equals("2"))
						{
							bundle.putInt("dialogType", 5);
							startActivity(FocusActivity.class, bundle);
						}
						else
						{
							bundle.putInt("dialogType", 1);
							startActivity(FocusActivity.class, bundle);
						}
					}
					else
					{
						showDialog(LOADING_DEFAULT);
						new AsyncTask<String, Void, BankCard>()
						{
							@Override protected BankCard doInBackground(String... params)
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								return HttpHelper.getInstance().doHttpsPost(WealthActivity.this,
										"https://www.wealth-platform.example/api/member/bankCard.do", map, BankCard.class);
							}

							@Override protected void onPostExecute(BankCard result)
							{
								super.onPostExecute(result);
								removeDialog(LOADING_DEFAULT);
								setBankCard("", "");
								if (result != null)
								{
									if (result.getStatus() == 0)
									{
										if (result.getData() != null && result.getData().length > 0)
										{
											BankCard.Data info = result.getData()[0];
											setBankCard(info.getCardNo(),  info.getStatus() + "");
											Bundle bundle = new Bundle();
											switch (info.getStatus())
											{
												case 0:
													bundle.putInt("dialogType", 6);
													startActivity(FocusActivity.class, bundle);
													break;
												case 1:
													// check pwd
													int pwdStatus = TradePwdExists();
													if (pwdStatus == 1)
													{
														bundle.putString("money", accountBalance());
														startActivity(WithdrawActivity.class, bundle);
													}
													else if (pwdStatus == 2)
													{
														//noTradePassword dialog
														bundle.putInt("dialogType", 4);
														startActivity(FocusActivity.class, bundle);
													}
													else
													{
														new AsyncTask<Object, Void, Response>()
														{
															@Override protected Response doInBackground(Object... params)
															{
																HashMap<String, Object> map = new HashMap<String, Object>();
																return HttpHelper.getInstance().doHttpsPost(WealthActivity.this,
																		"https://www.wealth-platform.example/api/user/safety/tradePasswordExists.do", map, Response.class);
															}

															@Override protected void onPostExecute(Response result)
															{
																super.onPostExecute(result);
																TradePwdExists(3);
																if (result != null)
																{
																	if (result.getStatus().equals("0"))
																	{
																		TradePwdExists(1);
																		bundle.putString("money", accountBalance());
																		startActivity(WithdrawActivity.class, bundle);
																	}
																	else
																	{
																		TradePwdExists(2);
																		bundle.putInt("dialogType", 4);
																		startActivity(FocusActivity.class, bundle);
																	}
																}
															}
														}.execute();
													}
													break;
												case 2:
													bundle.putInt("dialogType", 5);
													startActivity(FocusActivity.class, bundle);
													break;
											}
										}
										else
										{
											// An empty card list caches "3", so later taps go
											// straight to dialogType 1 from the cached branch.
											setBankCard("", "3");
											Bundle bundle = new Bundle();
											bundle.putInt("dialogType", 1);
											startActivity(FocusActivity.class, bundle);
										}
									}
									else
									{
										if (result.getMessage().endsWith(getString(R.string.user_unlogin)))
										{
											setLoginToken("");
											setPwd("");
											finishActivity(LoginActivity.class);
										}
										showMessage(result.getMessage());
									}
								}
							}
						}.execute();// 这里不需要传参数put到task里面处理
					}
				}
			}
		});
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 1000:
				// Request code 1000 with RESULT_OK switches the parent MainTab to tab index 1;
				// other codes and results are ignored.
				if (resultCode == RESULT_OK)
				{
					((MainTab) getParent()).setCurrentTab(1);
				}
				break;
		}
	}

	/**
	 * handler1, logout and run1 together implement double-Back exit: a first Back opens a 2-second
	 * window in which a second Back exits.
	 */
	Handler handler1 = new Handler();
	boolean logout;
	Runnable run1 = new Runnable()
	{
		@Override public void run()
		{
			logout = false;
		}
	};

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// A second Back inside the window blanks the cached screen data (DebtBlock, SevenRate,
			// walletBanner, news, HomeDebt, Account), resets index to 0, commits, and finishes.
			if (logout)
			{
				SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("DebtBlock", "");
				editor.putString("SevenRate", "");
				editor.putString("walletBanner", "");
				editor.putString("news", "");
				editor.putString("HomeDebt", "");
				editor.putString("Account", "");
				editor.putInt("index", 0);
				editor.commit();
				finish();
			}
			else
			{
				logout = true;
				Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				handler1.postDelayed(run1, 2000); // 2秒内没有再次按下返回键，则重置退出标志
			}
			// Back is always consumed here; every other key goes to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Expects a non-null result because getStatus is read at once; the callers are bindUI with
	 * cached JSON and QueryAccountInfoTask after its null check. Status 0 repaints everything. A
	 * user_unlogin message triggers a silent re-login; any other failure changes nothing.
	 */
	private void popularData(Account result)
	{
		if (result.getStatus() == 0)
		{
			// The dialog is closed and mAccountInfo replaced only on status 0, so a failed reply
			// keeps the previous figures on screen.
			removeDialog(LOADING_DEFAULT);
			mAccountInfo = result;

			mInterest = result.getData().getInterest();
			String money = result.getData().getAsset();
			mBalanceTxt.setText(MyUtils.setNumber(money + "") + "");
			mInterestTxt.setText(MyUtils.setNumber(result.getData().getBalance() + "") + "");

			// The accumulated-income line uses the same interest field as mInterest and is not
			// masked by mIsHide.
			mWithdrawFrozenTxt.setText("累计收益     " + MyUtils.setNumber(result.getData().getInterest() + ""));

			BigDecimal dd = MyUtils.add(
					Double.parseDouble(result.getData().getInvestingPrincipal()),
					Double.parseDouble(result.getData().getInvestingInterest()));
			mInvestTxt.setText(MyUtils.setNumber("" +dd) + "");
			mEarnTxt.setText(MyUtils.setNumber(result.getData().getWalletBanlance()));

			double d1 = Double.parseDouble(result.getData().getInterestWithoutIng());
			double d2 = Double.parseDouble(result.getData().getWalletInvested());
			double d3 = Double.parseDouble(result.getData()
					.getUsedEnvelopeBalance());
			BigDecimal sum = MyUtils.add(d1, d2);
			sum = MyUtils.add(d3,sum.doubleValue());
			mYslxTxt.setText(MyUtils.setNumber("" + sum));
			mDslxTxt.setText(MyUtils.setNumber(result.getData()
						.getInvestingInterest()));
			// Real values are written first and then overwritten when hidden, so mAccountInfo, set
			// above, keeps the figures the toggle restores.
			if (mIsHide)
			{
				mBalanceTxt.setText("******");
				mInterestTxt.setText("******");
				mYslxTxt.setText("******");
				mDslxTxt.setText("******");
				mEarnTxt.setText("******");
				mInvestTxt.setText("******");
			}
			// The red-envelope amount uses MyUtils.getNumber rather than setNumber and, like the
			// coupon count, stays visible when amounts are hidden.
			mAccountRedTxt.setText(MyUtils.getNumber(result.getData().getRedEnvelopeBalance() + ""));
			String couponNum = result.getData().getUnusingInterestCouponCount();
			// A null, empty or "0" count shows "0" in color666666; any other value is shown as-is
			// in coloree3c2a, so "3" appears highlighted.
			if (!TextUtils.isEmpty(couponNum))
			{
				if (couponNum.equals("0"))
				{
					mCouponCountTxt.setText("0");
					mCouponCountTxt.setTextColor(getResources().getColor(R.color.color666666));
				}
				else
				{
					mCouponCountTxt.setText(couponNum);
					mCouponCountTxt.setTextColor(getResources().getColor(R.color.coloree3c2a));
				}
			}
			else
			{
				mCouponCountTxt.setText("0");
				mCouponCountTxt.setTextColor(getResources().getColor(R.color.color666666));
			}

		}
		else if (result.getMessage().equals(getString(R.string.user_unlogin)))
		{
			// Re-login runs only when both a stored user name and password are non-empty. On a
			// reply status of "0", it stores the new token from getToken and reruns the account
			// and user fetches; other replies do nothing.
			if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd()))
			{
				new LoginAsyncTask(this)
				{
					@Override public void doPost(Response result)
					{
						if (result != null && result.getStatus().equals("0"))
						{
							WealthActivity.this.setLoginToken(WealthActivity.getToken());
							new QueryAccountInfoTask().execute();
							new GetUserInfoTask().execute();
						}
					}
				}.execute(getUserName(), getPwd());
			}
		}
	}

	/**
	 * Available balance passed as "money" to charge and withdraw; an empty string when no account
	 * data has been rendered.
	 */
	private String accountBalance()
	{
		return mAccountInfo != null && mAccountInfo.getData() != null ? mAccountInfo.getData().getBalance() : "";
	}

	/**
	 * Hides the banner first, so a null, failed or empty reply leaves it hidden; only the first
	 * notice is shown, prefixed with "【公告】", and kept in mNewsInfo for the click.
	 */
	private void popularNews(News result)
	{
		mMesLayout.setVisibility(View.GONE);
		if (result != null && result.getStatus() == 0)
		{
			if (result.getData() != null)
			{
				NewsInfo[] list = result.getData().getData();
				if (list != null && list.length > 0)
				{
					mMesLayout.setVisibility(View.VISIBLE);
					mNewsInfo = list[0];
					mMesContent.setText("【公告】" + list[0].getTitle());
				}
			}
		}
	}

	// 查询银行卡并缓存卡号与状态
	class GetBankCardTask extends AsyncTask<Object, Void, BankCard>
	{
		@Override protected BankCard doInBackground(Object... params)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(WealthActivity.this, "https://www.wealth-platform.example/api/member/bankCard.do", map,
					BankCard.class);
		}

		@Override protected void onPostExecute(BankCard result)
		{
			super.onPostExecute(result);
			// Same clear-then-set as the button paths. mBankCard changes only on status 0, so a
			// failed reply keeps the previous object while the cached status becomes empty; a
			// status-0 reply with no cards caches "3".
			setBankCard("", "");
			if (result != null && result.getStatus() == 0)
			{
				mBankCard = result;
				if (result.getData() != null && result.getData().length > 0)
				{
					BankCard.Data info = result.getData()[0];
					setBankCard(info.getCardNo(), info.getStatus() + "");
				}
				else
				{
					setBankCard("", "3");
				}
			}
		}
	}

	/**
	 * Fetches the floating banner with a GET; the fixed query string travels in the "params" entry
	 * of the map.
	 */
	class GetFloatIconTask extends AsyncTask<Object, Void, BannerPage>
	{
		@Override protected BannerPage doInBackground(Object... params)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "?deviceType=1&status=0&businessType=4&positionType=101");
			return HttpHelper.getInstance().doHttpsGet(WealthActivity.this, "https://www.wealth-platform.example/api/common/queryBannerPage", map,
					BannerPage.class);
		}

		@Override protected void onPostExecute(BannerPage result)
		{
			super.onPostExecute(result);
			// The float keys are cleared and committed before the reply is checked, so any failed
			// reply leaves them empty and the float is removed.
			SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
			SharedPreferences.Editor editor = settings.edit(); //获取编辑器
			editor.putString("floatUrl", "");
			editor.putString("floatImg", "");
			editor.putString("floatTitle", "");
			editor.commit(); //提交修改
			if (result != null)
			{
				if (result.getData() != null)
				{
					if (result.getData().getData() != null && result.getData().getData().length > 0)
					{
						// Only the first banner counts; when it is non-null its url, image and
						// name are committed before MainTab.showFloat is called. A null first
						// element neither shows nor removes the float, and the keys stay cleared.
						BannerInfo info = result.getData().getData()[0];
						if (info != null)
						{
							editor.putString("floatUrl", info.getUrl());
							editor.putString("floatImg", info.getImg());
							editor.putString("floatTitle", info.getName());
							editor.commit();
							((MainTab) getParent()).showFloat();
						}
					}
					else
					{
						((MainTab) getParent()).removeFloat();
					}
				}
				else
				{
					((MainTab) getParent()).removeFloat();
				}
			}
			else
			{
				((MainTab) getParent()).removeFloat();
			}
		}
	}

	class GetUserInfoTask extends AsyncTask<Void, Void, User>
	{
		@Override protected User doInBackground(Void... params)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(WealthActivity.this, "https://www.wealth-platform.example/api/user/queryUserInfo.do", map,
					User.class);
		}

		@Override protected void onPostExecute(User result)
		{
			super.onPostExecute(result);
			// A null reply, or one without data, leaves mUserInfo and the mobile unchanged;
			// without data, only the avatar resets to the generic icon.
			if (result != null)
			{
				if (result.getData() != null)
				{
					mUserInfo = result;
					User.Data user = result.getData();
					mIsInvestedNewsWeek = user.getIsInvestedNewsWeek();
					mIsInvestedNewsMonth = user.getIsInvestedNewsMonth();
					mUserMobile = user.getMobile();
					String id = user.getIdentity();
					if (!TextUtils.isEmpty(id))
					{
						// Takes the second-to-last character of the identity; for example "…1234"
						// gives "3", which is odd, so user_m_icon is used, and "…1248" gives "4",
						// so user_f_icon is used. The identity needs at least two characters, and
						// that one must be a digit.
						String str = id.substring(id.length() - 2, id.length() - 1);
						if (Integer.parseInt(str) % 2 == 0)
						{
							mLeftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_f_icon));
						}
						else
						{
							mLeftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_m_icon));
						}
					}
					else
					{
						mLeftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_icon));
					}
				}
				else
				{
					mLeftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_icon));
				}
			}
		}
	}

	class QueryAccountInfoTask extends AsyncTask<Object, Void, Account>
	{
		@Override protected Account doInBackground(Object... params)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(WealthActivity.this, "https://www.wealth-platform.example/api/user/account/queryAccountInfo.do", map,
					Account.class);
		}

		@Override protected void onPostExecute(Account result)
		{
			super.onPostExecute(result);
			// Closes the dialog, renders through popularData, then caches the reply as JSON under
			// "Account" whatever its status, for bindUI's next start; a null reply only calls
			// msgPromit.
			removeDialog(LOADING_DEFAULT);
			if (result != null)
			{
				popularData(result);
				SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
				SharedPreferences.Editor editor = settings.edit(); //获取编辑器
				editor.putString("Account", new Gson().toJson(result).toString());
				editor.commit(); //提交修改
			}
			else
			{
				msgPromit();
			}
		}
	}

	class QueryNewsListTask extends AsyncTask<Integer, Void, News>
	{
		/**
		 * Asks for page 1 with one item in category PROVISIONAL_NOTICE, so at most the newest
		 * notice comes back; the Integer parameters are not used.
		 */
		@Override protected News doInBackground(Integer... params)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pageNumber", "1");
			map.put("category", "PROVISIONAL_NOTICE");
			map.put("pageSize", "1");
			return HttpHelper.getInstance().doHttpsPost(WealthActivity.this,
					"https://www.wealth-platform.example/api/common/queryNewsPage.do", map, News.class);
		}

		@Override protected void onPostExecute(News result)
		{
			super.onPostExecute(result);
			popularNews(result);
		}
	}

	class TradePasswordExistsTask extends AsyncTask<Object, Void, Response>
	{
		//flag 1 tixian,2charge
		int flag;

		public TradePasswordExistsTask(int flag)
		{
			this.flag = flag;
		}

		@Override protected Response doInBackground(Object... params)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(WealthActivity.this,
					"https://www.wealth-platform.example/api/user/safety/tradePasswordExists.do", map, Response.class);
		}

		/**
		 * On a status of "0", opens withdrawing or charging with "money" taken from mInterestTxt's
		 * displayed text; any other status shows dialogType 4, and a null reply opens nothing.
		 * Unlike the inline checks, it records nothing through TradePwdExists.
		 */
		@Override protected void onPostExecute(Response result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				if (result.getStatus().equals("0"))
				{
					Bundle bundle = new Bundle();
					bundle.putString("money", mInterestTxt.getText().toString());
					// Any flag other than 1, not only 2, opens ChargeActivity.
					if (flag == 1)
					{
						startActivity(WithdrawActivity.class, bundle);
					}
					else
					{
						startActivity(ChargeActivity.class, bundle);
					}
				}
				else
				{
					Bundle bundle = new Bundle();
					bundle.putInt("dialogType", 4);
					startActivity(FocusActivity.class, bundle);
				}
			}
		}
	}
}
