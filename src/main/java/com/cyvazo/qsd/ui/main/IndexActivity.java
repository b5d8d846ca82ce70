/*
 * Drives the home tab screen. It shows the home data cached from the last run at once, then
 * refreshes each section from the server and routes taps to detail, purchase, sign-in and web
 * pages. bindUI first renders the JSON saved in the package's shared preferences, then starts the
 * background tasks. Each task's onPostExecute saves its reply under the same key and calls the
 * matching populate method on the UI thread. The two product blocks keep their current DebtInfo in
 * their view tags, which the click handlers, jumpToBuy and the once-a-second countdown handler all
 * read.
 */
package com.cyvazo.qsd.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.BannerInfo;
import com.cyvazo.qsd.bean.BannerPage;
import com.cyvazo.qsd.bean.DebtBlock;
import com.cyvazo.qsd.bean.DebtDetail;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.NewVersion;
import com.cyvazo.qsd.bean.News;
import com.cyvazo.qsd.bean.PlatformData;
import com.cyvazo.qsd.bean.RateLadderList;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.SignIn;
import com.cyvazo.qsd.bean.SignInInfo;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.active.BarrageActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.more.HelpActivity;
import com.cyvazo.qsd.ui.more.NewVersionDialog;
import com.cyvazo.qsd.ui.project.NewBindCardActivity;
import com.cyvazo.qsd.ui.project.ProjectDetailActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.signIn.SignInActivity;
import com.cyvazo.qsd.ui.view.pullDown.PullDownElasticImp;
import com.cyvazo.qsd.ui.view.pullDown.PullDownScrollView;
import com.cyvazo.qsd.ui.welfare.BuyActivity;
import com.cyvazo.qsd.utils.GlideImageLoader;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the pull-down refresh callback, so a pull reloads every home section through
 * onRefresh.
 */
public class IndexActivity extends BaseActivity implements PullDownScrollView.RefreshListener {
	private Banner mBannerLayout;
	private DisplayImageOptions options;
	private TextView mNoticeTxt;
	private TextView mNoticeMoreTxt;
	private LinearLayout mImgLayout;

	private LinearLayout mNewBlockLayout;
	private TextView mNewMoreTxt;
	private TextView mInvestMoneyTxt;
	private TextView mEarnTxt;
	private Button mNewBuyBtn;
	private Button mProjectBuyBtn;
	private LinearLayout mJingxuanBlockLayout;
	private TextView mProjectNameTxt;
	private TextView mDurationTxt;
	private TextView mRateTxt;
	private TextView mRaisedTxt;
	private ProgressBar mProgressBar;
	private TextView mProgressTxt;
	private TextView mNewProjectNameTxt;
	private TextView mNewDurationTxt;
	private TextView mNewRateTxt;
	private TextView mNewRaisedTxt;
	private ProgressBar mNewProgressBar;
	private TextView mNewProgressTxt;
	private ImageView mNewIcon;
	private ImageView mSafeIcon;
	private TextView mSafeTxt;
	private TextView mSignTxt;
	private TextView mSignTxt1;
	private ImageView mSignIcon;
	private TextView mNewTxt;
	private TextView mNewTxt1;
	private LinearLayout mActiveLayout;
	private LinearLayout mBottomLayout;
	private LinearLayout mNewsLayout;
	private View mActiveLine;
	private RelativeLayout mSigninLayout;
	private RelativeLayout mNewLayout;
	private View mAboutLine;
	private TextView mJingxuanBlockTxt;

	private PullDownScrollView mPullDownScrollView;
	/**
	 * True once the carousel has been started. initBanner calls start only while this is false,
	 * and clears it when the number of images changes.
	 */
	private boolean mIsRuning = false;
	public ImageLoader imageLoader;

