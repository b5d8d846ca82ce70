/*
 * Drives the home tab screen. When the screen is built, it binds the views and starts the sign-in
 * check, an optional splash barrage and the version check. It then fills the page at once from the
 * last home-page response cached in shared preferences. Each onResume and each pull-to-refresh
 * fetches the home page again, caches the response and passes a successful one to popularData.
 * popularData fills the featured project, the notice, the totals and the banner carousel. A
 * single-thread scheduler advances the carousel by moving currentItem and posting to the
 * main-thread handler, which alone touches the ViewPager; onPause stops both.
 */
package com.cyvazo.qsd.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cyvazo.qsd.bean.BannerInfo;
import com.cyvazo.qsd.bean.BannerPage;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.HomePage;
import com.cyvazo.qsd.bean.NewVersion;
import com.cyvazo.qsd.bean.NewsInfo;
import com.cyvazo.qsd.bean.RateLadderList;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.SignIn;
import com.cyvazo.qsd.bean.SignInInfo;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.active.BarrageActivity;
import com.cyvazo.qsd.ui.dialog.PurseDialog;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.more.HelpDetailActivity;
import com.cyvazo.qsd.ui.more.NewVersionDialog;
import com.cyvazo.qsd.ui.project.ProjectDetailActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.signIn.SignInActivity;
import com.cyvazo.qsd.ui.view.pullDown.PullDownElasticImp;
import com.cyvazo.qsd.ui.view.pullDown.PullDownScrollView;
import com.cyvazo.qsd.ui.wallet.WalletActivity;
import com.cyvazo.qsd.utils.CheckNetWork;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the pull-down refresh listener in bindUI, so onRefresh runs each time the
 * user pulls the scroll view down.
 */
public class RecommendActivity extends BaseActivity implements PullDownScrollView.RefreshListener {
	private PullDownScrollView mPullDownScrollView;
	private RelativeLayout mWalletLayout, mSignInLayout, mNoticeLayout;
	private LinearLayout mProjectLayout, mCalLayout;
	private ImageLoader mImageLoader;
	/**
	 * Featured project from the latest home page. popularData sets it only while a network
	 * connection is detected, and the project tap passes it unchanged to ProjectDetailActivity, so
	 * it stays null until such a page has been shown.
	 */
	private DebtInfo mDebtInfo;
	// ad data
	private BannerInfo[] mBanner;
	/**
	 * Title, days-left, rate and unit-amount labels of the featured project, the three icon-font
	 * labels, and the percent sign that is shown only once a rate has been filled in.
	 */
	private TextView mNameTxt, mDurationTxt, mRateTxt, mRaisedTxt,
			mIconGg, mIconTj, mIconNew, mPromotionRateTxt;

	private ImageView mRedShareIV, mUnSigninIc;
	/**
	 * The two totals from the home page, the sign-in label, the project heading, and the notice
	 * label whose tag holds the notice id.
	 */
	private TextView mTotalPeopleTxt, mTotalAmountTxt, mSignInTxt, mNoticeTxt,
			mNewTxt;

	/**
	 * Display options for banner images, built in bindUI. The same placeholder drawable is shown
	 * while loading, for an empty URI and on failure. Images are cached in memory and on disk,
	 * decoded as RGB_565 and scaled exactly to the view.
	 */
	private DisplayImageOptions options;
	/**
	 * 顶部图片展示的ViewPager
	 */
	private ViewPager adViewPager;

	/**
	 * 用于显示ViewPager的ImageView
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	/**
	 * 圆点图片集合
	 */
	private List<View> dots;

	/**
	 * 当前Item的位置
	 */
	private int currentItem = 0;

	/**
	 * 存放广告图片的List
	 */
	private List<String> adList = new ArrayList<String>();

	/**
	 * 圆点容器
	 */
	private LinearLayout mDotLayout;

	/**
	 * Banner容器
	 */
	private FrameLayout mBannerLayout;

	/**
	 * 系统消息
	 */
	private List<NewsInfo> mNoticeList = new ArrayList<NewsInfo>();
	/**
	 * Hands the layout to the base class's onCreated; the view fields used everywhere else are
	 * looked up in populateUI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.recommend);
	}

	/**
	 * Only looks up views and stores them in fields. Every later method and every task callback
	 * dereferences these fields, so this must have run before bindUI, bindListener or any task
	 * result.
	 */
	@Override
	public void populateUI() {
		super.populateUI();
		mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refresh_root);

		mIconGg = (TextView) findViewById(R.id.icon_gonggao);
		mIconNew = (TextView) findViewById(R.id.icon_new);
		mIconTj = (TextView) findViewById(R.id.icon_tongj);

