/*
 * Displays a poster image passed in the launch extras and lets the user send it to a WeChat chat,
 * WeChat Moments, QQ friends or Qzone. bindUI sets up the Tencent and WeChat clients, configures
 * the global image loader and loads the poster from the "img" extra. The share handlers in
 * bindListener then read that image back from the loader's disk cache. populateUI must run before
 * bindUI and bindListener, since both use the view fields it fills. A completed QQ share returns
 * RESULT_OK with a "share" extra of true, while WeChat sends close the screen without setting a
 * result.
 */
package com.cyvazo.qsd.ui.active;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.cyvazo.qsd.utils.Util;
import com.eldatro.demo.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

/****
 * 海报分享
 *
 *
 */
public class PosterShareActivity extends BaseActivity {
	private ImageView mPosterImg;
	private Button mCloseBtn;
	private TextView mWeixinLayout, mPengyqLayout, mQQLayout, mQQkjLayout;// 微信分享,朋友圈,QQ好友分享,QQ空间分享
	public Tencent mTencent;
	private String mShareUrl;
	private String mImg;
	public ImageLoader imageLoader;
	private IWXAPI api;
	private DisplayImageOptions options;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside the window does not close this dialog-like screen; the no-title feature
		// is requested before onCreated receives the layout.
		this.setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(1024, 1024);
		onCreated(R.layout.poster_share);