	/**
	 * Shared by both product-block countdowns. popularDebtData cancels and replaces it before
	 * refilling the blocks, and onDestroy cancels it for good.
	 */
	private Timer timer = new Timer();
	/**
	 * Holds whichever countdown task was scheduled last, since both blocks assign it. The
	 * countdowns are stopped by cancelling the timer, not this task.
	 */
	private TimerTask timerTask;
	/**
	 * Created on the main thread, so messages posted from the Timer thread are handled on the UI
	 * thread, where the buttons may be changed. arg1 1 refreshes mNewBuyBtn from the
	 * mNewBlockLayout tag; any other value refreshes mProjectBuyBtn from the mJingxuanBlockLayout
	 * tag.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				DebtInfo mDebtInfo = (DebtInfo) mNewBlockLayout.getTag();
				// Seconds left until the sale, cut toward zero. A sale time 90,500 ms ahead gives
				// 90; one 500 ms ahead gives 0, which already unlocks the button.
				long time = (mDebtInfo.getSaleTime() - System
						.currentTimeMillis()) / 1000;
				// Once the sale time is reached, the button switches to the active style and
				// buy-now label. The timer keeps firing, so this branch repeats every second until
				// the timer is cancelled.
				if (time <= 0) {
					mNewBuyBtn.setTextColor(getResources().getColor(
							R.color.white));
					mNewBuyBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_bg));
					mNewBuyBtn.setEnabled(true);
					mNewBuyBtn.setText("立即购买");
				} else {
					mNewBuyBtn.setText(MyUtils.getTimeFromInt(time));
					// The button is disabled only for a logged-in user. Without a token it stays
					// enabled, so a tap reaches jumpToBuy, which sends the user to LoginActivity.
					if (!TextUtils.isEmpty(getLoginToken())) {
						mNewBuyBtn.setEnabled(false);
					}

					mNewBuyBtn.setTextColor(getResources().getColor(
							R.color.coloree3c2a));
					mNewBuyBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_unenable_bg));
				}
			} else {
				// Same countdown as above, for the mJingxuanBlockLayout block and mProjectBuyBtn.
				DebtInfo mDebtInfo = (DebtInfo) mJingxuanBlockLayout.getTag();
				long time = (mDebtInfo.getSaleTime() - System
						.currentTimeMillis()) / 1000;
				if (time <= 0) {
					mProjectBuyBtn.setTextColor(getResources().getColor(
							R.color.white));
					mProjectBuyBtn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_bg));
					mProjectBuyBtn.setEnabled(true);
					mProjectBuyBtn.setText("立即购买");
				} else {
					mProjectBuyBtn.setText(MyUtils.getTimeFromInt(time));
					if (!TextUtils.isEmpty(getLoginToken())) {
						mProjectBuyBtn.setEnabled(false);
					}

					mProjectBuyBtn.setTextColor(getResources().getColor(
							R.color.coloree3c2a));
					mProjectBuyBtn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_unenable_bg));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.main_index);

	}

	@Override
	public void populateUI() {
		super.populateUI();
		// Every view is looked up once here. bindUI, bindListener and all later methods use these
		// fields without null checks, so the lookups must happen first.
		mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refresh_root);
		mBannerLayout = (Banner) findViewById(R.id.banner);

		mNoticeTxt = (TextView) findViewById(R.id.notice_txt);
		mNoticeMoreTxt = (TextView) findViewById(R.id.more_txt);
		mImgLayout = (LinearLayout) findViewById(R.id.img_layout);
		mNewBlockLayout = (LinearLayout) findViewById(R.id.xinshou_block_layout);
		mNewMoreTxt = (TextView) findViewById(R.id.xinshou_more_txt);
		mInvestMoneyTxt = (TextView) findViewById(R.id.money_txt);
		mEarnTxt = (TextView) findViewById(R.id.earn_txt);
		mNewBuyBtn = (Button) findViewById(R.id.xinshou_buy_btn);
		mProjectBuyBtn = (Button) findViewById(R.id.buy_btn);
		mJingxuanBlockLayout = (LinearLayout) findViewById(R.id.jingxuan_block_layout);
		mProjectNameTxt = (TextView) findViewById(R.id.project_name_txt);
		mDurationTxt = (TextView) findViewById(R.id.duration_txt1);
		mRateTxt = (TextView) findViewById(R.id.rate_txt1);
		mRaisedTxt = (TextView) findViewById(R.id.raised_txt1);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar1);
		mProgressTxt = (TextView) findViewById(R.id.project_progress_txt);
		mNewProjectNameTxt = (TextView) findViewById(R.id.xinshou_name_txt);
		mNewDurationTxt = (TextView) findViewById(R.id.duration_txt);
		mNewRateTxt = (TextView) findViewById(R.id.rate_txt);
		mNewRaisedTxt = (TextView) findViewById(R.id.raised_txt);
		mNewProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mNewProgressTxt = (TextView) findViewById(R.id.xinshou_progress_txt);
		mBottomLayout = (LinearLayout) findViewById(R.id.safe_layout);
		mSafeIcon = (ImageView) findViewById(R.id.safe_icon);
		mSafeTxt = (TextView) findViewById(R.id.safe_txt);
		mSignIcon = (ImageView) findViewById(R.id.ic1);
		mNewIcon = (ImageView) findViewById(R.id.ic2);
		mSignTxt = (TextView) findViewById(R.id.sign_txt);
		mSignTxt1 = (TextView) findViewById(R.id.sign_txt1);
		mNewTxt = (TextView) findViewById(R.id.new_txt);
		mNewTxt1 = (TextView) findViewById(R.id.new_txt1);
		mActiveLayout = (LinearLayout) findViewById(R.id.active_layout);
		mActiveLine = findViewById(R.id.line);
		mNewsLayout = (LinearLayout) findViewById(R.id.news_layout);
		mSigninLayout = (RelativeLayout) findViewById(R.id.signin_layout);
		mNewLayout = (RelativeLayout) findViewById(R.id.new_layout);
		mJingxuanBlockTxt = (TextView) findViewById(R.id.jingxuan_block_txt);
		mAboutLine = findViewById(R.id.about_line);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mPullDownScrollView.setRefreshListener(this);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));
		// imageLoader is the library singleton. initImageLoader configures it before
		// popularHomeBanner calls displayImage.
		imageLoader = ImageLoader.getInstance();
		initImageLoader();
		// Tile options: the placeholder drawable is shown while loading, for an empty URI and on
		// failure. RGB_565 stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.activity_zw)
				.showImageForEmptyUri(R.drawable.activity_zw)
				.showImageOnFail(R.drawable.activity_zw).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// Cached JSON from the previous run is rendered first, so the screen is filled before any
		// network reply. An empty string means nothing is cached yet, and that section is skipped.
		String jsonString = getSharedPreferences(getPackageName(),
				Activity.MODE_PRIVATE).getString("HomePage", "");
		String debtString = getSharedPreferences(getPackageName(),
				Activity.MODE_PRIVATE).getString("HomeDebt", "");
		String noticeString = getSharedPreferences(getPackageName(),
				Activity.MODE_PRIVATE).getString("HomeNotice", "");
		if (!TextUtils.isEmpty(jsonString)) {
			Gson gson = new Gson();
			BannerPage result = gson.fromJson(jsonString, BannerPage.class);
			if (result != null) {
				initBanner(result);
			}
		}

		if (!TextUtils.isEmpty(debtString)) {
			Gson gson = new Gson();
			DebtBlock result = gson.fromJson(debtString, DebtBlock.class);
			if (result != null) {
				popularDebtData(result);
			}
		}

		if (!TextUtils.isEmpty(noticeString)) {
			Gson gson = new Gson();
			News result = gson.fromJson(noticeString, News.class);
			if (result != null) {
				initNoticeData(result);
			}
		}

		// Each positioned block has its own cache key; these are the keys QueryActivityListTask
		// writes.
		String bannerPage = getSharedPreferences(getPackageName(),
				Activity.MODE_PRIVATE).getString("HomeBanner111", "");
		if (!TextUtils.isEmpty(bannerPage)) {
			Gson gson = new Gson();
			BannerPage result = gson.fromJson(bannerPage, BannerPage.class);
			if (result != null) {
				popularHomeBanner(result, "111");
			}
		}

		bannerPage = getSharedPreferences(getPackageName(),
				Activity.MODE_PRIVATE).getString("HomeBanner109", "");
		if (!TextUtils.isEmpty(bannerPage)) {
			Gson gson = new Gson();
			BannerPage result = gson.fromJson(bannerPage, BannerPage.class);
			if (result != null) {
				popularHomeBanner(result, "109");
			}
		}
		bannerPage = getSharedPreferences(getPackageName(),
				Activity.MODE_PRIVATE).getString("HomeBanner112", "");
		if (!TextUtils.isEmpty(bannerPage)) {
			Gson gson = new Gson();
			BannerPage result = gson.fromJson(bannerPage, BannerPage.class);
			if (result != null) {
				popularHomeBanner(result, "112");
			}
		}
		// enter is a one-shot flag. It is cleared before BarrageTask starts, so the popup check
		// runs once each time the flag is set to true.
		boolean enter = getSharedPreferences(getPackageName(),
				Activity.MODE_PRIVATE).getBoolean("enter", false);
		if (enter) {
			getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE)
					.edit().putBoolean("enter", false).commit();
			new BarrageTask().execute();
		}
		// The three position lists and the platform totals are fetched here and again in
		// onRefresh; the version check runs only here. onResume separately refetches the debt
		// blocks, the top carousel and the notice.
		new QueryActivityListTask().execute("109");
		new QueryActivityListTask().execute("111");
		new QueryActivityListTask().execute("112");
		new GetPlatformTask().execute();
		new GetNewVersion().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the activity resumes, including right after the first bindUI. The product
		// blocks, carousel and notice are therefore requested on every return to this screen.
		new QueryHomeDebtTask().execute();
		new GetHomePageTask().execute();
		new QueryNewsListTask().execute();
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mNoticeTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the notice as seen and opens MainTab on tab 2. Index 2 is also written to
				// preferences once the start call has been made.
				SharedPreferences.Editor editor = getSharedPreferences(
						getPackageName(), Activity.MODE_PRIVATE).edit();
				editor.putBoolean("discorverNotice", true).commit();
				Intent intent = new Intent(IndexActivity.this, MainTab.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 2);
				intent.putExtras(bundle);
				startActivity(intent);
				editor.putInt("index", 2).commit();
			}
		});

		mNoticeMoreTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("category", "ADVISE");
				startActivity(HelpActivity.class, bundle);
			}
		});

		mNewMoreTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the URL that popularDebtData sets only when an entry carries a
				// non-empty URL. Until then it is null and the tap does nothing.
				if (mNewMoreTxt.getTag() != null) {
					Bundle bundle = new Bundle();
					bundle.putString("title", "新人专享");
					bundle.putString("url", mNewMoreTxt.getTag().toString());
					startActivity(SubjectActivity.class, bundle);
				}
			}
		});
		mJingxuanBlockLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Details need a login. The tag is the DebtInfo set by popularJingxuanProject, or
				// the detail data GetDebtInfoTask put there later.
				if (!TextUtils.isEmpty(getLoginToken())) {
					if (mJingxuanBlockLayout.getTag() != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("debtInfo",
								(DebtInfo) mJingxuanBlockLayout.getTag());
						bundle.putBoolean("checkDetail", true);
						startActivity(ProjectDetailActivity.class, bundle);
					}
				} else {
					startActivity(LoginActivity.class);
				}
			}
		});
		// Both buy buttons pass the DebtInfo from their block's tag to jumpToBuy. A null tag,
		// meaning no data has arrived yet, ignores the tap.
		mProjectBuyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mJingxuanBlockLayout.getTag() != null) {
					final DebtInfo mDebtInfo = (DebtInfo) mJingxuanBlockLayout
							.getTag();
					jumpToBuy(mDebtInfo);
				}
			}
		});

		mNewBuyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mNewBlockLayout.getTag() != null) {
					final DebtInfo mDebtInfo = (DebtInfo) mNewBlockLayout
							.getTag();
					jumpToBuy(mDebtInfo);
				}
			}
		});
		mNewBlockLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getLoginToken())) {
					if (mNewBlockLayout.getTag() != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("debtInfo",
								(DebtInfo) mNewBlockLayout.getTag());
						bundle.putBoolean("checkDetail", true);
						startActivity(ProjectDetailActivity.class, bundle);
					}
				} else {
					startActivity(LoginActivity.class);
				}
			}
		});

		// The tag is the URL of the first 109 entry. A non-empty URL opens that page, titled with
		// the tile's text. An empty or missing URL falls back to a native sign-in, which needs a
		// token, and otherwise opens the login screen.
		mSigninLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSigninLayout.getTag() != null) {
					String url = mSigninLayout.getTag().toString();
					if (!TextUtils.isEmpty(url)) {
						Bundle bundle = new Bundle();
						bundle.putString("title", mSignTxt.getText().toString());
						bundle.putString("url", url);
						startActivity(SubjectActivity.class, bundle);
					} else {
						if (!TextUtils.isEmpty(getLoginToken())) {
							new SignInTask().execute();
						} else {
							startActivity(LoginActivity.class);
						}
					}
				} else {
					if (!TextUtils.isEmpty(getLoginToken())) {
						new SignInTask().execute();
					} else {
						startActivity(LoginActivity.class);
					}
				}
			}
		});

		// The tag is the URL of the second 109 entry. Until popularHomeBanner sets it, taps on
		// this tile do nothing.
		mNewLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mNewLayout.getTag() != null) {
					Bundle bundle = new Bundle();
					bundle.putString("title", mNewTxt.getText().toString());
					bundle.putString("url", mNewLayout.getTag().toString());
					startActivity(SubjectActivity.class, bundle);
				}
			}
		});
	}

	/**
	 * Shows only the first news item's title and keeps its id in the tag. A missing or empty list
	 * leaves the notice view as it was.
	 */
	private void initNoticeData(News result) {
		if (result.getData() != null && result.getData().getData() != null
				&& result.getData().getData().length > 0) {
			mNoticeTxt.setVisibility(View.VISIBLE);
			mNoticeTxt.setText(result.getData().getData()[0].getTitle());
			mNoticeTxt.setTag(result.getData().getData()[0].getId());
		}
	}