		mNameTxt = (TextView) findViewById(R.id.name_txt);
		mDurationTxt = (TextView) findViewById(R.id.duration_txt);
		mRateTxt = (TextView) findViewById(R.id.rate_txt);
		mRaisedTxt = (TextView) findViewById(R.id.raised_txt);
		adViewPager = (ViewPager) findViewById(R.id.vp);
		mBannerLayout = (FrameLayout) findViewById(R.id.banner_layout);
		mDotLayout = (LinearLayout) findViewById(R.id.dot_layout);

		mPromotionRateTxt = (TextView) findViewById(R.id.promotion_rate_txt);

		mRedShareIV = (ImageView) findViewById(R.id.red_share);
		mUnSigninIc = (ImageView) findViewById(R.id.un_sign_in_iv);
		// Container whose background signIn replaces with the calendar image for the current day.
		mCalLayout = (LinearLayout) findViewById(R.id.layout1);
		mWalletLayout = (RelativeLayout) findViewById(R.id.wallet_layout);
		mProjectLayout = (LinearLayout) findViewById(R.id.new_layout);

		mTotalAmountTxt = (TextView) findViewById(R.id.money_txt);
		mTotalPeopleTxt = (TextView) findViewById(R.id.people_txt);
		mSignInTxt = (TextView) findViewById(R.id.sign_in_txt);
		mNewTxt = (TextView) findViewById(R.id.new_txt);
		mNoticeTxt = (TextView) findViewById(R.id.notice_txt);