		// An empty BitmapDrawable replaces the window background, so nothing is drawn behind the
		// poster layout.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void populateUI() {
		super.populateUI();
		// Fills the view fields that bindUI and bindListener dereference.
		mCloseBtn = (Button) findViewById(R.id.close_btn);
		mPosterImg = (ImageView) findViewById(R.id.poster_img);
		mWeixinLayout = (TextView) findViewById(R.id.weixin_txt);
		mPengyqLayout = (TextView) findViewById(R.id.pengyq_txt);
		mQQLayout = (TextView) findViewById(R.id.qq_txt);
		mQQkjLayout = (TextView) findViewById(R.id.qqkj_txt);
	}

	/**
	 * Configures the process-wide ImageLoader singleton with a 12 MB (12 * 1024 * 1024 =
	 * 12,582,912 bytes) LRU memory cache and an unbounded disk cache under IMAGE_CACHE_PATH. It
	 * uses LIFO order, so the most recently requested image loads first.
	 */
	private void initImageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), IMAGE_CACHE_PATH);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultOptions).memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024).discCache(new UnlimitedDiscCache(cacheDir))
				.threadPriority(3).tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}

	@SuppressLint("NewApi")
	@Override
	public void bindUI() {
		super.bindUI();
		// The Tencent instance is created only once per activity, even if bindUI runs again.
		if (mTencent == null)
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		api = WXAPIFactory.createWXAPI(this, WECHATAPPID, true);
		api.registerApp(WECHATAPPID);
		// 关闭
		mCloseBtn.setVisibility(View.VISIBLE);
		imageLoader = ImageLoader.getInstance();
		// Must run before displayImage below, which needs an initialised loader; imageLoader
		// already refers to the same singleton.
		initImageLoader();
		// RGB_565 stores two bytes per pixel, half the memory of ARGB_8888, and drops alpha.
		options = new DisplayImageOptions.Builder().showStubImage(0).showImageForEmptyUri(0).showImageOnFail(0) // 是否图片加载失败后显示空图片
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// Without extras no image is loaded, and the share buttons keep their layout visibility.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mImg = bundle.getString("img");
			mShareUrl = bundle.getString("href");

			imageLoader.displayImage(mImg, mPosterImg, options);
			mPosterImg.setScaleType(ScaleType.FIT_XY);
			// 控制分享方式：1.微信 2.微信朋友圈 3.QQ 4.QQ空间，冒号分隔
			String showShareWay = bundle.getString("showShareWay");
			// An empty or missing value leaves every button as laid out. Otherwise all four are
			// hidden and only the listed codes are shown again. For "1:3", split gives ["1","3"],
			// which shows the WeChat friend and QQ buttons. Unknown numbers are ignored, and a
			// non-numeric token throws NumberFormatException.
			if (!TextUtils.isEmpty(showShareWay)) {
				mWeixinLayout.setVisibility(View.GONE);
				mPengyqLayout.setVisibility(View.GONE);
				mQQLayout.setVisibility(View.GONE);
				mQQkjLayout.setVisibility(View.GONE);
				if (showShareWay.contains(":")) {
					String[] shareWays = showShareWay.split(":");
					for (String shareWay : shareWays) {
						switch (Integer.parseInt(shareWay)) {
						case 1:
							mWeixinLayout.setVisibility(View.VISIBLE);
							break;
						case 2:
							mPengyqLayout.setVisibility(View.VISIBLE);
							break;
						case 3:
							mQQLayout.setVisibility(View.VISIBLE);
							break;
						case 4:
							mQQkjLayout.setVisibility(View.VISIBLE);
							break;

						default:
							break;
						}
					}
				} else {
					// A single code such as "2" shows just the Moments button.
					switch (Integer.parseInt(showShareWay)) {
					case 1:
						mWeixinLayout.setVisibility(View.VISIBLE);
						break;
					case 2:
						mPengyqLayout.setVisibility(View.VISIBLE);
						break;
					case 3:
						mQQLayout.setVisibility(View.VISIBLE);
						break;
					case 4:
						mQQkjLayout.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}
				}
			}
		}

	}

	@Override
	public void bindListener() {
		super.bindListener();
		// 关闭
		mCloseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 微信分享好友
		mWeixinLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// false sends to a WeChat chat session.
				share2weixin(false);

			}
		});
		// 朋友圈
		mPengyqLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// true sends to WeChat Moments.
				share2weixin(true);
			}
		});
		// 分享给qq好友
		mQQLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!MyUtils.isQQClientAvailable(PosterShareActivity.this)) {
					showMessage("您还未安装QQ客户端");
				} else {
					Bundle params1 = new Bundle();
					// QQ shares the poster by the local path of the disk cache file kept for the
					// "img" URL.
					params1.putString("imageLocalUrl",
							imageLoader.getDiscCache().get(mImg).getPath());
					params1.putString("appName", getResources().getString(R.string.app_name));
					params1.putInt("req_type", 5);
					mTencent.shareToQQ(PosterShareActivity.this, params1, qqShareListener);
				}
			}
		});
		// 分享到QQ空间
		mQQkjLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!MyUtils.isQQClientAvailable(PosterShareActivity.this)) {
					showMessage("您还未安装QQ客户端");
				} else {

					Bundle params2 = new Bundle();
					params2.putString("imageLocalUrl",
							imageLoader.getDiscCache().get(mImg).getPath());
					params2.putString("appName", getResources().getString(R.string.app_name));
					params2.putInt("req_type", 5);
					// Same request as the QQ friend share plus the cflag extra, which is the only
					// difference on this Qzone path.
					params2.putInt("cflag", 0x01);
					mTencent.shareToQQ(PosterShareActivity.this, params2, qqShareListener);
				}
			}
		});

	}

	// QQ分享回调监听器
	IUiListener qqShareListener = new IUiListener() {
		// Cancel and error just close the screen and give the caller no RESULT_OK; only onComplete
		// reports a successful share.
		@Override
		public void onCancel() {
			finish();
		}

		@Override
		public void onError(UiError arg0) {
			finish();
		}

		@Override
		public void onComplete(Object response) {
			Intent intent = new Intent();
			intent.putExtra("share", true);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the activity result to the QQ SDK so it can call qqShareListener; super is not
		// called.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		Tencent.handleResultData(data, qqShareListener);
	}

	/**
	 * isTimeline selects Moments (true) or a chat session (false); the image is sent by file path
	 * with a thumbnail attached.
	 */
	private void share2weixin(boolean isTimeline) {
		if (!api.isWXAppInstalled()) {
			showMessage("您还未安装微信客户端");
		} else {
			// Reads the cached poster file; before the image has loaded, a message is shown instead.
			String path = imageLoader.getDiscCache().get(mImg).getPath();
			WXImageObject imageObject = new WXImageObject();

			imageObject.setImagePath(path);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObject;

			Bitmap bmp = BitmapFactory.decodeFile(path);
			// A cached file that cannot be decoded returns here with a message, which keeps the
			// screen open so the user can retry.
			if (bmp == null) {
				showMessage("图片尚未加载完成");
				return;
			}
			// Builds a filtered 150 x 150 thumbnail, then recycles the full bitmap at once, since
			// only the thumbnail is kept.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Tags the request with "img" followed by the current milliseconds, so each send
			// carries its own transaction string.
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			// Closes right after handing the request to WeChat, without waiting for its reply.
			finish();
		}
	}

	// 构造一个唯一的req
	private String buildTransaction(final String type) {
		// A null type yields just the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
