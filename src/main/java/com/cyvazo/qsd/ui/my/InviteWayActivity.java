/*
 * Shows a compact share panel that sends an invitation link to WeChat friends, WeChat Moments, QQ
 * or Qzone. bindUI builds the title, description and link from defaults. Intent extras can replace
 * these and choose which share targets stay visible, and a given image URL is downloaded on a
 * background thread to a file under external storage. The click listeners from bindListener read
 * those fields to build each platform's request, and WeChat takes the saved file as its thumbnail.
 * QQ and Qzone results go to qqShareListener, which returns a "share" extra to the caller on
 * success and closes the panel.
 */
package com.cyvazo.qsd.ui.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class InviteWayActivity extends BaseActivity{
	/**
	 * Share payload shared by every target: bindUI fills it, GetUserInfoTask may replace
	 * mShareUrl, and the click handlers only read it.
	 */
	private String mTitle,mDescribe,mRefereePhone,mImg,mShareUrl;
	private TextView mWeixinLayout,mPengyqLayout,mQQLayout,mQQkjLayout,mWeiboLayout,mCloseBtn,mMesLayout;
	private LinearLayout mInviteLayout;
	private IWXAPI api;
	private ImageView mQrcode;
	private String path;
	public Tencent mTencent;
	private boolean mShareImg=false;
	/**
	 * Callback for both QQ and Qzone shares. Only onComplete logs the "sharesuccess" event and
	 * sets RESULT_OK with share=true; cancel and error close the panel without setting a result.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			finish();
		}

		@Override
		public void onComplete(Object response) {
			MobclickAgent.onEvent(InviteWayActivity.this, "sharesuccess");
			Intent intent =new Intent();
			intent.putExtra("share", true);
			setResult(RESULT_OK, intent);
			finish();
		}

		@Override
		public void onError(UiError error) {
			finish();
		}
	};

	/**
	 * Builds a full-screen, untitled window that closes when touched outside and fades in, with an
	 * empty BitmapDrawable as its background.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setFinishOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.share);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		Window win = this.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		mWeixinLayout=(TextView)findViewById(R.id.weixin_txt);
		mPengyqLayout=(TextView)findViewById(R.id.pengyq_txt);
		mQQLayout=(TextView)findViewById(R.id.qq_txt);
		mQQkjLayout=(TextView)findViewById(R.id.qqkj_txt);
		mCloseBtn=(TextView)findViewById(R.id.close_btn);
		mInviteLayout=(LinearLayout)findViewById(R.id.invite_layout);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void bindUI() {
		super.bindUI();
		// Folder made of the external storage root plus the package name. saveLogo writes into it
		// and share2weixin reads share_icon.png from it, so both must use this same path.
		path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getPackageName() + "/";
		
		// Creates the QQ client only once per activity instance; doShareToQQ and doShareToQzone
		// skip the share while it is null.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		// WeChat must be registered under the same app id before share2weixin can send requests
		// through api.
		api = WXAPIFactory.createWXAPI(this, WECHATAPPID, true);
		api.registerApp(WECHATAPPID);
		String htmlTitle="送你<font color='red'>888</font>元红包，点击领取";
		// Html.fromHtml followed by toString drops the font markup and keeps only the text,
		// because the share APIs take plain strings.
		Spanned sp=Html.fromHtml(htmlTitle);
		
		mTitle=sp.toString();
		mDescribe=getResources().getString(R.string.share_content);
		mShareUrl= "https://www.shareapp.example/template/share/mobile.html?mobile="+getUserName();
		
		// When extras exist, title and describe replace the defaults even if their keys are
		// absent, in which case they become null. Only href falls back to the mobile link.
		Bundle mBundle=getIntent().getExtras();
		if(mBundle!=null){
			mTitle=mBundle.getString("title");
			mDescribe=mBundle.getString("describe");
			mImg=mBundle.getString("img");
			mShareUrl=mBundle.getString("href", "https://www.shareapp.example/template/share/mobile.html?mobile="+getUserName());
			mShareImg=mBundle.getBoolean("shareImg",false);
			String showShareWay=mBundle.getString("showShareWay");
			// A non-empty showShareWay first hides all four targets and then shows only the ones
			// it lists.
			if(!TextUtils.isEmpty(showShareWay)){
				mWeixinLayout.setVisibility(View.GONE);
				mPengyqLayout.setVisibility(View.GONE);
				mQQLayout.setVisibility(View.GONE);
				mQQkjLayout.setVisibility(View.GONE);
				// Colon-separated codes, for example "1:3", split into ["1","3"] and show WeChat
				// friends and QQ. Codes outside 1 to 4 are ignored, and a non-numeric token makes
				// parseInt throw.
				if(showShareWay.contains(":")){
					String[] string=showShareWay.split(":");
					int size=string.length;
					int x=0;
					for(;x<size;x++){
						switch(Integer.parseInt(string[x])){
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
						}
					}
				}else{
					switch(Integer.parseInt(showShareWay)){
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
					}
				}
			}
			// The image is fetched off the main thread because Android forbids network access
			// there. saveLogo(2) stores it as share_icon.png for the WeChat thumbnail.
			if(!TextUtils.isEmpty(mImg)){
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
							saveLogo(2);
						return null;
					}
				}.execute();
			}
		}
	}
	
	/**
	 * Posts an empty parameter map to the user-info endpoint. On status "0" it rebuilds mShareUrl
	 * with the returned mobile number in place of getUserName().
	 */
	class GetUserInfoTask extends AsyncTask<Void, Void, User> {

		@Override
		protected User doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(InviteWayActivity.this, "https://www.shareapp.example/api/user/queryUserInfo.do", map,User.class);
		}
		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			// Status "0" is the only response treated as success; any other status leaves the link
			// unchanged.
			if(result!=null && result.getStatus().equals("0")){
				User.Data user=result.getData();
				mRefereePhone=user.getMobile();
				mShareUrl= "https://www.shareapp.example/template/share/mobile.html?mobile="+mRefereePhone;
			}
		}
	}
	
	/**
	 * LoH[1] is the panel's top edge on screen. A touch above it, such as y 800 with a top of
	 * 1200, closes the activity, so touching the dimmed area dismisses the panel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int LoH[] = {0,0};
		mInviteLayout.getLocationOnScreen(LoH);
		if(event.getY()<LoH[1]){
			finish();
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		mWeixinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag 0 becomes req.scene in share2weixin and selects a WeChat chat; flag 1 below
				// selects Moments.
				share2weixin(0);
			}
		});
		mPengyqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share2weixin(1);
			}
		});
		mQQLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a QQ client only a message is shown and the panel stays open.
				if(!MyUtils.isQQClientAvailable(InviteWayActivity.this)){
					showMessage("您还未安装QQ客户端");
				}else{
					Bundle params = new Bundle();
					params.putString("title",mTitle);
					params.putString("targetUrl", mShareUrl);
					params.putString("summary", mDescribe);
					// Uses the downloaded image's URL when one was passed and otherwise the app
					// logo URL from resources.
					if(!TextUtils.isEmpty(mImg)){
						params.putString("imageUrl", mImg);
					}else{
						params.putString("imageUrl", getResources().getString(R.string.app_logo_url));
					}
					params.putString("appName", getResources().getString(R.string.app_name));
					// 分享类型：默认图文
					params.putInt("req_type", 1);
					doShareToQQ(params);
				}
			}
		});
		mQQkjLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!MyUtils.isQQClientAvailable(InviteWayActivity.this)){
					showMessage("您还未安装QQ客户端");
				}else{
				    Bundle params = new Bundle();
				    params.putInt("req_type", 1);
				    params.putString("title", mTitle);// 标题
				    params.putString("summary", mDescribe);// 摘要
				    params.putString("targetUrl", mShareUrl);// 内容地址
				    // Qzone takes its images as a string list under "imageUrl" rather than the
				    // single string the QQ share uses.
				    ArrayList<String> imageUrls = new ArrayList<String>();
				    if(!TextUtils.isEmpty(mImg)){
				    	imageUrls.add(mImg);
				    }else{
				    	imageUrls.add(getResources().getString(R.string.app_logo_url));// 网络图片地址
				    }
				    params.putStringArrayList("imageUrl", imageUrls);// 图片地址
				    doShareToQzone(params);
				}
			}
		});
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applies the same fade used on opening before the activity closes.
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				InviteWayActivity.this.finish();
			}
		});
	}
	
	/**
	 * Sends the link as a webpage message with title, description and thumbnail. The activity
	 * closes right after sendReq, without waiting for WeChat and without setting a result.
	 */
	private void share2weixin(final int flag) {
		if (!api.isWXAppInstalled()) {
			showMessage("您还未安装微信客户端");
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mShareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = mTitle;
			msg.description = mDescribe;
			// With an image URL the thumbnail is read from the file saveLogo(2) writes. decodeFile
			// gives null if that file has not been written yet.
			if(!TextUtils.isEmpty(mImg)){
				Bitmap thumb = BitmapFactory.decodeFile(path+ "share_icon.png");
				msg.setThumbImage(thumb);
			}else{
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
				msg.setThumbImage(thumb);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction(null);
			req.message = msg;
			req.scene = flag;
			api.sendReq(req);
			finish();
		}
	}
	
	/**
	 * Returns the current time in milliseconds, with the type as a prefix when one is given.
	 * share2weixin passes null, so its id is only the time.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
						: type + System.currentTimeMillis();
	}
	
	/**
	 * Posting to the main handler lets this be called from any thread, and the null check skips
	 * sharing when no QQ client was created.
	 */
	private void doShareToQQ(final Bundle params) {
		// 在主线程中调用分享
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(InviteWayActivity.this, params, qqShareListener);
				}
			}
		});
	}

	private void doShareToQzone(final Bundle params) {
		// 在主线程中调用分享
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQzone(InviteWayActivity.this, params,qqShareListener);
				}
			}
		});
	}
	
	/**
	 * Both calls pass the result to the QQ SDK so that qqShareListener hears how the QQ or Qzone
	 * share ended.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		Tencent.onActivityResultData(requestCode,resultCode,data,qqShareListener);
		Tencent.handleResultData(data, qqShareListener);
	}
	
	/**
	 * The QR code is drawn as a fixed 150 by 150 bitmap.
	 */
	private int QR_WIDTH=150,QR_HEIGHT=150;
	public void createQRImage(String url) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 逐行逐列把矩阵转换成黑白像素
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// The matrix is flattened row by row, so module (3,2) lands at index
						// 2*150+3 = 303. Set modules become opaque black and the rest opaque
						// white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			mQrcode.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Flag 1 saves the bundled app_icon drawable as app_icon.png. Any other flag downloads mImg
	 * through MyUtils.returnBitMap and saves it as share_icon.png, which share2weixin reads.
	 */
	private void saveLogo(int flag) {
		// Without mounted external storage nothing is written; the Toast is shown on the UI thread,
		// as the download calls this from a background one.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(InviteWayActivity.this, "sd卡读取异常", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Bitmap bmp ;
			String imageName;
			if(flag==1){
				imageName = "app_icon";
				int resID=getResources().getIdentifier(imageName, "drawable", getPackageName());
				bmp = BitmapFactory.decodeResource(getResources(),resID);
			}else{
				imageName = "share_icon";
				bmp = MyUtils.returnBitMap(mImg);
			}
			File SpicyDirectory;
			SpicyDirectory = new File(path);
			// mkdirs creates the package folder and its parents when missing, and does nothing
			// when they already exist.
			SpicyDirectory.mkdirs();
			String filename = path + imageName + ".png";
			File file = new File(filename);
			file.exists();
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(filename);
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Flush and close each have their own try block, so a failed flush still lets the
				// stream close.
				try {
					if (out != null) {
						out.flush();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads the whole URL response into memory, then decodes it. Any IOException while opening or
	 * reading gives null, and bytes that are not an image give null from decodeByteArray.
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new URL(url).openStream(), 1024);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 1024);
			copy(in, out);
			out.flush();
			byte[] data = dataStream.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Copies in blocks of up to 1024 bytes until read returns -1, writing only the bytes read in
	 * each pass so the last partial block is not padded.
	 */
	private static void copy(InputStream in, OutputStream out)throws IOException {
		byte[] b = new byte[1024];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
}