	/**
	 * Rebuilds the top carousel. Image URLs and BannerInfo entries are kept in parallel lists, so
	 * a click position maps to the same entry's name and URL.
	 */
	private void initBanner(BannerPage result) {
		if (result.getData() != null && result.getData().getData() != null
				&& result.getData().getData().length > 0) {
			final BannerInfo[] mBanner = result.getData().getData();
			List<String> adList = new ArrayList<>();
			final List<BannerInfo> infoList = new ArrayList<>();
			int count = result.getData().getData().length;
			for (int i = 0; i < count; i++) {
				adList.add(mBanner[i].getImg());
				infoList.add(mBanner[i]);
			}
			// The previous image list is kept in the tag. If its size differs from the new one,
			// for example 3 before and 4 now, mIsRuning is cleared so start runs again below. A
			// list of the same size updates the settings without calling start.
			if (mBannerLayout.getTag() != null) {
				List<String> list = (List<String>) mBannerLayout.getTag();
				if (list != null && list.size() > 0
						&& list.size() != adList.size()) {
					mIsRuning = false;
				}
			}
			// The carousel height is a quarter of the screen height plus 100 px. On a 1920 px tall
			// screen that is 480 + 100 = 580 px.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			mBannerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						dm.heightPixels/4+100));
			//	设置banner样式
			mBannerLayout.setBannerStyle(1);
			//设置图片加载器
			mBannerLayout.setImageLoader(new GlideImageLoader());
			//设置图片集合
			mBannerLayout.setImages(adList);
			//设置自动轮播
			mBannerLayout.isAutoPlay(true);
			//设置轮播时间
			mBannerLayout.setDelayTime(3000);
			//设置指示器位置
			mBannerLayout.setIndicatorGravity(6);
			mBannerLayout.setOnBannerListener(new OnBannerListener() {
				@Override
				public void OnBannerClick(int pos) {
					Bundle bundle = new Bundle();
					bundle.putString("title", infoList.get(pos).getName());
					bundle.putString("url", infoList.get(pos).getUrl());
					startActivity(SubjectActivity.class, bundle);
				}
			});
			// Stored after the size comparison, so the next call compares against this list.
			mBannerLayout.setTag(adList);
			if (!mIsRuning) {
				//banner设置方法全部调用完毕时最后调用
				mBannerLayout.start();
				mIsRuning = true;
			}

		}
	}

