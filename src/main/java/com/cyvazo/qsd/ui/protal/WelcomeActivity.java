/*
 * Shows the launch screen and warms local caches before routing the user onward. On the first
 * launch, or whenever the "guide_activity" preference is not "false", it opens GuideActivity after
 * 0.5 s. Otherwise a one-second polling timer and a splash-banner request race each other, and
 * whichever settles first opens GestureActivity or MainTab. Meanwhile, background AsyncTasks fetch
 * the home, wallet, float-icon, phone, account, bank-card and trade-password data into the
 * package-named SharedPreferences for later screens. Each task's onPostExecute runs on the main
 * thread, so the timer and the banner callback share count, mFlag and handler without locking.
 */
package com.cyvazo.qsd.ui.protal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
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
import com.cyvazo.qsd.bean.BannerInfo;
import com.cyvazo.qsd.bean.BannerPage;
import com.cyvazo.qsd.bean.DebtBlock;
import com.cyvazo.qsd.bean.News;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.SevenRate;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.main.MainTab;
import com.eldatro.demo.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * 应用程序欢迎界面
 * 
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * Base delay in milliseconds: the guide route and enterMainTab wait this long, and a splash
	 * banner that has its own URL stays 3 × 500 = 1500 ms.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 500; // 延迟0.5秒
	private LinearLayout mLayout;
	private ImageView mImg;

	/**
	 * Preference file and key read by isFirstEnter; nothing in this class writes them.
	 */
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	// 初始化图像装载
	public ImageLoader imageLoader;
	private DisplayImageOptions options;
	public static String uuid;
	public static String deviceId;// 设备编号 android的设备编号是IMEI
	/**
	 * Set by the timer once it gives up on the banner, so that GetBannerTask.onPostExecute skips
	 * its own navigation and the next screen is not opened twice.
	 */
	private boolean mFlag = false;
	
	/**
	 * Tick counter for runnable, only touched on the handler's thread.
	 */
	int count = 0;
	Handler handler = new Handler();
	/**
	 * Fallback timer: first run 100 ms after bindUI posts it, then every 1000 ms, so count reaches
	 * 5 at about 100 + 4 × 1000 = 4100 ms.
	 */
	Runnable runnable = new Runnable() {
	    
	    @Override
	    public void run() {
	    	count++;
	        // handler自带方法实现定时器
	        if(count < 5){
	        	// Reposts itself until the fifth tick; GetBannerTask removes it when the banner
	        	// reply arrives first.
	        	handler.postDelayed(this, 1000);
	        }
	        else
	        {
	        	// From here the timer owns navigation; a late banner reply then only cancels an
	        	// already-finished timer.
	        	mFlag = true;
	        	handler.removeCallbacks(runnable);
	        	if (hasGesture())
	    		{
	    			finishActivity(GestureActivity.class);
	    		}
	    		else
	    		{
	    			finishActivity(MainTab.class);
	    		}
	        }
	    }
	};

	/**
	 * Goes fullscreen without a title bar; both window calls must come before the content view is
	 * set, which onCreated does with the welcome layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.welcome);

		// Lets the push SDK record this start of the app.
		PushAgent.getInstance(this).onAppStart();
		
	}

	/**
	 * Returns false for a null context, null or empty className; otherwise true unless the stored
	 * value equals "false" in any case. For example "FALSE" gives false and "no" gives true.
	 * className is only checked for emptiness and is not part of the lookup.
	 */
	private boolean isFirstEnter(Context context, String className) {

		if (context == null || className == null || "".equalsIgnoreCase(className))
			return false;

		String mResultStr = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_GUIDE_ACTIVITY, "");// 未写入时视为首次进入

		if (mResultStr.equalsIgnoreCase("false"))
			return false;
		else
			return true;

	}

	/**
	 * Looks up the container and the ImageView that GetBannerTask later fills.
	 */
	@Override
	public void populateUI() {
		super.populateUI();

		mLayout = (LinearLayout) findViewById(R.id.wel_img);
		mImg = (ImageView) findViewById(R.id.launch_img);
	}

	/**
	 * Starts all launch work: cache setup, the route decision, the background prefetch tasks and a
	 * one-time activation report.
	 */
	@Override
	public void bindUI() {
		super.bindUI();

		// Flags read elsewhere in the app through the same package-named preferences; commit
		// writes them synchronously.
		SharedPreferences share = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean("enter", true);
		edit.putBoolean("showEmergMes", true);
		edit.commit();

		imageLoader = ImageLoader.getInstance();

		initImageLoader();
		// Resource id 0 for the stub, empty and fail images means no placeholder is shown; RGB_565
		// uses 2 bytes per pixel instead of 4, halving bitmap memory.
		options = new DisplayImageOptions.Builder().showStubImage(0)
				.showImageForEmptyUri(0)
				.showImageOnFail(0)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.imageScaleType(ImageScaleType.EXACTLY) 
				.build(); // 构建完成
			
			// First-run path: only the guide is scheduled, so the timer and GetBannerTask never
			// start and mFlag stays false.
			if (isFirstEnter(getApplicationContext(), getClass().getName()))
			{
				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{
						finishActivity(GuideActivity.class);
					}
				}, SPLASH_DISPLAY_LENGHT);
			}
			else
			{
				try
				{
					// Blocks the calling thread for 500 ms before the timer and the banner request
					// are started.
					Thread.sleep(SPLASH_DISPLAY_LENGHT);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// Arms the 4.1 s fallback before the banner request, so a slow or failed network
				// still leads onward.
				handler.postDelayed(runnable, 100);
				GetBannerTask task = new GetBannerTask();
				task.execute();
			}
			// A fresh random id per launch, stored in a public static along with the IMEI so other
			// classes can read both.
			uuid = UUID.randomUUID().toString();
			TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			deviceId = TelephonyMgr.getDeviceId();
			new GetHomeTabTask().execute();
			new GetHomePageTask().execute();
			new GetFloatIconTask().execute();
			new GetTelphoneTask().execute();
			// Account data and login run only when both stored credentials are non-empty.
			if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd()))
			{
				new QueryAccountInfoTask().execute();

				new LoginAsyncTask(WelcomeActivity.this)
				{
					@Override
					public void doPost(Response result)
					{
						// Status "0" marks success; only then is the token saved and the
						// token-dependent card and trade-password queries started.
						if (result != null && result.getStatus().equals("0"))
						{
							setLoginToken(getToken());
							new TradePasswordExistsTask().execute();
							new GetBankCardTask().execute();
						}
					}
				}.execute(getUserName(), getPwd());
			}
			new QueryDebtListTask().execute();

			// Activation is reported once per install: isActivate starts false and is set after
			// the first attempt.
			final SharedPreferences share1 = getSharedPreferences(getPackageName(), MODE_PRIVATE);
			boolean isActivate = share1.getBoolean("isActivate", false);
			if (!isActivate) {
				new AsyncTask<String, Void, Response>() {

					@Override
					protected Response doInBackground(String... params) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("channel", getResources().getString(R.string.channel));
                        
						return HttpHelper.getInstance().doHttpsPost(WelcomeActivity.this, "https://www.platform.example/api/generalize/activate.do", map,
								Response.class);
					}
					@Override
					protected void onPostExecute(Response result) {
						super.onPostExecute(result);
						MobclickAgent.onEvent(WelcomeActivity.this, "activate");
						SharedPreferences.Editor edit = share1.edit();
						edit.putBoolean("isActivate", true);
						edit.commit();
					}
					
								
				}.execute();
			}
	}

	/**
	 * Sets up the shared ImageLoader singleton, which imageLoader.displayImage needs before it can
	 * load anything.
	 */
	private void initImageLoader() {
		File cacheDir = StorageUtils
				.getOwnCacheDirectory(getApplicationContext(), IMAGE_CACHE_PATH);// 获取到缓存的目录地址
		// 创建配置ImageLoader(所有的选项都是可选的,只使用那些你真的想定制)
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)// 开启内存缓存
				.cacheOnDisc(true).build(); // 加入磁盘缓存
		// LRU memory cache of 12 × 1024 × 1024 = 12,582,912 bytes, a disc cache with no size
		// limit, thread priority NORM_PRIORITY − 2 = 3, and LIFO so the newest request loads
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions).memoryCache(
				new LruMemoryCache(12 * 1024 * 1024)).memoryCacheSize(
				12 * 1024 * 1024).discCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();// 开始构建
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	/**
	 * Routes onward 500 ms after the default splash image is set, giving it a moment on screen.
	 */
	private void enterMainTab() {
		new Handler().postDelayed(new Runnable() {
			public void run() {

				if (hasGesture()) {
					finishActivity(GestureActivity.class);
				} else {
					finishActivity(MainTab.class);
				}
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Gesture unlock is offered only when both a gesture key and a login token are stored; a
	 * failed auto-login leaves no new token.
	 */
	private boolean hasGesture() {
		return (!TextUtils.isEmpty(getGestureKey()) && !TextUtils
				.isEmpty(getLoginToken()));
	}

	/**
	 * Fetches the splash banner; its reply either takes over navigation from the timer or is
	 * ignored.
	 */
	class GetBannerTask extends AsyncTask<Object, Void, BannerPage> {
		@Override
		protected BannerPage doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("params", "?deviceType=-9&status=0&businessType=1&positionType=101");
			return HttpHelper.getInstance().doHttpsGet(WelcomeActivity.this,
					"https://www.platform.example/api/common/queryBannerPage", map,
					BannerPage.class);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(BannerPage result) {
			super.onPostExecute(result);
			// Stops the timer first, so from here at most one of the two paths navigates.
			handler.removeCallbacks(runnable);
			// If the timer already fired, the reply is dropped without changing the image.
			if (!mFlag)
			{
				if (result != null) {
					if (result.getData() != null) {
						if (result.getData().getData() != null
								&& result.getData().getData().length > 0) {
							// Only the first banner is used; an empty or null URL falls back to
							// the welcome_url resource and the 500 ms route.
							BannerInfo banner = result.getData().getData()[0];
							if (banner.getUrl() == null
									|| TextUtils.isEmpty(banner.getUrl())) {
								
								imageLoader.displayImage(
										getResources().getString(R.string.welcome_url), mImg,
										options);
								mImg.setScaleType(ImageView.ScaleType.FIT_XY);
								
								enterMainTab();
							} else {
								imageLoader.displayImage(
										banner.getUrl(), mImg, options);
								mImg.setScaleType(ImageView.ScaleType.FIT_XY);

								
								// A server-supplied banner stays three times longer, 1500 ms,
								// before the same gesture-or-main choice.
								new Handler().postDelayed(new Runnable() {
									public void run() {

										if (hasGesture()) {
											finishActivity(GestureActivity.class);
										} else {
											finishActivity(MainTab.class);
										}
									}
								}, SPLASH_DISPLAY_LENGHT*3);
							}
						} else {
							
							imageLoader.displayImage(
									getResources().getString(R.string.welcome_url), mImg, options);
							mImg.setScaleType(ImageView.ScaleType.FIT_XY);
							
							enterMainTab();
						}
					} else {
						
						imageLoader.displayImage(
								getResources().getString(R.string.welcome_url), mImg, options);
						mImg.setScaleType(ImageView.ScaleType.FIT_XY);
						
						enterMainTab();
					}

				} else {
					imageLoader.displayImage(
							getResources().getString(R.string.welcome_url), mImg, options);
					mImg.setScaleType(ImageView.ScaleType.FIT_XY);
					
					// Only the null-response branch calls msgPromit before falling back to the
					// default image.
					msgPromit();
					enterMainTab();
				}
			}
		}
	}
	
	/**
	 * Caches the first float-icon banner as three strings for other screens.
	 */
	class GetFloatIconTask extends AsyncTask<Object, Void, BannerPage> {
		@Override
		protected BannerPage doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("params", "?deviceType=1&status=0&businessType=4&positionType=101");
			return HttpHelper.getInstance().doHttpsGet(WelcomeActivity.this,
					"https://www.platform.example/api/common/queryBannerPage", map,
					BannerPage.class);
		}
		@Override
		protected void onPostExecute(BannerPage result) {
			super.onPostExecute(result);
			// Clears the three entries and commits first, so a failed or empty reply leaves them
			// empty instead of keeping a previous launch's icon.
			SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("floatUrl", "");
            editor.putString("floatImg", "");
	        editor.putString("floatTitle", "");
			editor.commit();

			if (result != null && result.getData() != null && result.getData().getData() != null
					&& result.getData().getData().length>0) {
				
				BannerInfo banner = result.getData().getData()[0];
				// The first array entry can itself be null; the entries then stay empty.
				if (banner != null) 
				{
					editor.putString("floatUrl", banner.getUrl());
					editor.putString("floatImg", banner.getImg());
					editor.putString("floatTitle", banner.getName());
					editor.commit();
				}
			}		
		}
	}

	/**
	 * Caches the type=1 configuration value under "telphone"; on failure or a non-"0" status the
	 * old value is kept.
	 */
	class GetTelphoneTask extends AsyncTask<Void, Void, Response> {
		@Override
		protected Response doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("params", "?type=1");
			return HttpHelper.getInstance().doHttpsGet(WelcomeActivity.this,
					"https://www.platform.example/api/common/getConfigureData", map,
					Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (result != null && result.getStatus().equals("0")) {
				SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
	            SharedPreferences.Editor editor = settings.edit();
	            editor.putString("telphone", result.getData());
	            editor.commit();
			}
				
		}
	}

	/**
	 * Stores the first bound card; started only after a successful login.
	 */
	class GetBankCardTask extends AsyncTask<Object, Void, BankCard> {
		@Override
		protected BankCard doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(WelcomeActivity.this,
					"https://www.platform.example/api/member/bankCard.do", map,
					BankCard.class);

		}

		@Override
		protected void onPostExecute(BankCard result) {
			super.onPostExecute(result);
			// Reset first, so a failed request leaves an empty number and status.
			setBankCard("", "");
			// On success the card status is stored as text, for example 1 becomes "1"; with no
			// cards the status is "3".
			if (result != null&& result.getStatus() == 0) {
				if (result.getData() != null && result.getData().length>0) {
					BankCard.Data card =  result.getData()[0];
					setBankCard(card.getCardNo(), card.getStatus()+"");
				} else {
					//没有绑卡
					setBankCard("", "3");
				}
			}

		}
	}
	
	/**
	 * Saves the whole Account object as JSON under "Account" whenever the response is non-null.
	 */
	class QueryAccountInfoTask extends AsyncTask<Object, Void, Account> {
		@Override
		protected Account doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			return HttpHelper.getInstance().doHttpsPost(WelcomeActivity.this,
					"https://www.platform.example/api/user/account/queryAccountInfo.do", map,
					Account.class);
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);

			if (result != null) {
				SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
	            SharedPreferences.Editor editor = settings.edit();
	            Gson gson = new Gson();
	            editor.putString("Account", gson.toJson(result).toString());
	            editor.commit();
			}
			
				
		}
	}
	
	/**
	 * Makes four requests one after another on the worker thread; the three side results are kept
	 * in fields because doInBackground can return only the DebtBlock.
	 */
	class QueryDebtListTask extends AsyncTask<Object, Void, DebtBlock> {
		SevenRate rate;
		BannerPage banner;
		News news;
		@Override
		protected DebtBlock doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("status", "PUBLISH");
			//七日年化收益率
            HashMap<String, Object> map3 = new HashMap<String, Object>();
            map3.put("days", "2");
			// The result of each request is kept even if null; only the final DebtBlock decides
			// whether anything is saved.
			rate = HttpHelper.getInstance().doHttpsPost(WelcomeActivity.this,
					"https://www.platform.example/api/wallet/rateList.do", map3, SevenRate.class);
			//钱包界面推荐位置
			HashMap<String, Object> map4 = new HashMap<String, Object>();
			map4.put("params", "?deviceType=1&status=0&businessType=5&positionType=106");
			banner = HttpHelper.getInstance().doHttpsGet(WelcomeActivity.this,
					"https://www.platform.example/api/common/queryBannerPage", map4,
					BannerPage.class);
			//获取公告
			HashMap<String, Object> map5 = new HashMap<String, Object>();
			map5.put("pageNumber", "1");
			map5.put("category", "PROVISIONAL_NOTICE");
			map5.put("pageSize", "1");
			news = HttpHelper.getInstance().doHttpsPost(WelcomeActivity.this,
					"https://www.platform.example/api/common/queryNewsPage.do", map5, News.class);
			return HttpHelper.getInstance().doHttpsPost(WelcomeActivity.this,
					"https://www.platform.example/api/debt/queryBlockTO.do", map,
					DebtBlock.class);
		}

		@Override
		protected void onPostExecute(DebtBlock result) {
			super.onPostExecute(result);

			// A null SevenRate, banner or news is written by Gson as the text "null".
			if (result != null) {
				SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
	            SharedPreferences.Editor editor = settings.edit();
	            Gson gson = new Gson();
	            editor.putString("DebtBlock", gson.toJson(result).toString());
	            editor.putString("SevenRate", gson.toJson(rate).toString());
	            editor.putString("walletBanner", gson.toJson(banner).toString());
	            editor.putString("news", gson.toJson(news).toString());
	            editor.commit();
			}
				
		}
	}
	
	/**
	 * Saves the home ranking banners only when the array has at least one entry, so an empty reply
	 * keeps the earlier cache.
	 */
	class GetHomeTabTask extends AsyncTask<Object, Void, BannerPage> {
		
		@Override
		protected BannerPage doInBackground(Object... params) {
			//首页榜单
			HashMap<String, Object> map5 = new HashMap<String, Object>();
			map5.put("params", "?deviceType=1&status=0&businessType=6&positionType=110");
			return HttpHelper.getInstance().doHttpsGet(WelcomeActivity.this,
					"https://www.platform.example/api/common/queryBannerPage", map5,
					BannerPage.class);
		}
		@Override
		protected void onPostExecute(BannerPage result) {
			super.onPostExecute(result);

			if (result != null && result.getData() != null && result.getData().getData() != null
					&& result.getData().getData().length>0) {
				SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
	            SharedPreferences.Editor editor = settings.edit();
	            Gson gson = new Gson();
	            editor.putString("HomeTab", gson.toJson(result).toString());
	            editor.commit();
			}
				
		}
	}
	
	/**
	 * Fetches the recommended debts, one ADVISE notice and the home banners in sequence; all three
	 * are saved only if the banner reply is non-null.
	 */
	class GetHomePageTask extends AsyncTask<Object, Void, BannerPage> {
		News news;
		DebtBlock homeDebt;
		@Override
		protected BannerPage doInBackground(Object... params) {
			//首页推荐债权
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "");
			homeDebt = HttpHelper.getInstance().doHttpsGet(WelcomeActivity.this,
					"https://www.platform.example/api/debt/queryHomeDebtList", map,
					DebtBlock.class);
			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("pageNumber", "1");
			map1.put("category", "ADVISE");
			map1.put("pageSize", "1");
			//首页注册广告
			news = HttpHelper.getInstance().doHttpsPost(WelcomeActivity.this,
					"https://www.platform.example/api/common/queryNewsPage.do", map1, News.class);
			// map1 still holds the three notice entries when "params" is added for the banner
			// request.
			map1.put("params", "?deviceType=1&status=0&businessType=1&positionType=101");
			return HttpHelper.getInstance().doHttpsGet(WelcomeActivity.this,
					"https://www.platform.example/api/common/queryBannerPage", map1,
					BannerPage.class);
		}

		@Override
		protected void onPostExecute(BannerPage result) {
			super.onPostExecute(result);

			if (result != null) {
				SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
	            SharedPreferences.Editor editor = settings.edit();
	            Gson gson = new Gson();
	            editor.putString("HomePage", gson.toJson(result).toString());
	            editor.commit();
	            // Each commit writes synchronously; a null homeDebt or news is stored as "null".
	            editor.putString("HomeDebt", gson.toJson(homeDebt).toString());
	            editor.commit();
	            editor.putString("HomeNotice", gson.toJson(news).toString());
	            editor.commit();
			}
				
		}
	}
	
	
	/**
	 * Asks whether a trade password is set, started only after a successful login.
	 */
	class TradePasswordExistsTask extends AsyncTask<Object, Void, Response> {
		@Override
		protected Response doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(WelcomeActivity.this,
					"https://www.platform.example/api/user/safety/tradePasswordExists.do", map,
					Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);

			// Records 3 before the check, so a failed request stays 3; a reply gives 1 for status
			// "0" and 2 otherwise.
			TradePwdExists(3);

			if (result != null) {
				if (result.getStatus().equals("0")) {
					TradePwdExists(1);
				} else {
					TradePwdExists(2);
				}
			}
		}
	}
	
	
}
