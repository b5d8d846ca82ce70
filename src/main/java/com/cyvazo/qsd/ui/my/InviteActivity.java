/*
 * Shows the invite-a-friend screen. bindUI picks a share sentence from the "useInterest" extra,
 * draws a QR code for a share link that carries getUserName(), sets up the shared ImageLoader, and
 * then starts two background tasks. GetImgTask fetches banners and stores the first one's name and
 * URL, which the banner click listener reads. InviteListTask fetches the invite total and members
 * into mLists, and when the server reports the user is not logged in it logs in again with the
 * stored credentials and runs once more. The invite button hands mDescribe to InviteWayActivity,
 * so that value is null when the screen was opened without extras.
 */
package com.cyvazo.qsd.ui.my;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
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
import com.cyvazo.qsd.bean.Invite;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.main.AgreeActivity;
import com.cyvazo.qsd.ui.main.SubjectActivity;
import com.eldatro.demo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 邀请好友
 */
public class InviteActivity extends BaseActivity
{

	/** 邀请好友 */
	private Button mInviteBtn;
	/** 累计获得 */
	private TextView mTotalMoneyTxt;
	/** 二维码 */
	private ImageView mQrcode;
	/** 邀请列表 */
	private TextView mInviteTxt;
	/** 列表 */
	private List<User.Data> mLists = new ArrayList<User.Data>();
	/** 图片加载 */
	public ImageLoader imageLoader;
	/** 邀请图片 */
	private RelativeLayout mInviteImg;
	/**
	 * Banner image: GetImgTask loads the first banner into it, and tapping it opens that banner's
	 * page.
	 */
	private ImageView mInviteImg1;
	/**
	 * Display options for the banner, built in bindUI: the same placeholder drawable while
	 * loading, for an empty URI and on failure, cached in memory and on disk, decoded as RGB_565.
	 */
	private DisplayImageOptions options;
	/** 二维码宽 */
	private int QR_WIDTH = 250;
	/** 二维码高 */
	private int QR_HEIGHT = 250;
	/** 描述 */
	private String mDescribe;
	/** banner标题 */
	private String mBannerTitle;
	/** banner链接 */
	private String mBannerUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		onCreated(R.layout.invite);
	}

	@Override
	public void populateUI()
	{
		super.populateUI();
		// The views must be looked up here before bindUI and bindListener use them; otherwise
		// those calls would hit null fields.
		mInviteBtn = (Button) findViewById(R.id.invite_btn);
		mTotalMoneyTxt = (TextView) findViewById(R.id.invite_money_txt);
		mQrcode = (ImageView) findViewById(R.id.qrcode);
		mInviteTxt = (TextView) findViewById(R.id.invite_list_btn);
		mInviteImg = (RelativeLayout) findViewById(R.id.invite_img);
		mInviteImg1 = (ImageView) findViewById(R.id.invite_img1);

	}

	@Override
	public void bindUI()
	{
		super.bindUI();
		mTitleTxt.setText("推荐好友");
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightTxt.setText("推荐规则");
		mRightTxt.setTextColor(getResources().getColor(R.color.color518bee));
		mRightTxt.setVisibility(View.VISIBLE);
		// The extras choose the share sentence; with no bundle, mDescribe stays null and the
		// invite button passes null as "describe".
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null) {
			String useInterest=bundle.getString("useInterest");
			bundle.getString("userMobile");
			if (useInterest!=null) {
				// Zero interest in any of these three spellings counts as nothing earned, so the
				// red-packet sentence is used instead of an earnings tier.
				if (useInterest.equals("0")||useInterest.equals("0.0")||useInterest.equals("0.00")) {
					 mDescribe="我在示例金融已经成功领取了888元红包，你还在犹豫什么？";
				}else {
					// The tiers are checked in rising order and the first upper bound that holds
					// wins. For example, "45.5" fails <=10 and matches <=50, giving the second
					// sentence. A non-numeric value throws NumberFormatException here.
					if(Double.parseDouble(useInterest)<=10)
					{
						mDescribe="我在示例金融已经成功赚取了一顿早饭钱，你还在犹豫什么？";
					}else if(Double.parseDouble(useInterest)<=50)
					{
						mDescribe="我在示例金融已经成功赚取了一杯星巴克，你还在犹豫什么？";
					}else if(Double.parseDouble(useInterest)<=300)
					{
						mDescribe="我在示例金融已经成功赚取了一顿海鲜自助，你还在犹豫什么？";
					}else if(Double.parseDouble(useInterest)<=500)
					{
						mDescribe="我在示例金融已经成功赚取了一副耳机，你还在犹豫什么？";
					}else if(Double.parseDouble(useInterest)<=1000)
					{
						mDescribe="我在示例金融已经成功赚取了一辆山地自行车，你还在犹豫什么？";
					}else if(Double.parseDouble(useInterest)<=5000)
					{
						mDescribe="我在示例金融已经成功赚取了一次国内远途旅行，你还在犹豫什么？";
					}else if(Double.parseDouble(useInterest)<=10000)
					{
						mDescribe="我在示例金融已经成功赚取了一部IPhone7 plus，你还在犹豫什么？";
					}else if(Double.parseDouble(useInterest)<=30000)
					{
						mDescribe="我在示例金融已经成功赚取了一次出国旅行，你还在犹豫什么？";
					}else if(Double.parseDouble(useInterest)<=100000)
					{
						mDescribe="我在示例金融已经成功赚取了一年工资，你还在犹豫什么？";
					}else if(Double.parseDouble(useInterest)>100000)
					{
						mDescribe="我在示例金融已经成功赚取了一辆轿车，你还在犹豫什么？";
					}
				}

			}else {
				// A bundle without "useInterest" falls back to the same red-packet sentence as
				// zero interest.
				mDescribe="我在示例金融已经成功领取了888元红包，你还在犹豫什么？";
			}

		}

		// Encodes the share link with the current user name appended as the mobile parameter and
		// shows it in mQrcode.
		createQRImage("https://www.finance-app.example/template/share/mobile.html?mobile="+getUserName());
		// imageLoader must be set before GetImgTask finishes, because its onPostExecute calls
		// displayImage on this field.
		imageLoader = ImageLoader.getInstance();
		initImageLoader();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.activity_zw)
				.showImageForEmptyUri(R.drawable.activity_zw).showImageOnFail(R.drawable.activity_zw)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// The banner request and the invite-list request are started separately, and their results
		// fill different fields.
		new GetImgTask().execute();
		/** 邀请列表 */
		new InviteListTask().execute(1);
	}

	/**
	 * Configures the singleton ImageLoader with a 12,582,912-byte (12 * 1024 * 1024) LRU memory
	 * cache and an unlimited disk cache under IMAGE_CACHE_PATH in the app's own cache directory.
	 * It also lowers thread priority to NORM_PRIORITY - 2 (3) and sets last-in-first-out task
	 * order.
	 */
	private void initImageLoader()
	{
		// 设置缓存的路径
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), IMAGE_CACHE_PATH);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultOptions).memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024).discCache(new UnlimitedDiscCache(cacheDir))
				.threadPriority(Thread.NORM_PRIORITY - 2).tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}

	@Override
	public void bindListener()
	{
		super.bindListener();
		mInviteImg1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// mBannerTitle is set only after GetImgTask has received a banner, so taps before
				// that, or after an empty response, do nothing.
				if (mBannerTitle!=null) {
					Bundle bundle = new Bundle();
					bundle.putString("title", mBannerTitle);
					bundle.putString("url", mBannerUrl);
					startActivity(SubjectActivity.class,bundle);
				}

			}
		});
		mRightTxt.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("title", "推荐规则");
				bundle.putString("url", getResources().getString(R.string.invite_rule));
				startActivity(AgreeActivity.class, bundle);
			}
		});
		mInviteTxt.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivity(InviteListActivity.class);
			}
		});
		mInviteBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				// Html.fromHtml(...).toString() drops the font tag, so only the plain text of the
				// title is passed on.
				bundle.putString("title", Html.fromHtml("送你<font color='red'>888</font>元红包，点击领取").toString());
				bundle.putString("describe", mDescribe);
				startActivity(InviteWayActivity.class, bundle);
			}
		});
	}

	/**
	 * Requests banners for one fixed query (device type, status, business type, position). On the
	 * UI thread it shows the first banner and keeps its name and URL for the click handler.
	 */
	class GetImgTask extends AsyncTask<Object, Void, BannerPage>
	{
		@Override
		protected BannerPage doInBackground(Object... params)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "?deviceType=1&status=0&businessType=1&positionType=105");
			return HttpHelper.getInstance().doHttpsGet(InviteActivity.this,
					"https://www.finance-app.example/api/common/queryBannerPage", map, BannerPage.class);
		}

		@Override
		protected void onPostExecute(BannerPage result)
		{
			super.onPostExecute(result);
			// 获取图片
			if (result != null && result.getData() != null && result.getData().getData() != null && result.getData().getData().length > 0)
			{
				// Only the first banner in the array is used; any later entries are ignored.
				BannerInfo info = result.getData().getData()[0];
				if (info != null)
				{
					// An empty image URL skips loading, but the name and URL below are still
					// stored, so the banner stays clickable.
					if (info.getImg() != null && !TextUtils.isEmpty(info.getImg()))
					{
						imageLoader.displayImage(info.getImg(),mInviteImg1,options);
					}
					mInviteImg1.setScaleType(ImageView.ScaleType.FIT_XY);
					mBannerTitle = info.getName();
					mBannerUrl = info.getUrl();
				}
			}
		}
	}

	/**
	 * Posts an empty parameter map to the invite-list endpoint. The result either fills the total
	 * and mLists, triggers a re-login and a new run when the message equals user_unlogin, or shows
	 * the server's message.
	 */
	class InviteListTask extends AsyncTask<Object, Void, Invite>
	{
		@Override
		protected Invite doInBackground(Object... params)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(InviteActivity.this,
					"https://www.finance-app.example/api/user/inviteList.do", map, Invite.class);
		}

		@Override
		protected void onPostExecute(Invite result)
		{
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			// mLists is cleared before every result is handled, so a failed or zero-total response
			// leaves it empty rather than holding older entries.
			mLists.clear();
			if (result != null)
			{
				if (result.getStatus() == 0)
				{
					// A total of 0 skips both the total text and the member list, so members are
					// copied only when the total is non-zero.
					if (result.getData() != null && result.getData().getTotalMoney() != 0)
					{
						// 累计收益
						mTotalMoneyTxt.setText(result.getData().getTotalMoney() + "");
						// 列表
						User.Data[] list = result.getData().getMembers();
						if (list != null)
						{
							for (int i = 0; i < list.length; i++)
							{
								mLists.add(list[i]);
							}
						}
					}
				}
				else if (result.getMessage().equals(getString(R.string.user_unlogin)))
				{
					// A re-login happens only when both the stored user name and password are
					// present; otherwise the unlogin response ends here with no message.
					if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd()))
					{
						// 重新登录
						LoginAsyncTask task = new LoginAsyncTask(InviteActivity.this)
						{
							@Override
							public void doPost(Response result)
							{
								// 登录成功
								if (result != null && result.getStatus().equals("0"))
								{
									/** 邀请列表 */
									setLoginToken(getToken());
									// A fresh task is needed because an AsyncTask instance can run
									// only once; the new run repeats all of this result handling.
									new InviteListTask().execute(1);
								}
							}
						};
						task.execute(getUserName(), getPwd());
					}
				}
				else
				{
					// Any other non-zero status just shows the server's message.
					showMessage(result.getMessage());
				}
			}
			else
			{
				// 请求失败
				msgPromit();
			}
		}
	}

	/**
	 * Encodes url as a QR_WIDTH x QR_HEIGHT matrix with a UTF-8 hint, maps each set module to
	 * opaque black and each clear one to opaque white in a row-major pixel array, and shows the
	 * bitmap in mQrcode. A null or empty url leaves the view untouched, and an encoding error is
	 * only printed.
	 */
	public void createQRImage(String url)
	{
		try
		{
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1)
			{
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 逐个像素扫描矩阵，黑白填充
			for (int y = 0; y < QR_HEIGHT; y++)
			{
				for (int x = 0; x < QR_WIDTH; x++)
				{
					if (bitMatrix.get(x, y))
					{
						// Row-major index: pixel (x=3, y=2) lands at 2 * 250 + 3 = 503.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					}
					else
					{
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			// The stride is QR_WIDTH because each row in pixels is exactly one bitmap row wide.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			// 显示到一个ImageView上面
			mQrcode.setImageBitmap(bitmap);
		}
		catch (WriterException e)
		{
			e.printStackTrace();
		}
	}
}
