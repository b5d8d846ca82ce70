/*
 * Shows the detail screen for one debt product. It reads a DebtInfo and a time value from the
 * launching intent, builds three tabs over a ViewPager and sets the bid button's state from the
 * product's sale status. If the sale has not begun, a Timer ticks once a second into mHandler,
 * which updates the button on the main thread. Tapping the bid button routes the user by login
 * token, a cached per-user bank-card status and a cached trade-password flag, all kept in the
 * package-named SharedPreferences; when a cache entry is absent, the answer is fetched from the
 * server and written back before routing. The investment-record badge count is fetched at start
 * and again on every "com.cyvazo.qsd.recordCount" broadcast.
 */
package com.cyvazo.qsd.ui.project;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.DebtRecord;
import com.cyvazo.qsd.bean.PagerItem;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.dialog.CalculatorActivity;
import com.cyvazo.qsd.ui.dialog.SignInDialog;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.my.InviteWayActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.view.SlidingTabLayout;
import com.cyvazo.qsd.ui.welfare.BuyActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ProjectInfoActivity extends FragmentActivity {

	public TextView mTitleTxt, mRightTxt;
	public TextView mLeftTxt, mLeftBtn, mCountTxt;
	private RelativeLayout mLeftLayout;

	private ViewPager mViewPager;
	private SlidingTabLayout mTabLayout;
	private List<PagerItem> mTab = new ArrayList<PagerItem>();

	private DebtInfo mDebtInfo;
	/**
	 * Time passed in by the caller as a long from the extras, 0 if absent. The handler replaces it
	 * with the device clock when it has fewer than 13 digits, and advances it by 1000 on each tick
	 * while it is nonzero.
	 */
	private long currentTime;// 当前时间
	/**
	 * Null means no receiver is registered; onResume registers only in that case and onDestroy
	 * sets it back to null after unregistering.
	 */
	protected BroadcastReceiver mReceiver;
	private Button mBidBtn;
	private Button mCalcuBtn;
	/**
	 * One timer per activity; onDestroy cancels it, and a cancelled Timer cannot schedule further
	 * tasks.
	 */
	private Timer timer = new Timer();
	private TimerTask timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_info);
		mViewPager = (ViewPager) findViewById(R.id.id_view_pager);
		mTabLayout = (SlidingTabLayout) findViewById(R.id.id_tab);

		mTitleTxt = (TextView) findViewById(R.id.title_txt);
		mTitleTxt.setText("项目详情");

		mLeftBtn = (TextView) findViewById(R.id.left_btn);
		Typeface typeFace = Typeface.createFromAsset(
				getAssets(), "iconfont/iconfont1.ttf");
		mLeftBtn.setTypeface(typeFace);
		mLeftTxt = (TextView) findViewById(R.id.left_txt);
		mLeftLayout = (RelativeLayout) findViewById(R.id.left_layout);
		mRightTxt = (TextView) findViewById(R.id.right_txt);
		mLeftBtn.setVisibility(View.VISIBLE);
		mBidBtn = (Button) findViewById(R.id.bid_btn);
		mCalcuBtn = (Button) findViewById(R.id.calculator_btn);
		mCountTxt = (TextView) findViewById(R.id.record_count_txt);
		mRightTxt.setVisibility(View.VISIBLE);
		Typeface iconFont = Typeface.createFromAsset(getAssets(),
				"iconfont/iconfont1.ttf");
		mRightTxt.setTypeface(iconFont);
		mRightTxt.setText(getResources().getString(R.string.icon_share));
		mRightTxt.setTextColor(getResources().getColor(R.color.color333333));
		mRightTxt.setTextSize(24);

		// Without extras, no tabs are built, no count is fetched and popularData never runs, so
		// the bid button keeps its layout defaults.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mDebtInfo = (DebtInfo) bundle.get("debtInfo");
			currentTime = bundle.getLong("currentTime");
			if (mDebtInfo != null) {
				mTitleTxt.setText(mDebtInfo.getTitle());
			}
			// Sets the button state before the tabs are built; popularData does nothing if the
			// debt is null.
			popularData();
			// Every tab carries the debt id as a string, and the order of these adds fixes the tab
			// positions 0 to 2 that the adapter reads from mTab.
			mTab.add(new PagerItem("项目详情", mDebtInfo.getId() + ""));
			mTab.add(new PagerItem("项目资料", mDebtInfo.getId() + ""));
			mTab.add(new PagerItem("投资记录", mDebtInfo.getId() + ""));
			mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
			mTabLayout.setViewPager(mViewPager);
			// First fetch of the record count; later fetches come from the broadcast receiver.
			QueryDebtListCountTask task = new QueryDebtListCountTask();
			task.execute();
		}
		// The arrow and its surrounding layout both close the screen, so either tap target works.
		mLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
		mLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
		// Share action: builds a title, a description and a link into a bundle for
		// InviteWayActivity.
		mRightTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("title", "我发现示例金融这款安全高收益的理财产品不错，推荐你购买哦~");
				// Type 1 shows the single transfer rate; other types show a range from the first
				// to the last ladder entry, so ladder rates 8, 9 and 10 give "8-10".
				if (mDebtInfo.getBusinessType() == 1)
				{
					bundle.putString("describe", "年化收益" + mDebtInfo.getTransferRate()
							+ "%，理财期限" + mDebtInfo.getDaysLeft() + "天，"
							+ mDebtInfo.getTitle() + "。示例金融，让理财走进你的生活。");
				} else
				{
					bundle.putString("describe", "年化收益"
							+ mDebtInfo.getRateLadderList()[0].getRate()
							+ "-"
							+ mDebtInfo.getRateLadderList()[mDebtInfo.getRateLadderList().length - 1].getRate()
							+ "%，理财期限" + mDebtInfo.getDaysLeft()
							+ "天，" + mDebtInfo.getTitle() + "。示例金融，让理财走进你的生活。");
				}
				bundle.putString("href", "https://www.app-host.example/weixin/user/login.html");
				startActivity(InviteWayActivity.class, bundle);
			}
		});
		// The calculator receives the whole debt object as a serializable extra.
		mCalcuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putSerializable("debtInfo", mDebtInfo);
				Intent mIntent = new Intent(ProjectInfoActivity.this,
						CalculatorActivity.class);
				mIntent.putExtras(bundle);
				startActivity(mIntent);

			}
		});
		mBidBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// All of token, username and pwd come from the same package-named preferences file
				// that the async tasks below write to.
				final SharedPreferences preferences = getSharedPreferences(
						getPackageName(), Context.MODE_PRIVATE);
				String token = preferences.getString(
						"token", "");
				final String username = preferences.getString(
						"username", "");
				final String pwd = preferences.getString(
						"pwd", "");
				// A nonempty token counts as logged in; otherwise the else branch at the end opens
				// the login screen.
				if (!TextUtils.isEmpty(token))
				{
					// Status is cached per user under username plus "_bankCardStatus". "0" opens
					// dialog type 6, "1" checks the trade password, "2" or any other nonempty
					// value goes to purchase with isIdentify false, and empty fetches the card
					// from the server.
					String status = preferences.getString(username
							+ "_bankCardStatus", "");
					Bundle bundle = new Bundle();
					if (!TextUtils.isEmpty(status))
					{
						if (status.equals("0"))
						{
							bundle.putInt("dialogType", 6);
							startActivity(FocusActivity.class, bundle);
						} else if(status.equals("1")){
							// Mode 0 is the same value as MODE_PRIVATE, so this is the same file.
							// The flag means 1 exists, 2 confirmed absent, and 3 or missing
							// unknown, which triggers a server check.
							final int pwdStatus=getSharedPreferences(getPackageName(), 0).getInt("tradePwdExists", 3);
							if(pwdStatus==1){//已经设置了交易密码
								bundle.putSerializable("debtInfo", mDebtInfo);
								bundle.putBoolean("isIdentify", true);
								// In every branch that proceeds to purchase, business type 1 opens
								// NewBindCardActivity and any other type opens BuyActivity.
								if (mDebtInfo.getBusinessType() == 1)
								{
									startActivity(NewBindCardActivity.class, bundle);
								} else
								{
									startActivity(BuyActivity.class,
											bundle);
								}
							}else if(pwdStatus==2){
								bundle.putInt("dialogType", 4);
								startActivity(FocusActivity.class, bundle);
							}else{
								// The trade-password check runs off the main thread; onPostExecute
								// routes the user and reuses the bundle built above.
								new AsyncTask<Object, Void, Response>(){
									@Override
									protected Response doInBackground(Object... params)
									{
										HashMap<String, Object> map = new HashMap<String, Object>();
										return HttpHelper.getInstance().doHttpsPost(
												ProjectInfoActivity.this, "https://www.app-host.example/api/user/safety/tradePasswordExists.do",
												map, Response.class);
									}
									
									@Override
									protected void onPostExecute(Response result)
									{
										super.onPostExecute(result);
										SharedPreferences settings = 
												getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = settings.edit();
										// The flag is reset to unknown first, so a null result
										// leaves it at 3 and the next tap asks the server again.
										editor.putInt("tradePwdExists", 3);
										editor.commit();
										if (result!=null) {
											// Here the status is a string: "0" caches 1 and
											// proceeds to purchase, and any other value caches 2
											// and opens dialog type 4.
											if (result.getStatus().equals("0")) {
												editor.putInt("tradePwdExists", 1);
												editor.commit();
												bundle.putSerializable("debtInfo", mDebtInfo);
												bundle.putBoolean("isIdentify", true);
												if (mDebtInfo.getBusinessType() == 1)
												{
													startActivity(NewBindCardActivity.class, bundle);
												} else
												{
													startActivity(BuyActivity.class,
															bundle);
												}
											}else{
												editor.putInt("tradePwdExists", 2);
												editor.commit();
												bundle.putInt("dialogType", 4);
												startActivity(FocusActivity.class, bundle);
											}
										}
									}
								}.execute();
							}
						}else if(status.equals("2")){
							bundle.putSerializable("debtInfo", mDebtInfo);
							bundle.putBoolean("isIdentify", false);
							if (mDebtInfo.getBusinessType() == 1)
							{
								startActivity(NewBindCardActivity.class,
										bundle);
							} else
							{
								startActivity(BuyActivity.class,
										bundle);
							}
						}else{
							bundle.putSerializable("debtInfo", mDebtInfo);
							bundle.putBoolean("isIdentify", false);
							if (mDebtInfo.getBusinessType() == 1)
							{
								startActivity(NewBindCardActivity.class,
										bundle);
							} else
							{
								startActivity(BuyActivity.class,
										bundle);
							}
						}
					} else
					{
						// Managed dialog 3 stays up while the card request runs; removeDialog(3)
						// in onPostExecute takes it down.
						showDialog(3);
						new AsyncTask<String, Void, BankCard>(){
							@Override
							protected BankCard doInBackground(String... params)
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								return HttpHelper.getInstance().doHttpsPost(
										ProjectInfoActivity.this,
										"https://www.app-host.example/api/member/bankCard.do", map,
										BankCard.class);
							}
							
							@Override
							protected void onPostExecute(BankCard result)
							{
								super.onPostExecute(result);
								removeDialog(3);
								SharedPreferences settings = 
										getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								// The cached status and card number are cleared before the result
								// is read, so a failed request leaves them empty and the next tap
								// fetches again.
								editor.putString(username + "_bankCardStatus", "");
								editor.putString(username + "_bankCardNo", "");
								editor.commit();
								if (result != null)
								{
									// BankCard reports its status as a number, unlike Response,
									// which is compared as a string.
									if (result.getStatus() == 0)
									{
										if (result.getData() != null
												&& result.getData().length > 0)
										{
											// Only the first card in the returned array is used.
											BankCard.Data info = result.getData()[0];
											// Caching the status means the next tap takes the
											// cached path above and skips this request.
											editor.putString(
													username + "_bankCardStatus",
													info.getStatus() + "");
											editor.putString(
													username + "_bankCardNo",
													info.getCardNo());
											editor.commit();
											Bundle bundle = new Bundle();
											// Same routing as the cached path; a status other than
											// 0, 1 or 2 is cached but opens nothing.
											switch (info.getStatus()) {
											case 0:
												bundle.putInt("dialogType", 6);
												startActivity(FocusActivity.class, bundle);
												break;
											case 1:
												// Identical trade-password logic to the cached path:
												// a cached 1 or 2 routes at once, and anything else
												// asks the server.
												final int pwdStatus=getSharedPreferences(getPackageName(), 0).getInt("tradePwdExists", 3);
												if(pwdStatus==1){//已经设置了交易密码
													bundle.putSerializable("debtInfo", mDebtInfo);
													bundle.putBoolean("isIdentify", true);
													if (mDebtInfo.getBusinessType() == 1)
													{
														startActivity(NewBindCardActivity.class, bundle);
													} else
													{
														startActivity(BuyActivity.class,
																bundle);
													}
												}else if(pwdStatus==2){
													bundle.putInt("dialogType", 4);
													startActivity(FocusActivity.class, bundle);
												}else{
													new AsyncTask<Object, Void, Response>(){
														@Override
														protected Response doInBackground(Object... params)
														{
															HashMap<String, Object> map = new HashMap<String, Object>();
															return HttpHelper.getInstance().doHttpsPost(
																	ProjectInfoActivity.this,
																	"https://www.app-host.example/api/user/safety/tradePasswordExists.do",
																	map, Response.class);
														}
														
														@Override
														protected void onPostExecute(Response result)
														{
															super.onPostExecute(result);
															SharedPreferences settings = 
																	getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
															SharedPreferences.Editor editor = settings.edit();
															editor.putInt("tradePwdExists", 3);
															editor.commit();
															if (result!=null) {
																if (result.getStatus().equals("0")) {
																	editor.putInt("tradePwdExists", 1);
																	editor.commit();
																	bundle.putSerializable("debtInfo", mDebtInfo);
																	bundle.putBoolean("isIdentify", true);
																	if (mDebtInfo.getBusinessType() == 1)
																	{
																		startActivity(NewBindCardActivity.class, bundle);
																	} else
																	{
																		startActivity(BuyActivity.class,
																				bundle);
																	}
																}else{
																	editor.putInt("tradePwdExists", 2);
																	editor.commit();
																	bundle.putInt("dialogType", 4);
																	startActivity(FocusActivity.class, bundle);
																}
															}
														}
													}.execute();
												}
												break;
											case 2:
												bundle.putSerializable("debtInfo",
														mDebtInfo);
												bundle.putBoolean("isIdentify", false);
												if (mDebtInfo.getBusinessType() == 1)
												{
													startActivity(
															NewBindCardActivity.class,
															bundle);
												} else
												{
													startActivity(BuyActivity.class,
															bundle);
												}
												break;
											default:
												break;
											}
										} else
										{
											// With no cards, the status stays empty and the
											// card-number key gets "3". Purchase then opens with
											// dialog type 3 and isIdentify false.
											editor.putString(
													username + "_bankCardStatus",
													"");
											editor.putString(username
													+ "_bankCardNo", "3");
											editor.commit();
											Bundle bundle = new Bundle();
											bundle.putInt("dialogType", 3);
											bundle.putSerializable("debtInfo",
													mDebtInfo);
											bundle.putBoolean("isIdentify", false);
											if (mDebtInfo.getBusinessType() == 1)
											{
												startActivity(
														NewBindCardActivity.class,
														bundle);
											} else
											{
												startActivity(BuyActivity.class,
														bundle);
											}
										}
									} else if (result.getMessage().equals(
													getString(R.string.user_unlogin)))
									{
										if (!TextUtils.isEmpty(username)
												&& !TextUtils.isEmpty(pwd))
										{
											LoginAsyncTask loginTask = new LoginAsyncTask(
													ProjectInfoActivity.this)
											{
												@Override
												public void doPost(Response result)
												{
													if (result != null)
													{
														if (result.getStatus().equals(
																		"0"))
														{
															SharedPreferences settings = getSharedPreferences(
																	getPackageName(),
																	Context.MODE_PRIVATE);
															SharedPreferences.Editor editor = settings
																	.edit();
															// The fresh token is saved before performClick,
															// because the click handler reads the token from
															// preferences and re-runs the whole bid flow with
															// it.
															editor.putString(
																	"token",
																	BaseActivity.getToken());
															editor.commit();
															mBidBtn.performClick();
														} else
														{
															// A failed login shows the server's message in
															// SignInDialog.
															Bundle bundle = new Bundle();
															bundle.putString("message",
																	result.getMessage());
															startActivity(
																	SignInDialog.class,
																	bundle);
														}
													}
												}
											};
											loginTask.execute(new String[] { username,
													pwd });
										}
									} else
									{
										// Any other server failure also shows its message in
										// SignInDialog.
										Bundle bundle = new Bundle();
										bundle.putString("message",
												result.getMessage());
										startActivity(SignInDialog.class, bundle);
									}
								}
							}
						}.execute(new String[] {});
					}
				} else
				{
					// Not logged in: LoginActivity is opened for result with request code 100 and
					// receives the debt.
					Bundle bundle = new Bundle();
					bundle.putSerializable("debtInfo", mDebtInfo);
					Intent mIntent = new Intent(ProjectInfoActivity.this,
							LoginActivity.class);
					mIntent.putExtras(bundle);
					startActivityForResult(mIntent, 100);
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume runs on every return to the screen; the null check keeps the receiver from
		// being registered twice.
		if (mReceiver == null)
		{
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Each matching broadcast starts a new count query, which refreshes the badge.
					if (intent.getAction().equals("com.cyvazo.qsd.recordCount"))
					{
						QueryDebtListCountTask task = new QueryDebtListCountTask();
						task.execute();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cyvazo.qsd.recordCount");
			registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * Sets the bid and calculator buttons from getStatusDesc, using the repaid, on-sale and
	 * all-other cases.
	 */
	private void popularData()
	{
		if (mDebtInfo != null)
		{
			// Repaid product: the button is disabled and grey, and the calculator is hidden.
			if (mDebtInfo.getStatusDesc().equals("还款完成"))
			{
				mBidBtn.setEnabled(false);
				mBidBtn.setText("已还款");
				mBidBtn.setTextColor(getResources().getColor(R.color.white));
				mBidBtn.setBackgroundDrawable(null);
				mBidBtn.setBackgroundColor(getResources().getColor(
						R.color.colorcccccc));
				mCalcuBtn.setVisibility(View.GONE);
			} else if (mDebtInfo.getStatusDesc().equals("销售中"))
			{
				Calendar curCal = Calendar.getInstance();
				Calendar calSt = Calendar.getInstance();
				curCal.setTime(new Date());
				calSt.setTime(new Date(mDebtInfo.getSaleTime()));
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				// Sale time reached: the button becomes active unless getIsAllowInvest is "0",
				// which disables it with the newcomer-only label.
				if (curCal.compareTo(calSt) >= 0)
				{
					mBidBtn.setTextColor(getResources().getColor(R.color.white));
					mBidBtn.setBackgroundDrawable(null);
					mBidBtn.setBackgroundColor(getResources().getColor(
							R.color.coloree3c2a));
					mBidBtn.setEnabled(true);
					mBidBtn.setText("立即投资");
					if (mDebtInfo.getIsAllowInvest() != null)
					{
						if (mDebtInfo.getIsAllowInvest().equals("0"))
						{
							mBidBtn.setEnabled(false);
							mBidBtn.setText("仅新手可投");
							mBidBtn.setBackgroundColor(getResources().getColor(
									R.color.colorcccccc));
						}
					}
				} else
				{
					// Sale not yet started: the button stays disabled and grey, and the countdown
					// below fills in its text.
					mBidBtn.setEnabled(false);
					mBidBtn.setTextColor(getResources().getColor(R.color.white));
					mBidBtn.setBackgroundDrawable(null);
					mBidBtn.setBackgroundColor(getResources().getColor(
							R.color.colorcccccc));
					// The task only posts what 1; all view changes happen in mHandler on the main
					// thread, since the Timer runs on its own thread.
					timerTask = new TimerTask() {

						@Override
						public void run()
						{
							Message message = Message.obtain();
							message.what = 1;
							mHandler.sendMessage(message);
						}
					};
					// First tick after 100 ms, then one every 1000 ms until onDestroy cancels the
					// timer.
					timer.schedule(timerTask, 100, 1000);
				}
			} else
			{
				// Any other status description is treated as in progress: the button is disabled
				// and the calculator is hidden.
				mBidBtn.setEnabled(false);
				mBidBtn.setText("履约中");
				mBidBtn.setTextColor(getResources().getColor(R.color.white));
				mBidBtn.setBackgroundDrawable(null);
				mBidBtn.setBackgroundColor(getResources().getColor(
						R.color.colorcccccc));
				mCalcuBtn.setVisibility(View.GONE);
			}
			mTitleTxt.setText(mDebtInfo.getTitle());
			// The calculator is shown only for business type 1, whatever the status above decided.
			if (mDebtInfo.getBusinessType() != 1)
			{
				mCalcuBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Created during field initialisation on the main thread, so it handles the timer's messages
	 * there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 1:
				// Fewer than 13 decimal digits means a value below 10^12, such as 0 or a time in
				// seconds. After this reset currentTime is nonzero, so the countdown text branch
				// below is taken.
				if(new StringBuilder(String.valueOf(currentTime)).toString().length()<13){
					currentTime = System.currentTimeMillis();
				}
				// Remaining whole seconds by integer division against the device clock; a sale
				// time 90,500 ms ahead gives 90. Zero or less enables the button, with the same
				// newcomer-only rule as popularData.
				long seconds = (mDebtInfo.getSaleTime() - System.currentTimeMillis()) / 1000;
				if (seconds <= 0)
				{
					mBidBtn.setTextColor(getResources().getColor(R.color.white));
					mBidBtn.setBackgroundDrawable(null);
					mBidBtn.setBackgroundColor(getResources().getColor(
							R.color.coloree3c2a));
					mBidBtn.setEnabled(true);
					mBidBtn.setText("立即投资");
					if (mDebtInfo.getIsAllowInvest() != null)
					{
						if (mDebtInfo.getIsAllowInvest().equals("0"))
						{
							mBidBtn.setEnabled(false);
							mBidBtn.setText("仅新手可投");
							mBidBtn.setBackgroundColor(getResources().getColor(
									R.color.colorcccccc));
						}
					}
				} else
				{
					if(currentTime!=0){
						// Shows the remaining seconds formatted by MyUtils.getTimeFromInt,
						// followed by the on-sale suffix.
						mBidBtn.setText(MyUtils.getTimeFromInt(seconds)+"   后开售");
					}else{
						mBidBtn.setText("开抢倒计时");
					}
					mBidBtn.setEnabled(false);
					mBidBtn.setTextColor(getResources().getColor(R.color.white));
					mBidBtn.setBackgroundDrawable(null);
					mBidBtn.setBackgroundColor(getResources().getColor(
							R.color.colorcccccc));
				}
				// Moves currentTime forward by the timer period so it stays in step with the
				// one-second ticks.
				if(currentTime!=0){
					currentTime = currentTime + 1000;
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Starts an activity by class with no extras.
	 */
	protected void startActivity(Class<?> cls)
	{
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}

	/**
	 * Same as above but copies the bundle into the intent; the bid and share flows route through
	 * this.
	 */
	protected void startActivity(Class<?> cls, Bundle bundle)
	{
		Intent intent = new Intent();
		intent.setClass(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * FragmentPagerAdapter keeps fragments it has created, so getItem runs only when a position
	 * has no fragment yet; tab names come from the same mTab entries.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter 
									implements SlidingTabLayout.TabItemName{
		public ViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return mTab.get(position).createFragment();
		}

		@Override
		public int getCount()
		{
			return mTab.size();
		}

		@Override
		public String getTabName(int position)
		{
			return mTab.get(position).getTitle();
		}
	}

	/**
	 * Stops the timer, drops any tick still queued on the handler, and unregisters the receiver so
	 * the null check in onResume stays accurate.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		timer.cancel();
		mHandler.removeMessages(1);
		if (mReceiver != null)
		{
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * Requests page 1 with page size 1 for this debt; only getTotalCount from the response is
	 * used.
	 */
	class QueryDebtListCountTask extends AsyncTask<Object, Void, DebtRecord>
	{
		@Override
		protected DebtRecord doInBackground(Object... params)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("debtId", mDebtInfo.getId() + "");
			map.put("pageNumber", "1");
			map.put("pageSize", "1");
			return HttpHelper.getInstance().doHttpsPost(ProjectInfoActivity.this,
					"https://www.app-host.example/api/debt/queryDebtInvestPage.do", map,
					DebtRecord.class);
		}

		@Override
		protected void onPostExecute(DebtRecord result)
		{
			super.onPostExecute(result);
			if (result != null && result.getStatus() == 0
					&& result.getData() != null)
			{
				int count = result.getData().getTotalCount();
				// A count of 0 leaves the badge untouched. Counts above 99 show "99+", so 150
				// shows "99+" and 42 shows "42".
				if (count != 0)
				{
					mCountTxt.setVisibility(View.VISIBLE);
					mCountTxt.setText(count + "");
					if(count>99){
						mCountTxt.setText("99+");
					}
				}
			}
		}
	}
}