		// Tap targets for signing in and for opening the current notice; their listeners are set
		// in bindListener.
		mSignInLayout = (RelativeLayout) findViewById(R.id.sign_ll);
		mNoticeLayout = (RelativeLayout) findViewById(R.id.mes_layout);

	}

	/**
	 * Order matters here. signIn needs mCalLayout from populateUI. The image loader must be
	 * initialised and the options built before the cached home page is rendered below, because
	 * popularData reaches initBanner, which displays images through mImageLoader with these
	 * options.
	 */
	@Override
	public void bindUI() {
		super.bindUI();
		signIn();

		mPullDownScrollView.setRefreshListener(this);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));
		// Configures the loader singleton before getInstance is taken and used for any banner
		// image.
		initImageLoader();
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.activity_zw)
				.showImageForEmptyUri(R.drawable.activity_zw)
				.showImageOnFail(R.drawable.activity_zw).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// The three icon labels are drawn with the font bundled in the app's assets.
		Typeface iconfont1 = Typeface.createFromAsset(getAssets(),
				"iconfont/iconfont1.ttf");
		mIconGg.setTypeface(iconfont1);
		mIconNew.setTypeface(iconfont1);
		mIconTj.setTypeface(iconfont1);

		//开屏弹幕
		boolean enter = getSharedPreferences(this.getPackageName(),
				Activity.MODE_PRIVATE).getBoolean("enter", false);
		// The enter flag is written back as false before the task starts, so the splash barrage
		// request runs at most once for each time the flag is found true.
		if (enter) {
			getSharedPreferences(this.getPackageName(), Activity.MODE_PRIVATE).edit()
					.putBoolean("enter", false).commit();
			new BarrageTask().execute();
		}
		// Both requests run on each bindUI. The sign-in state is fetched again on pull-down and
		// after a login screen opened by the sign-in tap returns RESULT_OK.
		new IsSignInTask().execute();
		new GetNewVersion().execute();

		// Renders the last cached home page right away, so the screen is filled before the fetch
		// started in onResume returns. An empty or missing entry skips rendering; the double
		// back-press exit also writes an empty string here.
		String jsonString = getSharedPreferences(this.getPackageName(),
				Activity.MODE_PRIVATE).getString("HomePage", "");
		if (!TextUtils.isEmpty(jsonString)) {
			Gson gson = new Gson();

			HomePage result = gson.fromJson(jsonString, HomePage.class);
			if (result != null && result.getStatus() == 0 && result.getData() != null) {
				popularData(result);
			}
		}
	}

	/**
	 * Runs on every return to the screen, so the home page is fetched again each time the user
	 * comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		new GetHomePageTask().execute();

		// Without both a stored user name and a password, the sign-in label is reset to the
		// not-signed-in state. With both present it is left for IsSignInTask to set.
		if (TextUtils.isEmpty(getUserName())
				|| TextUtils.isEmpty(getPwd())) {
			mSignInTxt.setText("签到有礼");
			mUnSigninIc.setVisibility(View.VISIBLE);
		}

		// The heading is first set to the newcomer text. It is replaced with the recommended text
		// only when both credentials are stored.
		mNewTxt.setText("新手专享  放心首选");
		if ((!TextUtils.isEmpty(getUserName()))
				&& (!TextUtils.isEmpty(getPwd()))) {
			mNewTxt.setText("精选推荐  放心首选");
		}

		// Auto-scroll starts five seconds after resume, and startAd waits three more seconds
		// before its first page change. The first switch therefore comes about eight seconds in.
		// onPause removes this runnable if the user leaves sooner.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startAd();
			}
		}, 5 * 1000);
	}

	/**
	 * Sets up the global ImageLoader with an unlimited disk cache in the app's own cache directory
	 * named by IMAGE_CACHE_PATH. The LRU memory cache holds 12 * 1024 * 1024 = 12,582,912 bytes.
	 * Loads run at NORM_PRIORITY - 2, which is 3, and LIFO order fetches the most recently
	 * requested image first.
	 */
	private void initImageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				IMAGE_CACHE_PATH);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * Wires the tap handlers. Each one either starts a request or opens another screen, and the
	 * sign-in and red-envelope handlers disable their view until the request finishes.
	 */
	@Override
	public void bindListener() {
		super.bindListener();
		mSignInLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored login token lets the user sign in directly. The layout is disabled
				// until SignInTask's onPostExecute enables it again, which blocks double taps.
				// Without a token, the login screen opens with isSignin set under request 100. Its
				// RESULT_OK makes onActivityResult run IsSignInTask.
				if (!TextUtils.isEmpty(getLoginToken())) {
					mSignInLayout.setEnabled(false);
					new SignInTask().execute();
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isSignin", true);
					Intent intent = new Intent(RecommendActivity.this,
							LoginActivity.class);
					intent.putExtras(bundle);
					RecommendActivity.this.startActivityForResult(intent, 100);
				}
			}
		});

		mWalletLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecommendActivity.this.startActivity(WalletActivity.class);
			}
		});

		mProjectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mDebtInfo may still be null here if no project has been shown yet.
				// GetHomePageTask disables this layout whenever a fetch returns nothing.
				Bundle bundle = new Bundle();
				bundle.putSerializable("debtInfo", mDebtInfo);
				bundle.putBoolean("checkDetail", true);
				startActivity(ProjectDetailActivity.class, bundle);
			}
		});

		mRedShareIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled for the whole request and for one more second after
				// the result. Repeated taps therefore cannot start overlapping requests or open
				// several dialogs.
				mRedShareIV.setEnabled(false);
				new AsyncTask<Void, Void, Response>() {

					@Override
					protected Response doInBackground(Void... params) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// The query string goes in under the params key with its leading question
						// mark, the same form every GET request in this class uses.
						map.put("params", "?activityCode=YASUI_ACTIVITY");
						return HttpHelper.getInstance().doHttpsGet(
								RecommendActivity.this,
								"https://www.finance-app.example/api/activity/red_envelope/total_amount", map, Response.class);
					}

					@Override
					protected void onPostExecute(Response result) {
						super.onPostExecute(result);

						if (result != null) {
							// Status "0" with data null, "0" or "0.0" opens the purse dialog with
							// no amount. Any other data, for example "12.5", is passed as money
							// with hasMoney true. A non-zero status also opens the dialog with no
							// amount, and only a null response shows the network prompt. All
							// dialogs use request 1000, and its RESULT_OK switches the parent tab
							// host to tab 1.
							if (result.getStatus().equals("0")) {
								String data = result.getData();
								if (data == null || data.equals("0") || data.equals("0.0")) {
									startActivityForResult(new Intent(RecommendActivity.this, PurseDialog.class), 1000);
								} else {
									Bundle bundle = new Bundle();
									bundle.putBoolean("hasMoney", true);
									bundle.putString("money", data);
									Intent intent = new Intent(RecommendActivity.this, PurseDialog.class);
									intent.putExtras(bundle);
									startActivityForResult(intent, 1000);
								}

							} else {
								startActivityForResult(new Intent(RecommendActivity.this, PurseDialog.class), 1000);
							}
						} else {
							msgPromit();
						}
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								mRedShareIV.setEnabled(true);
							}
						}, 1000);
					}
				}.execute();
			}
		});

		mNoticeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mNoticeTxt.getTag() == null) {
					return;
				}
				// Opens the notice with type 3, the title currently shown and the id kept in the
				// label's tag.
				Bundle bundle = new Bundle();
				bundle.putInt("type", 3);
				bundle.putString("title", mNoticeTxt.getText().toString());
				bundle.putInt("id", (Integer) mNoticeTxt.getTag());
				startActivity(HelpDetailActivity.class, bundle);
			}
		});
	}

	/**
	 * Stops the carousel. shutdown ends any further ScrollTask runs. Removing every handler
	 * callback and message drops both the pending startAd runnable from onResume and any page
	 * change already posted, so the pager does not move while the screen is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 启动定时器
	 */
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * The first ScrollTask runs after three seconds and then every three seconds, at a fixed rate.
	 */
	private void startAd() {
		// A new executor is made on every call, and any earlier one is shut down first.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 3,
				TimeUnit.SECONDS);
	}

	/**
	 * 切换广告页面
	 */
	private class ScrollTask implements Runnable {
		/**
		 * Runs on the scheduler thread, so it only advances currentItem and posts an empty
		 * message; the handler then moves the ViewPager on the main thread. The modulo wraps the
		 * index: with three pages it goes 0, 1, 2 and then back to 0.
		 */
		public void run() {
			synchronized (adViewPager) {
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * ViewPager适配器
	 */
	private class MyAdapter extends PagerAdapter {

		/**
		 * Counts adList, which initBanner fills in step with imageViews, so each position has its
		 * own image view.
		 */
		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the ImageView itself, because instantiateItem returns the view
			// it adds.
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The ImageView is reused from imageViews, not created here, so destroyItem must
			// remove it from the pager before the same position can be added again.
			ImageView iv = imageViews.get(position);
			((ViewPager) container).addView(iv);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the BannerInfo that initBanner set on this view. Its name and URL
					// open SubjectActivity, and a view without a tag ignores the tap.
					BannerInfo info = (BannerInfo) v.getTag();
					if (info != null) {
						Bundle bundle = new Bundle();
						bundle.putString("title", info.getName());
						bundle.putString("url", info.getUrl());
						startActivity(SubjectActivity.class, bundle);
					}
				}
			});

			return iv;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * 接受定时器消息
	 */
	private Handler handler = new Handler() {
		// Every message, whatever it holds, moves the pager to currentItem. The handler is created
		// with the activity, so this runs on the main thread that owns the ViewPager.
		public void handleMessage(Message msg) {
			adViewPager.setCurrentItem(currentItem);
		}
	};

	/**
	 * True for two seconds after a first back press; a second press while it is true exits the
	 * screen.
	 */
	boolean logout;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The first back press sets logout and schedules run1 to clear it after 2000 ms. A second
		// press within that window blanks the cached home page, account and the other stored
		// strings, sets currentTime and index to 0, and then finishes. The back key is consumed in
		// both cases, and any other key goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (logout) {
				SharedPreferences settings = getSharedPreferences(
						getPackageName(), Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("DebtBlock", "");
				editor.putString("SevenRate", "");
				editor.putString("walletBanner", "");
				editor.putString("news", "");
				editor.putLong("currentTime", 0);
				editor.putString("HomePage", "");
				editor.putString("Account", "");
				editor.putInt("index", 0);
				editor.commit();
				finish();
			} else {
				logout = true;
				Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				handler1.postDelayed(run1, 2000);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * run1 is posted on this handler, not on handler, so onPause clearing handler does not cancel
	 * the reset of logout.
	 */
	Handler handler1 = new Handler();
	Runnable run1 = new Runnable() {

		@Override
		public void run() {
			logout = false;
		}
	};

	/**
	 * Request 100 is the login started by the sign-in tap, and request 1000 is the purse dialog.
	 * The parent is cast to MainTab, so this activity must be hosted inside that tab activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 100:
				if (resultCode == Activity.RESULT_OK) {
					new IsSignInTask().execute();
				}
				break;
			case 1000:
				if (resultCode == Activity.RESULT_OK) {
					((MainTab)getParent()).setCurrentTab(1);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Fetches the home page, the sign-in state and the floating icon in parallel, and redraws the
	 * calendar image. The refresh header closes after a fixed 500 ms whether or not those requests
	 * have finished, and shows the current local time as the last refresh.
	 */
	@Override
	public void onRefresh(PullDownScrollView view) {
		new GetHomePageTask().execute();
		new IsSignInTask().execute();
		signIn();
		new GetFloatIconTask().execute();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullDownScrollView
						.finishRefresh("上次刷新时间:" + new Date().toLocaleString());
			}
		}, 500);
	}

	/**
	 * 签到日历
	 */
	private void signIn() {
		// Picks the calendar background for the day of the month, read in the GMT+8 time zone, so
		// near midnight a device in another zone can show a different day than its own clock.
		// Calendar.DATE runs from 1 to 31, and each value maps to cal_01 through cal_31. Cases 01
		// to 07 are octal literals equal to 1 to 7. 8 and 9 have no leading zero because 08 and 09
		// are not valid octal.
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		int day = cal.get(Calendar.DATE);
		switch (day) {
			case 01:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_01));
				break;
			case 02:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_02));
				break;
			case 03:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_03));
				break;
			case 04:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_04));
				break;
			case 05:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_05));
				break;
			case 06:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_06));
				break;
			case 07:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_07));
				break;
			case 8:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_08));
				break;
			case 9:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_09));
				break;
			case 10:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_10));
				break;
			case 11:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_11));
				break;
			case 12:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_12));
				break;
			case 13:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_13));
				break;
			case 14:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_14));
				break;
			case 15:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_15));
				break;
			case 16:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_16));
				break;
			case 17:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_17));
				break;
			case 18:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_18));
				break;
			case 19:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_19));
				break;
			case 20:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_20));
				break;
			case 21:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_21));
				break;
			case 22:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_22));
				break;
			case 23:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_23));
				break;
			case 24:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_24));
				break;
			case 25:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_25));
				break;
			case 26:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_26));
				break;
			case 27:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_27));
				break;
			case 28:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_28));
				break;
			case 29:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_29));
				break;
			case 30:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_30));
				break;
			case 31:
				mCalLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cal_31));
				break;

			default:
				break;
		}
	}

	/**
	 * Rebuilds the carousel from the banner list. New imageViews, dots and adList lists are made
	 * on every call, and only banners with an end date, whose start has passed and whose end has
	 * not, are kept. A null or empty banner list leaves the previous carousel as it was. A list
	 * with no banner in date leaves the adapter unchanged.
	 */
	private void initBanner(HomePage result) {
		if (result.getData().getBannerList() != null
				&& result.getData().getBannerList().length > 0) {
			mDotLayout.removeAllViews();
			imageViews = new ArrayList<ImageView>();
			if (dots != null && dots.size() > 0) {
				dots.clear();
				adList.clear();
			}
			dots = new ArrayList<View>();
			adList = new ArrayList<String>();

			mBannerLayout.setVisibility(View.VISIBLE);
			mBanner = result.getData().getBannerList();
			int count = result.getData().getBannerList().length;
			for (int i = 0; i < count; i++) {
				// Dates are parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone. A
				// banner without an end date is skipped entirely.
				String startDate = mBanner[i].getPutawayDate();
				String endDate = mBanner[i].getEndDate();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				// 只展示有结束日期且在有效期内的Banner
				if (endDate != null && !TextUtils.isEmpty(endDate)) {
					Calendar calEnd = Calendar.getInstance();
					Calendar curCal = Calendar.getInstance();
					Calendar calSt = Calendar.getInstance();
					// A parse failure is only logged. Any calendar not yet set keeps the time at
					// which it was created, and the date checks below still run on it.
					try {
						calEnd.setTime(sdf.parse(endDate));
						curCal.setTime(new Date());
						calSt.setTime(sdf.parse(startDate));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// A banner is kept when its start is at or before now, and its end is at or
					// after now or its end string equals the current time formatted to the second.
					// For example, a banner that ended an hour ago is dropped.
					if (calSt.compareTo(curCal) <= 0) {
						if (calEnd.compareTo(curCal) >= 0
								|| endDate.equals(sdf.format(new Date()))) {
							// adList and imageViews grow together, which keeps adapter positions
							// and dot indices aligned. A banner with an empty image URL still gets
							// a page, but no image is requested for it.
							adList.add(mBanner[i].getImg());
							ImageView imageView = new ImageView(this);
							if (!TextUtils.isEmpty(mBanner[i].getImg())) {
								mImageLoader.displayImage(mBanner[i].getImg(),
										imageView, options);
							}
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setTag(mBanner[i]);
							imageViews.add(imageView);
						}
					}
				}
			}

			if (adList != null && adList.size() > 0) {
				// Adds one 15 by 15 pixel dot per kept banner, each with a 10 pixel left margin.
				// The first dot is then marked focused to match page 0.
				for (int i = 0; i < adList.size(); i++) {
					View dot = new View(this);
					dot.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.dot_normal));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
					params.setMargins(10, 0, 0, 0);
					dot.setLayoutParams(params);

					dots.add(dot);
					mDotLayout.addView(dot);
					mDotLayout.setGravity(Gravity.CENTER);
					dots.get(i).setVisibility(View.VISIBLE);
				}
				dots.get(0).setBackgroundResource(R.drawable.dot_focused);

				// A new adapter is set on each rebuild. The page listener is replaced as well, so
				// its oldPosition starts again at 0.
				MyAdapter adapter = new MyAdapter();
				adViewPager.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				adViewPager.setOnPageChangeListener(new MyPageChangeListener());
			}
		}
	}

	/**
	 * 填充数据
	 * 
	 * @param result
	 */
	private void popularData(HomePage result) {
		//主要显示代码
		boolean network = CheckNetWork.detect(this);
		// The project block is filled only while a network connection is detected, so a cached
		// page rendered offline leaves it and mDebtInfo unchanged. The notice, totals and banners
		// are filled either way.
		if (network) {
			mDebtInfo = result.getData().getDebtInfo();
			if (mDebtInfo != null) {
				String rate = MyUtils.getNumber(mDebtInfo.getTransferRate()
						+ "") + "";
				// Business type 1 shows the single transfer rate, formatted through
				// MyUtils.getNumber. Any other type shows the ladder as first rate, a dash, then
				// last rate, for example 8-10 for rates 8, 9 and 10. A missing ladder leaves the
				// rate label as it was.
				if (mDebtInfo.getBusinessType() == 1) {
					mRateTxt.setText(rate + "");
					mPromotionRateTxt.setText("%");
					mPromotionRateTxt.setVisibility(View.VISIBLE);
				} else {
					RateLadderList[] rates = mDebtInfo.getRateLadderList();
					if (rates != null) {
						mRateTxt.setText(rates[0].getRate() + "-" + rates[rates.length - 1].getRate());
						mPromotionRateTxt.setText("%");
						mPromotionRateTxt.setVisibility(View.VISIBLE);
					}
				}
				mNameTxt.setText(mDebtInfo.getTitle());
				mDurationTxt.setText(mDebtInfo.getDaysLeft() + "");

				mRaisedTxt.setText(mDebtInfo.getUnitAmount() + "");
			}
		}
		// 获取公告
		if (result.getData().getNews() != null) {
			mNoticeTxt.setVisibility(View.VISIBLE);
			mNoticeTxt.setText(result.getData().getNews().getTitle());
			// The tag is read back as an Integer by the notice click listener. Until news has
			// loaded, the tag is null and a tap is ignored.
			mNoticeTxt.setTag(Integer.valueOf(result.getData().getNews().getId()));
		}

		// The register total is shown as sent. The investment total is parsed as a double and
		// grouped in threes with no decimals, so "1234567.89" becomes 1,234,568.
		if (result.getData().getTotalRegister() != null) {
			mTotalPeopleTxt.setText(result.getData().getTotalRegister());
		}
		if (result.getData().getTotalInvestmentAmount() != null) {
			DecimalFormat format = new DecimalFormat("###,###");
			mTotalAmountTxt.setText(format.format(Double
					.parseDouble(result.getData().getTotalInvestmentAmount())));
		}
		// Banners are rebuilt last, after the text fields have been filled.
		initBanner(result);
	}

	/**
	 * 获取Banner
	 * 
	 */
	class BarrageTask extends AsyncTask<Object, Void, BannerPage> {

		/**
		 * Asks for banners of business type 2 at position type 101 for device type 1; only the
		 * first banner returned is used.
		 */
		@Override
		protected BannerPage doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "?deviceType=1&status=0&businessType=2&positionType=101");
			return HttpHelper.getInstance().doHttpsGet(
                    RecommendActivity.this, "https://www.finance-app.example/api/common/queryBannerPage", map,
                    BannerPage.class);

		}

		@Override
		protected void onPostExecute(BannerPage result) {
			super.onPostExecute(result);
			if (result != null && result.getData() != null && result.getData().getData() != null
					&& result.getData().getData().length > 0) {
				BannerInfo info = result.getData()
						.getData()[0];
				if (info != null) {
					Bundle bundle = new Bundle();
					bundle.putString("title", info.getName());
					bundle.putString("url", info.getUrl());
					bundle.putString("img", info.getImg());
					//1代表每天一次，2代表一直展示，其余每个用户只展示一次
					if (info.getRuleType().equals("1")) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						SharedPreferences settings = getSharedPreferences(
								getPackageName(), Activity.MODE_PRIVATE);
						boolean dayOnlyOne = settings.getBoolean(sdf.format(new Date()) + "_dayOnlyOne", false);
						if (!dayOnlyOne) {
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean(sdf.format(new Date()) + "_dayOnlyOne", true);
							editor.commit();
							startActivity(BarrageActivity.class, bundle);
						}

					} else if (info.getRuleType().equals("2")) {
						startActivity(BarrageActivity.class, bundle);
					} else {
						SharedPreferences settings = getSharedPreferences(
								getPackageName(), Activity.MODE_PRIVATE);
						boolean ruleOnlyOne = settings.getBoolean(getUserName() + "ruleOnlyOne", false);
						if (!ruleOnlyOne) {
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean(getUserName() + "ruleOnlyOne", true);
							editor.commit();
							startActivity(BarrageActivity.class, bundle);
						}
					}
				}
			}
		}
	}

	/**
	 * 获取Banner
	 * 
	 */
	class GetFloatIconTask extends AsyncTask<Object, Void, BannerPage> {

		/**
		 * Makes the same request as BarrageTask but with business type 4, for the floating icon
		 * shown by the parent tab host.
		 */
		@Override
		protected BannerPage doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "?deviceType=1&status=0&businessType=4&positionType=101");
			return HttpHelper.getInstance().doHttpsGet(
                    RecommendActivity.this, "https://www.finance-app.example/api/common/queryBannerPage", map,
                    BannerPage.class);

		}

		@Override
		protected void onPostExecute(BannerPage result) {
			super.onPostExecute(result);
			// The stored float entries are blanked first, so an empty or failed response leaves no
			// stale URL, image or title behind.
			SharedPreferences settings = getSharedPreferences(
					getPackageName(), Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("floatUrl", "");
			editor.putString("floatImg", "");
			editor.putString("floatTitle", "");
			editor.commit();
			// A banner found in the list is stored and the parent is told to show the float. A
			// null response, null data or an empty list removes the float, and a null first entry
			// does neither.
			if (result != null) {
				if (result.getData() != null) {
					if (result.getData().getData() != null && result.getData().getData().length > 0) {
						BannerInfo info = result.getData()
								.getData()[0];
						if (info != null) {
							editor.putString("floatUrl", info.getUrl());
							editor.putString("floatImg", info.getImg());
							editor.putString("floatTitle", info.getName());
							editor.commit();
							((MainTab)getParent()).showFloat();
						}
					} else {
						((MainTab)getParent()).removeFloat();
					}
				} else {
					((MainTab)getParent()).removeFloat();
				}
			} else {
				((MainTab)getParent()).removeFloat();

			}
		}
	}

	class IsSignInTask extends AsyncTask<Object, Void, Response> {

		@Override
		protected Response doInBackground(Object... params) {
			// Asks whether the user has signed in on the current date, sent as yyyy-MM-dd.
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			HashMap<String, Object> map = new HashMap<String, Object>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			map.put("params", "?currentDate=" + sdf.format(cal.getTime()));
			return HttpHelper.getInstance().doHttpsGet(
                    RecommendActivity.this, "https://www.finance-app.example/api/activity/sign_in/is_sign_in", map,
                    Response.class);

		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			// The label is reset to not signed in first. Only status "0" with data "true" shows it
			// as signed in, and any other result leaves the not-signed-in state.
			mSignInTxt.setText("签到有礼");
			mUnSigninIc.setVisibility(View.VISIBLE);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					if (result.getData().equals("true")) {
						mSignInTxt.setText("已签到");
						mUnSigninIc.setVisibility(View.GONE);
					}
				} else {
					// When the server reports the user as not logged in and credentials are
					// stored, a silent login runs. On success it stores getToken as the login
					// token. The sign-in state is not fetched again here, only on the next
					// refresh, resume or login result.
					if (result.getMessage().equals(getString(R.string.user_unlogin)) && !TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {
						new LoginAsyncTask(RecommendActivity.this) {
							@Override
							public void doPost(Response result) {
								if (result != null) {
									if (result.getStatus().equals("0")) {
										setLoginToken(RecommendActivity.getToken());
									}
								}
							}
						}.execute(getUserName(), getPwd());
					}
				}
			}
		}
	}

	/**
	 * Posts an empty map. On status "0" it copies the user's weekly and monthly invested flags
	 * into fields of this activity.
	 */
	class GetUserInfoTask extends AsyncTask<Void, Void, User> {

		@Override
		protected User doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(RecommendActivity.this,
					"https://www.finance-app.example/api/user/queryUserInfo.do", map, User.class);
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					User.Data data = result.getData();
					mIsInvestedNewsWeek = data.getIsInvestedNewsWeek();
					mIsInvestedNewsMonth = data.getIsInvestedNewsMonth();
				}
			}
		}
	}

	/**
	 * Sends the sign-in as a PUT with empty params. A progress dialog covers the request, and the
	 * layout that the tap disabled is enabled again on any result, null included.
	 */
	class SignInTask extends AsyncTask<Object, Void, SignIn> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dialog id 3 is the progress dialog, and removeDialog(LOADING_DEFAULT) below dismisses it.
			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected SignIn doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "");
			return HttpHelper.getInstance().doHttpsPut(RecommendActivity.this,
					"https://www.finance-app.example/api/activity/sign_in", map, SignIn.class);
		}

		@Override
		protected void onPostExecute(SignIn result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			mSignInLayout.setEnabled(true);
			// On status 0 with data, a non-empty award list opens SignInActivity with the whole
			// result as reward. Otherwise it opens with the continuous sign-in count. Either way
			// the label then shows signed in, and status 0 with null data changes nothing.
			if (result != null) {
				if (result.getStatus() == 0) {
					if (result.getData() != null) {
						SignInInfo sign = result.getData();
						if (sign.getAwardContainerList() != null && sign.getAwardContainerList().length > 0) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("reward", sign);
							bundle.putBoolean("isReward", true);
							bundle.putBoolean("isSignin", true);
							startActivity(SignInActivity.class, bundle);
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("count", result.getData().getContinuousTimes());
							bundle.putBoolean("isSignin", true);
							startActivity(SignInActivity.class, bundle);
						}
						mSignInTxt.setText("已签到");
						mUnSigninIc.setVisibility(View.GONE);
					}
				} else {
					// The server's already-signed-in-today message also marks the label as signed
					// in and opens SignInActivity with no extras.
					if (result.getMessage().equals("今天已经签到")) {
						mSignInTxt.setText("已签到");
						mUnSigninIc.setVisibility(View.GONE);
						RecommendActivity.this.startActivity(SignInActivity.class);
					}
					// When the server reports the user as not logged in and credentials are
					// stored, a silent login runs first. Each successful login stores the token
					// and retries the sign-in with a new SignInTask.
					if (result.getMessage().equals(getString(R.string.user_unlogin)) && !TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {
						new LoginAsyncTask(RecommendActivity.this) {
							@Override
							public void doPost(Response result) {
								if (result != null) {
									if (result.getStatus().equals("0")) {
										setLoginToken(RecommendActivity.getToken());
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

	/**
	 * Fetches the home page with empty params. The result is both cached and, when successful,
	 * rendered through popularData.
	 */
	class GetHomePageTask extends AsyncTask<Object, Void, HomePage> {

		@Override
		protected HomePage doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "");
			return HttpHelper.getInstance().doHttpsGet(
					RecommendActivity.this, "https://www.finance-app.example/api/common/getHomePage", map,
					HomePage.class);
		}

		@Override
		protected void onPostExecute(HomePage result) {
			super.onPostExecute(result);
			// Any non-null response enables the project layout and is written to the HomePage
			// preference that bindUI reads on the next start. A null response disables the layout,
			// so the project tap cannot open details for a project that never loaded, and then
			// shows the network prompt.
			if (result != null) {
				mProjectLayout.setEnabled(true);
				SharedPreferences settings = getSharedPreferences(
						getPackageName(), Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The response is cached even when its status is non-zero. bindUI checks the
				// cached status and data before calling popularData.
				editor.putString("HomePage", new Gson().toJson(result)
						.toString());
				editor.commit();
				if (result.getStatus() == 0 && result.getData() != null) {
					popularData(result);
				}
			} else {
				mProjectLayout.setEnabled(false);
				msgPromit();
			}
		}
	}

	class GetNewVersion extends AsyncTask<String, Void, NewVersion> {

		@Override
		protected NewVersion doInBackground(String... params) {
			// Posts the installed versionName, or an empty string if the package lookup fails.
			HashMap<String, Object> map = new HashMap<String, Object>();
			String ver = "";
			try {
				ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			map.put("version", ver);
			return HttpHelper.getInstance().doHttpsPost(RecommendActivity.this,
					"https://www.finance-app.example/api/common/getVersion.do", map, NewVersion.class);
		}

		@Override
		protected void onPostExecute(NewVersion result) {
			super.onPostExecute(result);
			if (result != null) {
				// With status 0, a forced update marked by isVersionOverride opens
				// NewVersionDialog. Otherwise FocusActivity opens with dialogType 8, unless the
				// isUpdate preference is true. Any other status or a null response shows nothing.
				if (result.getStatus() == 0) {
					if (result.getData().isVersionOverride()) {
						Bundle bundle = new Bundle();
						bundle.putString("version", result.getData().getVersion());
						bundle.putString("content", result.getData().getVersionContent());
						Intent intent = new Intent(RecommendActivity.this, NewVersionDialog.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						boolean isUpdate = getSharedPreferences(
								getPackageName(), Activity.MODE_PRIVATE).getBoolean("isUpdate", false);
						if (!isUpdate) {
							Bundle bundle = new Bundle();
							bundle.putInt("dialogType", 8);
							bundle.putString("version", result.getData().getVersion());
							bundle.putString("content", result.getData().getVersionContent());
							Intent intent = new Intent(RecommendActivity.this, FocusActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			}

		}
	}

	/**
	 * Keeps currentItem in step with swipes, so auto-scroll continues from the page the user
	 * chose. It also moves the focused dot from the last selected page to the new one.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Writing currentItem here means the next ScrollTask tick advances from the page the
			// user swiped to, not from the last auto-scrolled one.
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
	}
}