	/**
	 * Chooses where a buy tap goes from the bank-card status that getBankCardStatus returns. When
	 * none is stored, it fetches the status from the server, stores it and routes the same way. In
	 * every purchase branch, businessType 1 opens NewBindCardActivity and any other value opens
	 * BuyActivity. isIdentify is true only for status 1 once a trade password is confirmed.
	 */
	private void jumpToBuy(final DebtInfo mDebtInfo) {
		if (!TextUtils.isEmpty(getLoginToken())) {
			if (mDebtInfo != null) {
				String status = getBankCardStatus();
				final Bundle bundle = new Bundle();
				if (!TextUtils.isEmpty(status)) {
					// Status "0" opens FocusActivity with dialogType 6 and starts no purchase.
					if (status.equals("0")) {
						bundle.putInt("dialogType", 6);
						startActivity(FocusActivity.class, bundle);
					} else if (status.equals("1")) {
						// Status "1" also checks the stored trade-password flag. 1 goes to the
						// purchase page, 2 opens FocusActivity with dialogType 4, and any other
						// value asks the server.
						int pwdStatus = TradePwdExists();
						if (pwdStatus == 1) {
							bundle.putSerializable("debtInfo", mDebtInfo);
							bundle.putBoolean("isIdentify", true);
							if(mDebtInfo.getBusinessType() == 1){
								startActivity(NewBindCardActivity.class, bundle);
							}else {
								startActivity(BuyActivity.class, bundle);
							}
						} else if (pwdStatus == 2) {
							bundle.putInt("dialogType", 4);
							startActivity(FocusActivity.class, bundle);
						} else {
							new AsyncTask<Object, Void, Response>() {

								@Override
								protected Response doInBackground(Object... params) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									return HttpHelper
											.getInstance()
											.doHttpsPost(
													IndexActivity.this,
													"https://www.lender-app.example/api/user/safety/tradePasswordExists.do",
													map, Response.class);
								}

								@Override
								protected void onPostExecute(Response result) {
									super.onPostExecute(result);
									// The flag is set to 3 before the reply is read, so a null
									// reply leaves it at 3 and the next tap asks the server again.
									// A status of "0" then stores 1; anything else stores 2.
									TradePwdExists(3);
									if (result != null) {
										if (result.getStatus().equals("0")) {
											TradePwdExists(1);
											bundle.putSerializable("debtInfo",
													mDebtInfo);
											bundle.putBoolean("isIdentify", true);
											if(mDebtInfo.getBusinessType() == 1){
												startActivity(NewBindCardActivity.class, bundle);
											}else {
												startActivity(BuyActivity.class, bundle);
											}
										} else {
											TradePwdExists(2);
											bundle.putInt("dialogType", 4);
											startActivity(FocusActivity.class,
													bundle);
										}
									}
								}
							}.execute();
						}

					} else if (status.equals("2")) {
						// Status "2", and any other stored value such as the "3" written when no
						// card exists, goes straight to the purchase page with isIdentify false.
						bundle.putSerializable("debtInfo", mDebtInfo);
						bundle.putBoolean("isIdentify", false);
						if(mDebtInfo.getBusinessType() == 1){
							startActivity(NewBindCardActivity.class, bundle);
						}else {
							startActivity(BuyActivity.class, bundle);
						}
					} else {
						bundle.putSerializable("debtInfo", mDebtInfo);
						bundle.putBoolean("isIdentify", false);

						if(mDebtInfo.getBusinessType() == 1){
							startActivity(NewBindCardActivity.class, bundle);
						}else {
							startActivity(BuyActivity.class, bundle);
						}
					}
				} else {
					// Nothing stored: a loading dialog covers the bank-card request and is removed
					// in onPostExecute before any branch runs.
					showDialog(LOADING_DEFAULT);
					new AsyncTask<String, Void, BankCard>() {

						@Override
						protected BankCard doInBackground(String... params) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							return HttpHelper
									.getInstance()
									.doHttpsPost(
											IndexActivity.this,
											"https://www.lender-app.example/api/member/bankCard.do",
											map, BankCard.class);
						}

						@Override
						protected void onPostExecute(BankCard result) {
							super.onPostExecute(result);
							removeDialog(LOADING_DEFAULT);
							// The stored card is cleared first. A null reply or a non-zero status
							// leaves the status empty, so the next tap fetches it again.
							setBankCard("", "");
							if (result != null) {
								if (result.getStatus() == 0) {
									if (result.getData() != null
											&& result.getData().length > 0) {
										// Only the first card is used. Its number and status are
										// stored, and the status is routed exactly like the
										// stored-status branches above.
										BankCard.Data info = result.getData()[0];
										setBankCard(
												info.getCardNo(),
												info.getStatus() + "");
										final Bundle bundle = new Bundle();
										switch (info.getStatus()) {
										case 0:
											bundle.putInt("dialogType", 6);
											startActivity(FocusActivity.class,
													bundle);
											break;
										case 1:
											int pwdStatus = TradePwdExists();
											if (pwdStatus == 1) {
												bundle.putSerializable(
														"debtInfo", mDebtInfo);
												bundle.putBoolean("isIdentify",
														true);
												if(mDebtInfo.getBusinessType() == 1){
													startActivity(NewBindCardActivity.class, bundle);
												}else {
													startActivity(BuyActivity.class, bundle);
												}
											} else if (pwdStatus == 2) {
												bundle.putInt("dialogType", 4);
												startActivity(FocusActivity.class,
														bundle);
											} else {
												new AsyncTask<Object, Void, Response>() {

													@Override
													protected Response doInBackground(
															Object... params) {
														HashMap<String, Object> map = new HashMap<String, Object>();
														return HttpHelper
																.getInstance()
																.doHttpsPost(
																		IndexActivity.this,
																		"https://www.lender-app.example/api/user/safety/tradePasswordExists.do",
																		map,
																		Response.class);
													}

													@Override
													protected void onPostExecute(
															Response result) {
														super.onPostExecute(result);
														TradePwdExists(3);
														if (result != null) {
															if (result
																	.getStatus()
																	.equals("0")) {
																TradePwdExists(1);
																bundle.putSerializable(
																		"debtInfo",
																		mDebtInfo);
																bundle.putBoolean(
																		"isIdentify",
																		true);
																if(mDebtInfo.getBusinessType() == 1){
																	startActivity(NewBindCardActivity.class, bundle);
																}else {
																	startActivity(BuyActivity.class, bundle);
																}
															} else {
																TradePwdExists(2);
																bundle.putInt(
																		"dialogType",
																		4);
																startActivity(
																		FocusActivity.class,
																		bundle);
															}
														}
													}
												}.execute();
											}
											break;
										case 2:
											bundle.putSerializable("debtInfo",
													mDebtInfo);
											bundle.putBoolean("isIdentify",
													false);
											if(mDebtInfo.getBusinessType() == 1){
												startActivity(NewBindCardActivity.class, bundle);
											}else {
												startActivity(BuyActivity.class, bundle);
											}
											break;
										}
									} else {
										// An empty card list stores status "3" and opens the
										// purchase page with dialogType 3 and isIdentify false.
										// Later taps take the last else branch of the stored path,
										// which opens the same page without dialogType.
										setBankCard("", "3");
										final Bundle bundle = new Bundle();
										bundle.putInt("dialogType", 3);
										bundle.putSerializable("debtInfo",
												mDebtInfo);
										bundle.putBoolean("isIdentify", false);
										if(mDebtInfo.getBusinessType() == 1){
											startActivity(NewBindCardActivity.class, bundle);
										}else {
											startActivity(BuyActivity.class, bundle);
										}
									}
								} else {
									// When the server reports the user as logged out, a saved user
									// name and password are used to log in again, and the new
									// token is stored before the retry. Without saved credentials
									// nothing is shown.
									if (result.getMessage().equals(
											getString(R.string.user_unlogin))) {
										// 使用已保存的账号密码重新登录
										if (!TextUtils.isEmpty(getUserName())
												&& !TextUtils.isEmpty(getPwd())) {
											new LoginAsyncTask(IndexActivity.this) {

												@Override
												public void doPost(
														Response result) {
													if (result != null) {
														if (result.getStatus()
																.equals("0")) {
															setLoginToken(getToken());
															// The retry re-enters jumpToBuy with the same
															// DebtInfo that started the flow.
															jumpToBuy(mDebtInfo);
														} else {
															showMessage(result
																	.getMessage());
														}
													}
												}
											}.execute(getUserName(), getPwd());
										}
									} else {
										showMessage(result.getMessage());
									}
								}
							}
						}
					}.execute();
				}
			}
		} else {
			// Without a login token, every buy tap goes to the login screen.
			startActivity(LoginActivity.class);
		}
	}

	/**
	 * Fills the two product blocks from the home debt list. With one entry, id "1" shows only the
	 * mNewBlockLayout block; any other id hides it and fills mJingxuanBlockLayout. With two or
	 * more, entry 0 fills mNewBlockLayout only when its id is "1", entry 1 always fills
	 * mJingxuanBlockLayout, and later entries are ignored.
	 */
	private void popularDebtData(DebtBlock result) {
		if (result.getData() != null && result.getData().length > 0) {
			// Stops every running countdown before the blocks are refilled. A new Timer is needed
			// because a cancelled java.util.Timer throws when asked to schedule another task.
			timer.cancel();
			timer = new Timer();
			// Hidden by default; it is shown again only when the entry carries a non-empty URL.
			mNewMoreTxt.setVisibility(View.GONE);
			if (result.getData().length == 1) {
				DebtBlock.Data data = result.getData()[0];
				if (data != null) {
					if (data.getId().equals("1")) {
						// 新人专享
						mNewBlockLayout.setVisibility(View.VISIBLE);
						mJingxuanBlockLayout.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(data.getUrl())) {
							mNewMoreTxt.setVisibility(View.VISIBLE);
							mNewMoreTxt.setTag(data.getUrl());
						}
						popularNewProject(data);
					} else {
						mNewBlockLayout.setVisibility(View.GONE);
						popularJingxuanProject(data);
					}
				}
			} else {
				DebtBlock.Data data = result.getData()[0];
				if (data != null) {
					if (data.getId().equals("1")) {
						// 新人专享
						mNewBlockLayout.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(data.getUrl())) {
							mNewMoreTxt.setVisibility(View.VISIBLE);
							mNewMoreTxt.setTag(data.getUrl());
						}
						popularNewProject(data);
					}
				}

				// When entry 0 is not id "1", the visibility of mNewBlockLayout is not changed on
				// this path.
				data = result.getData()[1];
				if (data != null) {
					popularJingxuanProject(data);
				}
			}

		}
	}

	/**
	 * Fills the mNewBlockLayout block from the entry's first DebtInfo. It starts
	 * GetDebtInfoTask(1) to replace the tag with the full detail, then either enables the buy
	 * button or schedules a countdown.
	 */
	private void popularNewProject(DebtBlock.Data data) {
		if (data.getDebtList() != null && data.getDebtList().length > 0) {
			DebtInfo mDebtInfo = data.getDebtList()[0];
			if (mDebtInfo != null) {
				mNewBlockLayout.setTag(mDebtInfo);
				new GetDebtInfoTask(1).execute(String.valueOf(mDebtInfo.getId()));
				// Rate text ending in .0 gets a second zero, so 8.0 is shown as 8.00, while 8.5
				// stays 8.5.
				String rate = String.valueOf(mDebtInfo.getTransferRate());
				if (rate.endsWith(".0")) {
					rate += "0";
				}
				// businessType 1 shows the single transfer rate at 36 sp. Other types show the
				// first and last ladder rates as a range, for example 6.00-9.5, at 24 sp. With a
				// null ladder the rate view keeps its old text.
				if(mDebtInfo.getBusinessType() == 1){
					mNewRateTxt.setText(rate + "");
					mNewRateTxt.setTextSize(36);
				}else {
					RateLadderList[] rates = mDebtInfo.getRateLadderList();
					if(rates != null){
						String rate1 = rates[0].getRate()+"";
						if(rate1.endsWith(".0")){
							rate1 += "0";
						}

						String rate2 = rates[rates.length-1].getRate()+"";
						if(rate2.endsWith(".0")){
							rate2 += "0";
						}
						mNewRateTxt.setText(rate1+"-"+rate2);
						mNewRateTxt.setTextSize(24);
					}
				}
				mNewProjectNameTxt.setText(mDebtInfo.getTitle());
				mNewDurationTxt.setText(mDebtInfo.getDaysLeft() + "");
				// Amounts of 10,000 or more are shown in units of 万 through MyUtils.getNumber; for
				// example, 50000 becomes 5.0 before formatting. An amount of 8000 gives 0.8, so
				// the raw 8000 is shown instead.
				float money = (float) (mDebtInfo.getUnitAmount() / 10000.0);
				if (money >= 1) {
					mNewRaisedTxt.setText(MyUtils
							.getNumber(money + "") + "万");
				} else {
					mNewRaisedTxt.setText(mDebtInfo.getUnitAmount() + "");
				}
				// The same getPercent value drives both the bar and the sold-percentage text.
				mNewProgressBar.setProgress(mDebtInfo.getPercent());
				mNewProgressTxt.setText("已售" + mDebtInfo.getPercent() + "%");
				//判断是否到购买时间
				Calendar curCal = Calendar.getInstance();
				Calendar calSt = Calendar.getInstance();
				curCal.setTime(new Date());
				calSt.setTime(new Date(mDebtInfo.getSaleTime()));
				SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Sale time reached or passed: the button is active at once and no countdown is
				// scheduled.
				if (curCal.compareTo(calSt) >= 0) {
					//时间一样或者晚
					mNewBuyBtn.setTextColor(getResources().getColor(
							R.color.white));
					mNewBuyBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_bg));
					mNewBuyBtn.setEnabled(true);
					mNewBuyBtn.setText("立即购买");
				} else {
					//未到购买时间
					if (!TextUtils.isEmpty(getLoginToken())) {
						mNewBuyBtn.setEnabled(false);
					}
					mNewBuyBtn.setTextColor(getResources().getColor(
							R.color.coloree3c2a));
					mNewBuyBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_unenable_bg));
					// Each tick posts arg1 1, so mHandler recomputes the remaining seconds for
					// this block only.
					timerTask = new TimerTask() {

						@Override
						public void run() {
							Message msg = new Message();
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						}
					};
					// Ticks start at once and repeat every second on the shared timer. Earlier
					// scheduled tasks are cancelled when popularDebtData replaces the timer.
					timer.schedule(timerTask, 0, 1000);
				}
			}

		}
	}

	/**
	 * Fills mJingxuanBlockLayout the same way popularNewProject fills the other block, using
	 * GetDebtInfoTask(2) and arg1 2. The heading text depends on whether the entry id is "2". The
	 * block is made visible even when the entry has no debts, and then its views keep their
	 * previous values.
	 */
	private void popularJingxuanProject(DebtBlock.Data data) {
		if (data.getId().equals("2")) {
			mJingxuanBlockTxt.setText("精选推荐");
		} else {
			mJingxuanBlockTxt.setText("福利推荐");
		}
		mJingxuanBlockLayout.setVisibility(View.VISIBLE);
		if (data.getDebtList() != null && data.getDebtList().length > 0) {
			DebtInfo mDebtInfo = data.getDebtList()[0];
			if (mDebtInfo != null) {
				mJingxuanBlockLayout.setTag(mDebtInfo);
				new GetDebtInfoTask(2).execute(String.valueOf(mDebtInfo.getId()));
				String rate = String.valueOf(mDebtInfo.getTransferRate());
				if (rate.endsWith(".0")) {
					rate += "0";
				}
				if(mDebtInfo.getBusinessType() == 1){
					mRateTxt.setText(rate + "");
					mRateTxt.setTextSize(36);
				}else {
					RateLadderList[] rates = mDebtInfo.getRateLadderList();
					if(rates != null){
						String rate1 = rates[0].getRate()+"";
						if(rate1.endsWith(".0")){
							rate1 += "0";
						}

						String rate2 = rates[rates.length-1].getRate()+"";
						if(rate2.endsWith(".0")){
							rate2 += "0";
						}
						mRateTxt.setText(rate1+"-"+rate2);
						mRateTxt.setTextSize(24);
					}
				}
				mProjectNameTxt.setText(mDebtInfo.getTitle());
				mDurationTxt.setText(mDebtInfo.getDaysLeft() + "");
				float money = (float) (mDebtInfo.getUnitAmount() / 10000.0);
				if (money >= 1) {
					mRaisedTxt.setText(MyUtils
							.getNumber(money + "") + "万");
				} else {
					mRaisedTxt.setText(mDebtInfo.getUnitAmount() + "");
				}
				mProgressBar.setProgress(mDebtInfo.getPercent());
				mProgressTxt.setText("已售" + mDebtInfo.getPercent() + "%");

				//判断是否到购买时间
				Calendar curCal = Calendar.getInstance();
				Calendar calSt = Calendar.getInstance();
				curCal.setTime(new Date());
				calSt.setTime(new Date(mDebtInfo.getSaleTime()));
				SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (curCal.compareTo(calSt) >= 0) {
					//时间一样或者晚
					mProjectBuyBtn.setTextColor(getResources().getColor(
							R.color.white));
					mProjectBuyBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_bg));
					mProjectBuyBtn.setEnabled(true);
					mProjectBuyBtn.setText("立即购买");
				} else {
					//未到购买时间
					if (!TextUtils.isEmpty(getLoginToken())) {
						mProjectBuyBtn.setEnabled(false);
					}
					mProjectBuyBtn.setTextColor(getResources().getColor(
							R.color.coloree3c2a));
					mProjectBuyBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_unenable_bg));
					timerTask = new TimerTask() {

						@Override
						public void run() {
							Message msg = new Message();
							msg.arg1 = 2;
							mHandler.sendMessage(msg);
						}
					};
					// Shares the timer with the other block, so both countdowns can tick at the
					// same time; each message updates only its own button.
					timer.schedule(timerTask, 0, 1000);
				}
			}

		}
	}

	/**
	 * Renders one positioned block chosen by positionType. A non-zero status changes nothing, and
	 * status 0 with an empty list hides that block's views. Otherwise, 111 rebuilds the image
	 * strip, 109 fills the two tiles from the first two entries, and 112 fills the bottom block
	 * from the first entry.
	 */
	private void popularHomeBanner(BannerPage result, String positionType) {
		if (result.getStatus() == 0) {
			if (result.getData() != null
					&& result.getData().getData() != null
					&& result.getData().getData().length > 0) {
				if (positionType.equals("111")) {
					mNewsLayout.setVisibility(View.VISIBLE);
					mAboutLine.setVisibility(View.VISIBLE);
					// The strip is cleared first, so rendering the cached list and then the fresh
					// reply does not duplicate tiles.
					mImgLayout.removeAllViews();
					for (int i = 0; i < result.getData().getData().length; i++) {
						final View view = LayoutInflater.from(this).inflate(
								R.layout.grid_item, null);
						ImageView imageView = (ImageView) view
								.findViewById(R.id.ItemImage);
						// Tile size depends on screenWidth and screenHeight from the base class.
						// Width under 1300 and height under 1500 gives 300x190 px; anything else
						// gives 450x250. A 1080x1920 screen fails the height test and gets
						// 450x250.
						if(screenWidth < 1300 && screenHeight < 1500){
							imageView.setLayoutParams(new LinearLayout.LayoutParams(300,190));
						}else {
							imageView.setLayoutParams(new LinearLayout.LayoutParams(450,250));
						}
						if (result.getData().getData()[i].getImg() != null
								&& !TextUtils.isEmpty(result.getData()
										.getData()[i].getImg())) {
							imageLoader.displayImage(result.getData()
									.getData()[i].getImg(), imageView, options);
						}
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						// The BannerInfo is kept on the tile, so the click listener reads the
						// entry of the tile that was tapped.
						view.setTag(result.getData().getData()[i]);
						mImgLayout.addView(view);
						view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								BannerInfo info = (BannerInfo) v.getTag();
								if (info != null) {
									Bundle bundle = new Bundle();
									bundle.putString("title", info.getName());
									bundle.putString("url", info.getUrl());
									startActivity(SubjectActivity.class, bundle);
								}
							}
						});
					}
				} else if (positionType.equals("109")) {
					// Fewer than two entries hides the whole two-tile row, since both tiles are
					// always filled together.
					if (result.getData().getData().length < 2) {
						mActiveLayout.setVisibility(View.GONE);
						mActiveLine.setVisibility(View.GONE);
					} else {
						mActiveLayout.setVisibility(View.VISIBLE);
						mActiveLine.setVisibility(View.VISIBLE);
						BannerInfo info = result.getData().getData()[0];
						if (info.getImg() != null
								&& !TextUtils.isEmpty(info.getImg())) {
							imageLoader.displayImage(info.getImg(), mSignIcon,
									options);
						}
						mSignIcon.setScaleType(ImageView.ScaleType.FIT_XY);
						mSignTxt.setText(info.getName());
						mSignTxt1.setText(info.getDescription());
						// An empty URL here makes the left tile start a native sign-in instead of
						// opening a page.
						mSigninLayout.setTag(info.getUrl());

						info = result.getData().getData()[1];
						if (info.getImg() != null
								&& !TextUtils.isEmpty(info.getImg())) {
							imageLoader.displayImage(info.getImg(), mNewIcon,
									options);
						}
						mNewIcon.setScaleType(ImageView.ScaleType.FIT_XY);
						mNewTxt.setText(info.getName());
						mNewTxt1.setText(info.getDescription());
						mNewLayout.setTag(info.getUrl());
					}
				} else if (positionType.equals("112")) {
					mBottomLayout.setVisibility(View.VISIBLE);
					BannerInfo info = result.getData().getData()[0];
					if (info.getImg() != null
							&& !TextUtils.isEmpty(info.getImg())) {
						imageLoader.displayImage(info.getImg(), mSafeIcon,
								options);
					}
					mSafeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
					mSafeTxt.setText(info.getName());
				}
			} else {
				if (positionType.equals("109")) {
					mActiveLayout.setVisibility(View.GONE);
					mActiveLine.setVisibility(View.GONE);
				} else if (positionType.equals("112")) {
					mBottomLayout.setVisibility(View.GONE);
				} else if (positionType.equals("111")) {
					mNewsLayout.setVisibility(View.GONE);
					mAboutLine.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Carousel autoplay follows the activity's visibility: it starts in onStart and stops in
		// onStop.
		mBannerLayout.startAutoPlay();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mBannerLayout.stopAutoPlay();
	}

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy, so no further ticks post messages for the views of a
		// destroyed activity.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Configures the image-loader singleton with a 12 MB LRU memory cache and an unbounded disk
	 * cache under IMAGE_CACHE_PATH. Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2),
	 * and LIFO order loads the most recently requested images first.
	 */
	private void initImageLoader() {
		// 创建默认的ImageLoader配置参数
		File cacheDir = StorageUtils
				.getOwnCacheDirectory(getApplicationContext(), IMAGE_CACHE_PATH);

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		// Refetches every home section, including the floating icon, which is loaded only here.
		// The version check is not repeated.
		new GetHomePageTask().execute();
		new QueryNewsListTask().execute();
		new QueryHomeDebtTask().execute();
		new QueryActivityListTask().execute("109");
		new QueryActivityListTask().execute("111");
		new GetPlatformTask().execute();
		new QueryActivityListTask().execute("112");
		new GetFloatIconTask().execute();
		// The refresh indicator closes after a fixed 500 ms, whether or not the tasks above have
		// finished.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullDownScrollView.finishRefresh("");
			}
		}, 500);
	}

	/**
	 * Requests page 1 of the ADVISE category with a page size of 1, so at most one notice is
	 * returned. A reply with a non-zero status leaves the notice unchanged.
	 */
	class QueryNewsListTask extends AsyncTask<Integer, Void, News> {
		@Override
		protected News doInBackground(Integer... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pageNumber", "1");
			map.put("category", "ADVISE");
			map.put("pageSize", "1");
			return HttpHelper
					.getInstance()
					.doHttpsPost(
							IndexActivity.this,
							"https://www.lender-app.example/api/common/queryNewsPage.do",
							map, News.class);
		}

		@Override
		protected void onPostExecute(News result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getStatus() == 0) {
					initNoticeData(result);
				}
			}
		}
	}

	class GetHomePageTask extends AsyncTask<Object, Void, BannerPage> {
		@Override
		protected BannerPage doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// HttpHelper receives the query string under the params key; positionType 101 with
			// businessType 1 selects the list used for the top carousel.
			map.put("params", "?deviceType=1&status=0&businessType=1&positionType=101");
			return HttpHelper
					.getInstance()
					.doHttpsGet(
							IndexActivity.this,
							"https://www.lender-app.example/api/common/queryBannerPage",
							map, BannerPage.class);
		}

		@Override
		protected void onPostExecute(BannerPage result) {
			super.onPostExecute(result);
			if (result != null) {
				SharedPreferences settings = getSharedPreferences(
						getPackageName(), Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The reply is cached as HomePage whatever its status, but it is rendered only
				// when the status is 0.
				editor.putString("HomePage",
						new Gson().toJson(result).toString());
				editor.commit();
				if (result.getStatus() == 0) {
					if (result.getData() != null) {
						initBanner(result);
					}
				}
			}
		}
	}

	/**
	 * positionType is set in doInBackground and read in onPostExecute, which AsyncTask always runs
	 * afterwards, so the value is present. Each known type has its own cache key. An unknown type
	 * still reaches popularHomeBanner but is not cached.
	 */
	class QueryActivityListTask extends AsyncTask<String, Void, BannerPage> {
		String positionType;

		@Override
		protected BannerPage doInBackground(String... params) {
			positionType = params[0];
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params",
					"?deviceType=1&status=0&businessType=1&positionType="
							+ params[0]);
			return HttpHelper
					.getInstance()
					.doHttpsGet(
							IndexActivity.this,
							"https://www.lender-app.example/api/common/queryBannerPage",
							map, BannerPage.class);
		}

		@Override
		protected void onPostExecute(BannerPage result) {
			super.onPostExecute(result);
			if (result != null) {
				SharedPreferences settings = getSharedPreferences(
						getPackageName(), Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				Gson gson = new Gson();
				if (positionType.equals("111")) {
					editor.putString("HomeBanner111", gson.toJson(result)
							.toString());
				} else if (positionType.equals("109")) {
					editor.putString("HomeBanner109", gson.toJson(result)
							.toString());
				} else if (positionType.equals("112")) {
					editor.putString("HomeBanner112", gson.toJson(result)
							.toString());
				}
				editor.commit();
				popularHomeBanner(result, positionType);
			} else {
				// If the request fails and nothing is cached for 111, two empty placeholder tiles
				// are shown, sized by the same screen rule as popularHomeBanner.
				if (positionType.equals("111")) {
					String bannerPage = getSharedPreferences(getPackageName(),
							Activity.MODE_PRIVATE).getString("HomeBanner111",
							"");
					if (TextUtils.isEmpty(bannerPage)) {
						mNewsLayout.setVisibility(View.VISIBLE);
						mAboutLine.setVisibility(View.VISIBLE);
						mImgLayout.removeAllViews();
						for (int i = 0; i < 2; i++) {
							final View view = LayoutInflater.from(
									IndexActivity.this).inflate(
									R.layout.grid_item, null);
							ImageView imageView = (ImageView) view
									.findViewById(R.id.ItemImage);
							if(screenWidth < 1300 && screenHeight < 1500){
								imageView.setLayoutParams(new LinearLayout.LayoutParams(300,190));
							}else {
								imageView.setLayoutParams(new LinearLayout.LayoutParams(450,250));
							}
							mImgLayout.addView(view);
						}
					}
				}
			}
		}
	}

	/**
	 * Fetches the home debt list. The reply is cached as HomeDebt whatever its status. A null
	 * reply calls msgPromit from the base class instead of changing the blocks.
	 */
	class QueryHomeDebtTask extends AsyncTask<Object, Void, DebtBlock> {
		@Override
		protected DebtBlock doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "");
			return HttpHelper
					.getInstance()
					.doHttpsGet(
							IndexActivity.this,
							"https://www.lender-app.example/api/debt/queryHomeDebtList",
							map, DebtBlock.class);
		}

		@Override
		protected void onPostExecute(DebtBlock result) {
			super.onPostExecute(result);

			if (result != null) {
				SharedPreferences settings = getSharedPreferences(
						getPackageName(), Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("HomeDebt",
						new Gson().toJson(result).toString());
				editor.commit();
				if (result.getStatus() == 0) {
					popularDebtData(result);
				}
			} else {
				msgPromit();
			}
		}
	}

	/**
	 * Shows the platform totals. A successful reply is cached as PlatformData; when the reply is
	 * null, the cached copy is shown instead.
	 */
	class GetPlatformTask extends AsyncTask<Object, Void, PlatformData> {
		@Override
		protected PlatformData doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "");
			return HttpHelper
					.getInstance()
					.doHttpsGet(
							IndexActivity.this,
							"https://www.lender-app.example/api/common/platform_data",
							map, PlatformData.class);
		}

		@Override
		protected void onPostExecute(PlatformData result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getStatus() == 0) {
					SharedPreferences settings = getSharedPreferences(
							getPackageName(), Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("PlatformData", new Gson().toJson(result)
							.toString());
					editor.commit();

					// The ###,### pattern groups thousands and drops decimals with half-even
					// rounding, so 1234567.89 is shown as 1,234,568.
					DecimalFormat format = new DecimalFormat("###,###");
					if (result.getData().getTotalIncome() != null) {
						mEarnTxt.setText(format.format(Double.parseDouble(result.getData().getTotalIncome())));
					}
					if (result.getData().getTotalInvestAmount() != null) {
						mInvestMoneyTxt.setText(format.format(Double.parseDouble(result.getData().getTotalInvestAmount())));
					}
				}
			} else {
				String platformJson = getSharedPreferences(getPackageName(),
						Activity.MODE_PRIVATE).getString("PlatformData", "");
				if (!TextUtils.isEmpty(platformJson)) {
					Gson gson = new Gson();
					PlatformData result1 = gson.fromJson(platformJson,
							PlatformData.class);
					if (result1 != null) {
						DecimalFormat format = new DecimalFormat("###,###");
						if (result1.getData().getTotalIncome() != null) {
							mEarnTxt.setText(format.format(Double.parseDouble(result1.getData().getTotalIncome())));
						}
						if (result1.getData().getTotalInvestAmount() != null) {
							mInvestMoneyTxt.setText(format.format(Double
									.parseDouble(result1.getData()
											.getTotalInvestAmount())));
						}
					}
				}
			}
		}
	}

	/**
	 * Fetches the first popup entry (businessType 2) and opens BarrageActivity according to
	 * ruleType. "1" opens it at most once per calendar day, "2" every time, and any other value
	 * once per user name.
	 */
	class BarrageTask extends AsyncTask<Object, Void, BannerPage> {
		@Override
		protected BannerPage doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params",
					"?deviceType=1&status=0&businessType=2&positionType=101");
			return HttpHelper
					.getInstance()
					.doHttpsGet(
							IndexActivity.this,
							"https://www.lender-app.example/api/common/queryBannerPage",
							map, BannerPage.class);
		}

		@Override
		protected void onPostExecute(BannerPage result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getData() != null
						&& result.getData().getData() != null
						&& result.getData().getData().length > 0) {
					BannerInfo info = result.getData().getData()[0];
					if (info != null) {
						Bundle bundle = new Bundle();
						bundle.putString("title", info.getName());
						bundle.putString("url", info.getUrl());
						bundle.putString("img", info.getImg());
						if (info.getRuleType().equals("1")) {
							// The key joins today's date, formatted yyyy-MM-dd, with _dayOnlyOne.
							// A new day gives a new key, which starts out false.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							SharedPreferences settings = getSharedPreferences(
									getPackageName(), Activity.MODE_PRIVATE);
							boolean dayOnlyOne = settings
									.getBoolean(sdf.format(new Date())
											+ "_dayOnlyOne", false);
							if (!dayOnlyOne) {
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putBoolean(sdf.format(new Date())
										+ "_dayOnlyOne", true);
								editor.commit();
								startActivity(BarrageActivity.class, bundle);
							}
						} else if (info.getRuleType().equals("2")) {
							startActivity(BarrageActivity.class, bundle);
						} else {
							SharedPreferences settings = getSharedPreferences(
									getPackageName(), Activity.MODE_PRIVATE);
							// Keyed by user name, so each account sees this popup once per app
							// data store.
							boolean ruleOnlyOne = settings.getBoolean(
									getUserName() + "ruleOnlyOne", false);
							if (!ruleOnlyOne) {
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putBoolean(getUserName() + "ruleOnlyOne",
										true);
								editor.commit();
								startActivity(BarrageActivity.class, bundle);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * On status "0", copies the user's weekly and monthly investment flags into
	 * mIsInvestedNewsWeek and mIsInvestedNewsMonth. Other replies change nothing.
	 */
	class GetUserInfoTask extends AsyncTask<Void, Void, User> {
		@Override
		protected User doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper
					.getInstance()
					.doHttpsPost(
							IndexActivity.this,
							"https://www.lender-app.example/api/user/queryUserInfo.do",
							map, User.class);
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					User.Data user = result.getData();
					mIsInvestedNewsWeek = user.getIsInvestedNewsWeek();
					mIsInvestedNewsMonth = user.getIsInvestedNewsMonth();
				}
			}
		}
	}

	/**
	 * Signs in with a PUT request and opens SignInActivity. When the award list is not empty it
	 * passes the reward info; otherwise it passes the continuous sign-in count.
	 */
	class SignInTask extends AsyncTask<Object, Void, SignIn> {
		@Override
		protected SignIn doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "");
			return HttpHelper
					.getInstance()
					.doHttpsPut(
							IndexActivity.this,
							"https://www.lender-app.example/api/activity/sign_in",
							map, SignIn.class);
		}

		@Override
		protected void onPostExecute(SignIn result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				if (result.getStatus() == 0) {
					if (result.getData() != null) {
						SignInInfo sign = result.getData();
						if (sign.getAwardContainerList() != null
								&& sign.getAwardContainerList().length > 0) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("reward", sign);
							bundle.putBoolean("isReward", true);
							bundle.putBoolean("isSignin", true);
							startActivity(SignInActivity.class, bundle);
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("count", result.getData()
									.getContinuousTimes());
							bundle.putBoolean("isSignin", true);
							startActivity(SignInActivity.class, bundle);
						}
					}
				} else {
					// A reply saying the user has already signed in today opens SignInActivity
					// without extras.
					if (result.getMessage().equals("今天已经签到")) {
						startActivity(SignInActivity.class);
					}
					// A logged-out reply triggers a new login with the saved credentials and, on
					// success, repeats the sign-in. A failed login is dropped without a message.
					if (result.getMessage().equals(
							getString(R.string.user_unlogin))) {
						// 使用已保存的账号密码重新登录
						if (!TextUtils.isEmpty(getUserName())
								&& !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(IndexActivity.this) {

								@Override
								public void doPost(Response result) {
									if (result != null) {
										if (result.getStatus().equals("0")) {
											setLoginToken(getToken());
											new SignInTask().execute();
										}
									}
								}
							}.execute(getUserName(), getPwd());
						}
					}
				}
			}
		}
	}

	/**
	 * Refreshes the floating icon settings kept in preferences. The three float keys are blanked
	 * and committed first, so a null or empty reply leaves them empty and asks MainTab to remove
	 * the icon. A first entry stores its URL, image and title and asks MainTab to show the icon.
	 * The casts require the parent activity to be MainTab.
	 */
	class GetFloatIconTask extends AsyncTask<Object, Void, BannerPage> {
		@Override
		protected BannerPage doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params",
					"?deviceType=1&status=0&businessType=4&positionType=101");
			return HttpHelper
					.getInstance()
					.doHttpsGet(
							IndexActivity.this,
							"https://www.lender-app.example/api/common/queryBannerPage",
							map, BannerPage.class);
		}

		@Override
		protected void onPostExecute(BannerPage result) {
			super.onPostExecute(result);
			SharedPreferences settings = getSharedPreferences(getPackageName(),
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("floatUrl", "");
			editor.putString("floatImg", "");
			editor.putString("floatTitle", "");
			editor.commit();
			if (result != null) {
				if (result.getData() != null) {
					if (result.getData().getData() != null
							&& result.getData().getData().length > 0) {
						BannerInfo info = result.getData().getData()[0];
						if (info != null) {
							editor.putString("floatUrl", info.getUrl());
							editor.putString("floatImg", info.getImg());
							editor.putString("floatTitle", info.getName());
							editor.commit();
							((MainTab) getParent()).showFloat();
						}
					} else {
						((MainTab) getParent()).removeFloat();
					}
				} else {
					((MainTab) getParent()).removeFloat();
				}
			} else {
				((MainTab) getParent()).removeFloat();
			}
		}
	}

	/**
	 * Loads the full detail for one debt id. Index 1 replaces the mNewBlockLayout tag and any
	 * other index the mJingxuanBlockLayout tag, so later taps and countdown ticks use the detail
	 * data. A failed reply keeps the list entry in the tag.
	 */
	class GetDebtInfoTask extends AsyncTask<String, Void, DebtDetail> {

		private int index;

		public GetDebtInfoTask(int index) {
			this.index = index;
		}

		@Override
		protected DebtDetail doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("debtId", params[0]);
			return HttpHelper
					.getInstance()
					.doHttpsPost(
							IndexActivity.this,
							"https://www.lender-app.example/api/debt/queryDebtInfo.do",
							map, DebtDetail.class);
		}

		@Override
		protected void onPostExecute(DebtDetail result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getStatus() == 0) {
					if (result.getData() != null) {
						if (index == 1) {
							mNewBlockLayout.setTag(result.getData());
						} else {
							mJingxuanBlockLayout.setTag(result.getData());
						}

					}
				}
			}
		}
	}

	class GetNewVersion extends AsyncTask<String, Void, NewVersion> {
		@Override
		protected NewVersion doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String ver = "";
			try {
				// If the package lookup fails, ver stays empty and the empty string is still sent.
				ver = getPackageManager().getPackageInfo(getPackageName(),
						0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			map.put("version", ver);
			return HttpHelper
					.getInstance()
					.doHttpsPost(
							IndexActivity.this,
							"https://www.lender-app.example/api/common/getVersion.do",
							map, NewVersion.class);
		}

		@Override
		protected void onPostExecute(NewVersion result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getStatus() == 0) {
					// When versionOverride is set, NewVersionDialog opens. Otherwise FocusActivity
					// opens with dialogType 8, unless the isUpdate preference is true.
					if (result.getData().isVersionOverride()) {
						Bundle bundle = new Bundle();
						bundle.putString("version", result.getData().getVersion());
						bundle.putString("content", result.getData().getVersionContent());
						bundle.putString("versionUrl", result.getData().getVersionUrl());
						Intent intent = new Intent(IndexActivity.this, NewVersionDialog.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						boolean isUpdate = getSharedPreferences(getPackageName(),
								Activity.MODE_PRIVATE).getBoolean("isUpdate", false);
						if (!isUpdate) {
							Bundle bundle = new Bundle();
							bundle.putInt("dialogType", 8);
							bundle.putString("version", result.getData().getVersion());
							bundle.putString("content", result.getData().getVersionContent());
							bundle.putString("versionUrl", result.getData().getVersionUrl());

							Intent intent = new Intent(IndexActivity.this, FocusActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			}
		}
	}
	/**
	 * Set by the first back press and cleared by run after 2000 ms. A second back press while it
	 * is true finishes the activity.
	 */
	boolean logout;
	Handler handler = new Handler();
	Runnable run = new Runnable(){

		public void run() {
			logout = false;
		}
	};
	/***
	 * 按下键盘上返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. The first press opens a two-second exit window with a toast. A
		// second press within that window blanks the listed cached keys, resets the stored tab
		// index to 0 and finishes. Other keys go to the superclass.
		boolean result;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(logout){
				SharedPreferences settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("DebtBlock","");
				editor.putString("SevenRate","");
				editor.putString("walletBanner","");
				editor.putString("news","");
				editor.putLong("currentTime",0);
				editor.putString("HomeDebt","");
				editor.putString("Account","");
				editor.putString("HomeTab","");
				editor.putInt("index",0);
				editor.commit();
				this.finish() ;
			}else{
				logout = true;
				Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				handler.postDelayed(run,2000);
			}
			result=true;
		}else{
			result =super.onKeyDown(keyCode , event) ;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data) ;
		// Request code 1000 with RESULT_OK switches the parent MainTab to tab 1; other codes and
		// results are ignored.
		switch (requestCode) {
			case 1000:
				if (resultCode == RESULT_OK) {
					((MainTab) getParent()).setCurrentTab(1);
				}
				break;
		}
	}

}
