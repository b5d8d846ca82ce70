/*
 * Sign-in calendar screen that shows the user's consecutive sign-in count, a month grid marking
 * signed and reward days, and a horizontal strip of banner images. bindUI starts three background
 * requests (count, banners, current month's records), and each one's onPostExecute writes its
 * result into the views found in populateUI, so populateUI must run before bindUI. The previous
 * and next month controls clear the calendar's marks, move MonthDateView's selected month, show or
 * hide the arrows, and start a fresh SignInListTask for that month. The image loader and its
 * display options are set up in bindUI before any banner result can be handled.
 */
package com.cyvazo.qsd.ui.signIn;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cyvazo.qsd.bean.BannerInfo;
import com.cyvazo.qsd.bean.BannerPage;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.SignInData;
import com.cyvazo.qsd.bean.SignInInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.dialog.SignInDialog;
import com.cyvazo.qsd.ui.dialog.SignInRewardDialog;
import com.cyvazo.qsd.ui.main.AgreeActivity;
import com.cyvazo.qsd.ui.main.SubjectActivity;
import com.cyvazo.qsd.ui.view.datepicker.DateUtils;
import com.cyvazo.qsd.ui.view.datepicker.MonthDateView;
import com.eldatro.demo.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SignInActivity extends BaseActivity {

	private ImageView mIvLeft;
	private ImageView mIvRight;
	private MonthDateView mMonthDateView;
	private TextView mDateTxt;
	private TextView mPreTxt;
	private TextView mNextTxt;
	private RelativeLayout mPreLayout;
	private RelativeLayout mNextLayout;
	private DisplayImageOptions options;
	public ImageLoader imageLoader;
	private TextView mCountTxt;
	private LinearLayout mImgLayout;
	private LinearLayout mBannerLayout;
	private View mBannerView;
	/**
	 * Collects each banner whose putaway date parses to a time earlier than now; it is only added
	 * to, and banners are drawn whether or not they land here.
	 */
	private List<BannerInfo> mList = new ArrayList<BannerInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.signin);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mIvLeft = (ImageView) findViewById(R.id.iv_left);
		mIvRight = (ImageView) findViewById(R.id.iv_right);
		mMonthDateView = (MonthDateView) findViewById(R.id.monthDateView);
		mDateTxt = (TextView) findViewById(R.id.date_text);
		mPreTxt = (TextView) findViewById(R.id.prev_text);
		mNextTxt = (TextView) findViewById(R.id.next_text);
		mPreLayout = (RelativeLayout) findViewById(R.id.pre_layout);
		mNextLayout = (RelativeLayout) findViewById(R.id.next_layout);
		mCountTxt = (TextView) findViewById(R.id.day_txt);
		mImgLayout = (LinearLayout) findViewById(R.id.img_layout);
		mBannerLayout = (LinearLayout) findViewById(R.id.sign_banner_layout);
		mBannerView = (View)findViewById(R.id.sign_banner_line);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("签到");
		mRightTxt.setText("签到规则");
		mRightTxt.setVisibility(View.VISIBLE);
		mLeftTxt.setVisibility(View.GONE);
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightTxt.setTextColor(getResources().getColor(R.color.color518bee));
		// The count passed in the extras is shown first and then replaced by this request's result
		// if it returns status "0".
		SignInTimesTask signInTimesTask = new SignInTimesTask();
		signInTimesTask.execute();

		QueryActivityListTask queryActivityListTask=new QueryActivityListTask();
		queryActivityListTask.execute();
		// When extras are present, the same bundle is forwarded to a dialog activity: the reward
		// dialog when isSignin is true, otherwise the plain sign-in dialog.
		Bundle mBundle = getIntent().getExtras();
		if(mBundle != null){
			//加载弹出框
			String count = mBundle.getString("count");
			mCountTxt.setText(count);
			mBundle.putString("count", count);
			boolean isSignin = mBundle.getBoolean("isSignin");
			boolean isReward = mBundle.getBoolean("isReward");
			if(isSignin){
				mBundle.putBoolean("isReward", isReward);
				if(isReward){
					mBundle.putSerializable("reward", mBundle.getSerializable("reward"));
				}
				mBundle.putBoolean("isSignin", true);
				startActivity(SignInRewardDialog.class, mBundle);
			}else{
				startActivity(SignInDialog.class, mBundle);
			}
		}
		
		// Calendar.MONTH is zero-based, so it is shifted by one and zero-padded for the request,
		// while the zero-based value still goes to DateUtils.getMonthDays. For example MONTH 1
		// becomes "02", giving the range year-02-01 to year-02-<days in that month>.
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
		int localMonth = currentMonth + 1;
		String localMonthStr = localMonth +"";
		if(localMonthStr.length() == 1){
			localMonthStr = "0"+localMonthStr;
		}
		new SignInListTask().execute(new String[]{currentYear+"-"+localMonthStr+"-01",currentYear+"-"+localMonthStr+"-"+DateUtils.getMonthDays(currentYear,currentMonth)});
		// Assigned in the same UI-thread pass that starts the banner task, so both the loader and
		// options exist before that task's onPostExecute can run on the UI thread.
		imageLoader = ImageLoader.getInstance();
		// 初始化图片加载器
		initImageLoader();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.activity_zw)
				.showImageForEmptyUri(R.drawable.activity_zw).showImageOnFail(R.drawable.activity_zw).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
		mMonthDateView.setTextView(mDateTxt,null);
		// The next arrow and label are hidden while the current month is selected, so the calendar
		// cannot move into future months.
		if(mMonthDateView.getmSelMonth() == Calendar.getInstance().get(Calendar.MONTH)
				&&mMonthDateView.getmSelYear() == Calendar.getInstance().get(Calendar.YEAR)){
			mIvRight.setVisibility(View.GONE);
			mNextTxt.setVisibility(View.GONE);
		}else{
			mIvRight.setVisibility(View.VISIBLE);
			mNextTxt.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		// Shared handler for going back one month; the left arrow delegates here through
		// performClick.
		mPreLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 清除上次的记录
				mMonthDateView.setSignDaysList(null);
				mMonthDateView.setDaysHasThingList(null);
				mMonthDateView.setDaysHasSignList(null);
				mMonthDateView.onLeftClick();
				if(mMonthDateView.getmSelMonth() == Calendar.getInstance().get(Calendar.MONTH)
						&&mMonthDateView.getmSelYear() == Calendar.getInstance().get(Calendar.YEAR)){
					mIvRight.setVisibility(View.GONE);
					mNextTxt.setVisibility(View.GONE);
				}else{
					mIvRight.setVisibility(View.VISIBLE);
					mNextTxt.setVisibility(View.VISIBLE);
				}
				
				// 最多只能向前翻三个月
				if(mMonthDateView.getmSelYear() == Calendar.getInstance().get(Calendar.YEAR)){
					if(Calendar.getInstance().get(Calendar.MONTH) - mMonthDateView.getmSelMonth() >= 3){
						mIvLeft.setVisibility(View.GONE);
						mPreTxt.setVisibility(View.GONE);
					}
				}else{
					if(mMonthDateView.getmSelMonth() - Calendar.getInstance().get(Calendar.MONTH) <=9 ){
						mIvLeft.setVisibility(View.GONE);
						mPreTxt.setVisibility(View.GONE);
					}
				}
				int selectYear = mMonthDateView.getmSelYear();
				int selectMonth = mMonthDateView.getmSelMonth();
				int localMonth = selectMonth + 1;
				String localMonthStr = localMonth +"";
				if(localMonthStr.length() == 1){
					localMonthStr = "0"+localMonthStr;
				}
				// Builds the same first-to-last-day range as bindUI, but for the newly selected
				// month.
				new SignInListTask().execute(new String[]{selectYear+"-"+localMonthStr+"-01",selectYear+"-"+localMonthStr+"-"+DateUtils.getMonthDays(selectYear,selectMonth)});
			}
		});
		mIvLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPreLayout.performClick();
			}
		});
		mNextLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mMonthDateView.setSignDaysList(null);
				mMonthDateView.setDaysHasThingList(null);
				mMonthDateView.setDaysHasSignList(null);
				mMonthDateView.onRightClick();
				if(mMonthDateView.getmSelMonth() == Calendar.getInstance().get(Calendar.MONTH)
						&&mMonthDateView.getmSelYear() == Calendar.getInstance().get(Calendar.YEAR)){
					mIvRight.setVisibility(View.GONE);
					mNextTxt.setVisibility(View.GONE);
				}else{
					mIvRight.setVisibility(View.VISIBLE);
					mNextTxt.setVisibility(View.VISIBLE);
				}
				// Moving forward always brings the selection back inside the three-month window,
				// so the back control is shown again here.
				mIvLeft.setVisibility(View.VISIBLE);
				mPreTxt.setVisibility(View.VISIBLE);
				int selectYear = mMonthDateView.getmSelYear();
				int selectMonth = mMonthDateView.getmSelMonth();
				int localMonth = selectMonth + 1;
				String localMonthStr = localMonth +"";
				if(localMonthStr.length() == 1){
					localMonthStr = "0"+localMonthStr;
				}
				new SignInListTask().execute(new String[]{selectYear+"-"+localMonthStr+"-01",selectYear+"-"+localMonthStr+"-"+DateUtils.getMonthDays(selectYear,selectMonth)});
			}
		});
		mIvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mNextLayout.performClick();
			}
		});
		// Opens the rules page in AgreeActivity, with the title and the URL taken from a string
		// resource.
		mRightTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("title","签到规则");
				bundle.putString("url",getResources().getString(R.string.signin_rule));
				startActivity(AgreeActivity.class,bundle);
			}
		});
	}
	
	/**
	 * Configures the process-wide ImageLoader singleton with a 12 MB LRU memory cache and an
	 * unbounded disc cache in the app's own cache directory. LIFO ordering loads the most recently
	 * requested images first, on threads below normal priority.
	 */
	private void initImageLoader(){
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), IMAGE_CACHE_PATH);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)// 设置下载的图片是否缓存在内存中    
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中    
		.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		        .defaultDisplayImageOptions(defaultOptions) // 设置显示配置    
		        .memoryCache(new LruMemoryCache(12 * 1024 * 1024))
		        .memoryCacheSize(12 * 1024 * 1024)
		        .discCache(new UnlimitedDiscCache(cacheDir)) // 缓存目录 
		        .threadPriority(Thread.NORM_PRIORITY-2)
		        .tasksProcessingOrder(QueueProcessingType.LIFO)
		        .build();// 开始构建    
		ImageLoader.getInstance().init(config);
	}
	
	
	/**
	 * Fetches the banner list with fixed query values and fills the strip with one tappable image
	 * per banner.
	 */
	class QueryActivityListTask extends AsyncTask<Integer, Void, BannerPage>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected BannerPage doInBackground(Integer... params) {
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("params","?deviceType="+1+"&status="+0+"&businessType="+1+"&positionType="+"104");
			return HttpHelper.getInstance().doHttpsGet(SignInActivity.this,"https://www.signapp.example/api/common/queryBannerPage",map,BannerPage.class);
		}

		@Override
		protected void onPostExecute(BannerPage result) {
			super.onPostExecute(result);
			// The strip and its divider stay hidden unless the response has status 0 and at least
			// one banner.
			if(result!=null&&result.getStatus()==0&&result.getData()!=null&&result.getData().getData().length>0){
				mBannerLayout.setVisibility(View.VISIBLE);
				mBannerView.setVisibility(View.VISIBLE);
				for (int i = 0; i < result.getData().getData().length; i++) {
					Calendar curCal = Calendar.getInstance();
					Calendar calPutAway = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// If the putaway date fails to parse, calPutAway keeps the time it was created
					// with, which is not later than curCal.
					try {
						curCal.setTime(new Date());
						calPutAway.setTime(sdf.parse(result.getData().getData()[i].getPutawayDate()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if(calPutAway.compareTo(curCal) < 0){
						mList.add(result.getData().getData()[i]);
					}
					View view = LayoutInflater.from(SignInActivity.this).inflate(R.layout.grid_item, null);
					ImageView imageView = (ImageView) view.findViewById(R.id.ItemImage);
					// Sizes are in pixels: 300x190 only when width is under 1300 and height is
					// under 1500; any larger dimension switches to 450x250.
					if(screenWidth < 1300 && screenHeight < 1500){
						imageView.setLayoutParams(new LinearLayout.LayoutParams(300, 190));
					}else{
						imageView.setLayoutParams(new LinearLayout.LayoutParams(450, 250));
					}

					// Only non-empty URLs are requested; otherwise the view keeps what the
					// grid_item layout gives it.
					if(result.getData().getData()[i].getImg()!=null&&!TextUtils.isEmpty(result.getData().getData()[i].getImg())){
						imageLoader.displayImage(result.getData().getData()[i].getImg(), imageView, options);
					}
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// The banner is stored as the tag so one listener shape can read it back on
					// click and open SubjectActivity with its name and URL.
					view.setTag(result.getData().getData()[i]);
					mImgLayout.addView(view);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BannerInfo mBean = (BannerInfo) v.getTag();
							if(mBean != null){
								Bundle bundle = new Bundle();
								bundle.putString("title", mBean.getName());
								bundle.putString("url", mBean.getUrl());
								startActivity(SubjectActivity.class,bundle);
							}
						}
					});

				}
			}

		}
	}

	/**
	 * Requests the consecutive sign-in count with no query parameters. Here the status is compared
	 * as the string "0", while the other tasks compare an int.
	 */
	class SignInTimesTask extends AsyncTask<String, Void, Response> {
		@Override
		protected Response doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "");
			return HttpHelper.getInstance().doHttpsGet(SignInActivity.this, "https://www.signapp.example/api/activity/sign_in/continuousTimes", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (result != null && result.getStatus().equals("0")) {
				mCountTxt.setText(result.getData());
			}
		}
	}
	
	/**
	 * Expects params[0] as the first day and params[1] as the last day of a month in yyyy-MM-dd
	 * form, and fetches that month's sign-in records.
	 */
	class SignInListTask extends AsyncTask<String, Void, SignInData> {
		@Override
		protected SignInData doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "?minRankDate="+params[0]+"&maxRankDate="+params[1]);
			return HttpHelper.getInstance().doHttpsGet(SignInActivity.this, "https://www.signapp.example/api/activity/sign_in", map, SignInData.class);
		}

		@Override
		protected void onPostExecute(SignInData result) {
			super.onPostExecute(result);
			if (result != null && result.getStatus()==0 && result.getData() != null) {
				SignInInfo[] list = result.getData();
				// An empty list leaves the calendar with whatever lists it already holds; after
				// navigation those are the nulls set by the click handlers.
				if(list!=null && list.length>0){
					List<Integer> mHasThingList = new ArrayList<Integer>();
					List<Integer> mHasSignList = new ArrayList<Integer>();
					List<Integer> mSignDaysList = new ArrayList<Integer>();
					SimpleDateFormat simAllDateFormat = new SimpleDateFormat("yyyy-MM-dd");

					// Each record's day of month is the text after its last '-', so a record dated
					// "...-07" becomes 7. A reward day that is also signed goes into all three
					// lists.
					for(int i=0;i<list.length;i++){
						if(list[i].getIsHavaAward() == 1){//有奖励日期
							mHasThingList.add(Integer.parseInt(list[i].getSignInDate().substring(list[i].getSignInDate().lastIndexOf("-")+1)));
						}
						if(list[i].getIsHavaAward() == 1 && list[i].getIsSign() ==1){//有奖励并且已经签到
							mHasSignList.add(Integer.parseInt(list[i].getSignInDate().substring(list[i].getSignInDate().lastIndexOf("-")+1)));
						}
						if(list[i].getIsSign() ==1){//已经签到
							mSignDaysList.add(Integer.parseInt(list[i].getSignInDate().substring(list[i].getSignInDate().lastIndexOf("-")+1)));
						}
					}
					//将签到的日子传入MonthDateView
					mMonthDateView.setSignDaysList(mSignDaysList);
					mMonthDateView.setDaysHasThingList(mHasThingList);
					mMonthDateView.setDaysHasSignList(mHasSignList);
					// The new lists are set directly on the view, so it is redrawn here to show
					// them.
					mMonthDateView.invalidate();
				}
			}
		}
	}
}
