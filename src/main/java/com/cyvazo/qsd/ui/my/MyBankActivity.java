/*
 * Shows the user's bank card on a screen built through the base activity's hooks. populateUI looks
 * up the views, bindUI sets up the image loader and renders a card passed in the launching intent,
 * and bindListener wires the two buttons. Rendering takes the first card entry and switches on its
 * status: 0 hands off to AddBankResActivity, 1 shows the bound card, and 2 shows the card with a
 * failure text. GetBankCardTask fetches the same data over HTTPS and applies the same switch. When
 * the server says the user is not logged in and stored credentials exist, it logs in again and
 * reruns itself.
 */
package com.cyvazo.qsd.ui.my;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.main.AgreeActivity;
import com.cyvazo.qsd.ui.protal.AddBankActivity;
import com.cyvazo.qsd.ui.protal.AddBankResActivity;
import com.eldatro.demo.R;

import java.io.File;
import java.util.HashMap;

public class MyBankActivity extends BaseActivity {
	private Button mAddBankBtn;
	private TextView mNameTxt, mBankNoTxt,mFailTxt;
	/**
	 * Card read from the intent extras under the key "bankCard"; only bindUI reads it.
	 */
	private BankCard mBankCard;
	public ImageLoader imageLoader;
	private LinearLayout mCardLayout, mDescLayout;
	private ImageView mBankCardIcon;
	/**
	 * Display options for the remote card icon, built in bindUI; initImageLoader builds its own
	 * local options of the same name for the loader defaults.
	 */
	private com.nostra13.universalimageloader.core.DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.my_bank);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		// bindUI and bindListener dereference these fields, so these lookups must be done before
		// either of them runs.
		mAddBankBtn = (Button) findViewById(R.id.addbank_btn);
		mNameTxt = (TextView) findViewById(R.id.bank_name_txt);
		mBankNoTxt = (TextView) findViewById(R.id.bank_card_txt);
		mCardLayout = (LinearLayout) findViewById(R.id.card_layout);
		mDescLayout = (LinearLayout) findViewById(R.id.card_desc_layout);
		mFailTxt = (TextView) findViewById(R.id.card_fail_txt);
		mBankCardIcon = (ImageView) findViewById(R.id.bank_card_icon);
    }
	
	@Override
    public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("银行卡");
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightTxt.setText("银行限额");
		mRightTxt.setVisibility(View.VISIBLE);
		// The loader is a process-wide singleton, and it must be initialised before the
		// displayImage call below can load anything.
		imageLoader = ImageLoader.getInstance();
		initImageLoader();
		// A placeholder id of 0 means no stub, empty-URI or failure image is shown. RGB_565 stores
		// 2 bytes per pixel instead of 4 for ARGB_8888, and EXACTLY scales the decoded image down
		// to the target view size.
		options = new DisplayImageOptions.Builder()
				.showStubImage(0)// 设置图片下载期间显示的图片
				.showImageForEmptyUri(0)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(0)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();// 设置图片以如何的编码方式显示

		// With no extras, or no "bankCard" entry, the screen keeps its layout defaults until
		// something else fills it.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mBankCard=(BankCard)bundle.get("bankCard");
			// A top-level status of 0 marks a usable response; any other status leaves the views
			// untouched.
			if (mBankCard!=null && mBankCard.getStatus()==0) {
				if (mBankCard.getData()!=null && mBankCard.getData().length>0) {
					// Only the first card entry is rendered; any further entries are ignored.
					BankCard.Data info = mBankCard.getData()[0];
					// The add button is visible by default and is hidden only in the success case.
					mAddBankBtn.setVisibility(View.VISIBLE);
					switch (info.getStatus()) {
					case 0:
						// A pending card (status 0) leaves this screen for AddBankResActivity
						// through the base class's finishActivity.
						finishActivity(AddBankResActivity.class);
						break;
					case 1:// 成功
						// When mType is 1, the background is chosen by bank code and a remote icon
						// is loaded. Any other mType uses name matching, which also puts a bank
						// logo beside the name text.
						if (mType==1) {
							if (info.getCode()!=null) {
								setBankBg(info.getCode());
							}
							if (info.getIcon() != null && !TextUtils.isEmpty(info.getIcon())) {
								if (info.getIcon() != null && !TextUtils.isEmpty(info.getIcon())) {
									imageLoader.displayImage(info.getIcon(), mBankCardIcon, options);
								}
								// FIT_XY stretches the loaded icon to the view's bounds and
								// ignores its aspect ratio.
								mBankCardIcon.setScaleType(ImageView.ScaleType.FIT_XY);
							}
						}else {
							String name=info.getName();
							setBankBgCJ(name);
						}
						mAddBankBtn.setVisibility(View.GONE);
						mNameTxt.setText(info.getName());
						mBankNoTxt.setText(info.getCardNo());
						break;
					case 2:// 失败
						// setBankBgCJ below always sets a background, so after this case the
						// name-based background is the one that stays.
						if (info.getCode()!=null) {
							setBankBg(info.getCode());
						}
						String name=info.getName();
						setBankBgCJ(name);
						mNameTxt.setText(info.getName());
						mBankNoTxt.setText(info.getCardNo());
						// The failure text takes the place of the card description.
						mDescLayout.setVisibility(View.GONE);
						mFailTxt.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * 初始imageLoader
	 */
	private void initImageLoader() {
		// Downloaded images are cached on disc in the app's own directory under IMAGE_CACHE_PATH.
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				IMAGE_CACHE_PATH);
		//显示图片的配置
		com.nostra13.universalimageloader.core.DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		// The memory cache holds 12 * 1024 * 1024 = 12,582,912 bytes, and the disc cache has no
		// size cap. Loader threads run at NORM_PRIORITY - 2 = 3, below the UI thread. LIFO order
		// loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
		.defaultDisplayImageOptions(options)
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		// Opens AgreeActivity with the title "银行限额" and the URL from the bank_limit string
		// resource.
		mRightTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "银行限额");
				bundle.putString("url",getResources().getString(R.string.bank_limit));
				startActivity(AgreeActivity.class, bundle);
			}
		});
		
		// Opens AddBankActivity so the user can bind a card.
		mAddBankBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(AddBankActivity.class);
			}
		});
	}

	/**
	 * 设置银行背景
	 * 
	 * @param code
	 */
	private void setBankBg(String code) {
		// Matches the code exactly and case-sensitively, so a null code would throw; both callers
		// check for null first. Several codes share one drawable: "SZPAB" and "PAB" both give
		// card_pa, and "COMM", "BCOM" and "SPDB" all give card_pufa. An unknown code such as "XYZ"
		// falls through to card_zhaohang.
		if (code.equals("BOC")) {// 中国银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_zg));
		} else if (code.equals("ICBC")) {// 工商银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_gs));
		} else if (code.equals("ABC")) {// 农业银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_nh));
		} else if (code.equals("CCB")) {// 建设银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_js));
		} else if (code.equals("CEB")) {// 光大银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_gd));
		} else if (code.equals("CMBC")) {// 民生银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_ms));
		} else if (code.equals("SZPAB")) {// 平安银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_pa));
		} else if (code.equals("PAB")) {// 平安银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_pa));
		} else if (code.equals("CITIC")) {// 中信
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_zx));
		} else if (code.equals("GDB")) {// 广发
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_gf));
		} else if (code.equals("COMM")) {// 交通银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_pufa));
		} else if (code.equals("BCOM")) {// 交通银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_pufa));
		} else if (code.equals("PSBC")) {// 邮政储蓄
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_cx));
		} else if (code.equals("CMB")) {// 招商银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_zhaohang));
		} else if (code.equals("SPDB")) {// 浦发银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_pufa));
		} else if (code.equals("CIB")) {// 兴业银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_xy));
		} else if (code.equals("BCCB")) {// 北京银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_beijing));
		} else if (code.equals("HXB")) {// 华夏银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_beijing));
		} else if (code.equals("SHB")) {// 上海银行
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_beijing));
		} else {
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_zhaohang));
		}
	}
	

	/**
	 * 按银行名称设置银行图标和背景
	 * 
	 * @param name
	 */
	private void setBankBgCJ(String name) {
		// Tests substrings in the order written, and the first hit wins. For example, a name
		// containing "工商银行" stops at the second branch, even if a later keyword also appears in
		// it. A name that matches none of the keywords gets the chux logo and the card_cx
		// background.
		if (name.contains("中国银行")) {// 中国银行
			mNameTxt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.blogo_zhongg), null, null, null);
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_zg));
		} else if (name.contains("工商银行")) {// 工商银行
			mNameTxt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.blogo_gongs), null, null, null);
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_gs));
		} else if (name.contains("农业银行")) {// 农业银行
			mNameTxt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.blogo_nongy), null, null, null);
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_nh));
		} else if (name.contains("建设银行")) {// 建设银行
			mNameTxt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.blogo_jians), null, null, null);
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_js));
		} else if (name.contains("光大银行")) {// 光大银行
			mNameTxt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.blogo_guangd), null, null, null);
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_gd));
		} else if (name.contains("民生银行")) {// 民生银行 
			mNameTxt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.blogo_mins), null, null, null);
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_ms));
		} else if (name.contains("平安银行")) {// 平安银行
			mNameTxt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.blogo_pinga), null, null, null);
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_pa));
		} else if (name.contains("中信银行")) {// 中信
			mNameTxt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.blogo_zhongx), null, null, null);
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_zx));
		} else if (name.contains("广发银行")) {// 广发
			mNameTxt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.blogo_guangf), null, null, null);
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_gf));
		} else if (name.contains("兴业银行")) {// 兴业
			mNameTxt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.blogo_xingy), null, null, null);
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_xy));
		} else {// 邮政储蓄
			mNameTxt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.blogo_chux), null, null, null);
			mCardLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.card_cx));

		}
	}
	
	/**
	 * 获取用户银行卡类
	 *
	 */
	class GetBankCardTask extends AsyncTask<Object, Void, BankCard> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is removed at the start of onPostExecute, whatever the result.
			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected BankCard doInBackground(Object... params) {
			// The request sends an empty parameter map, and HttpHelper parses the response into a
			// BankCard.
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			String bankCardUrl = "https://www.lender-site.example/api/member/bankCard.do";
			BankCard bankCard = HttpHelper.getInstance()
					.doHttpsPost(MyBankActivity.this, bankCardUrl, paramsMap,
							BankCard.class);
			return bankCard;
		}

		@Override
		protected void onPostExecute(BankCard result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			// A null result, such as a failed request, is handled by the base class's msgPromit.
			if (result != null) {
				if (result.getStatus() == 0) {
					// This is the same status switch as in bindUI, except that the success case
					// loads no remote icon.
					if (result.getData() != null && result.getData().length > 0) {
						BankCard.Data info = result.getData()[0];
						mAddBankBtn.setVisibility(View.VISIBLE);
						switch (info.getStatus()) {
						case 0:
							finishActivity(AddBankResActivity.class);
							break;
						case 1:// 成功
							if (mType==1) {
								if (info.getCode()!=null) {
									setBankBg(info.getCode());
								}
							}else {
								String name=info.getName();
								setBankBgCJ(name);
							}
							mAddBankBtn.setVisibility(View.GONE);
							mNameTxt.setText(info.getName());
							mBankNoTxt.setText(info.getCardNo());
							break;
						case 2:// 失败
							if (info.getCode()!=null) {
								setBankBg(info.getCode());
							}
							String name=info.getName();
							setBankBgCJ(name);
							mNameTxt.setText(info.getName());
							mBankNoTxt.setText(info.getCardNo());
							mDescLayout.setVisibility(View.GONE);
							mFailTxt.setVisibility(View.VISIBLE);
							break;

						default:
							break;
						}
					} else {// 没有银行卡信息
						// With no card entries, the user is sent on to AddBankActivity with an
						// empty bundle.
						Bundle bundle = new Bundle();
						finishActivity(AddBankActivity.class, bundle);
					}
				} else {
					// Only the not-logged-in message triggers a retry; any other non-zero status
					// shows nothing.
					if (result.getMessage().equals(
							getString(R.string.user_unlogin))) {// 用户未登陆
						// A silent login is tried only when both the stored user name and password
						// are non-empty.
						if (!TextUtils.isEmpty(getUserName())
								&& !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(MyBankActivity.this) {
								@Override
								public void doPost(Response result) {
									if (result != null
											&& result.getStatus().equals("0")) {
										// After a login with status "0", the new token is stored
										// first, then a new task is started, because an AsyncTask
										// instance can be executed only once.
										setLoginToken(getToken());
										new GetBankCardTask().execute();
									}
								}
							}.execute(getUserName(), getPwd());
						}
					}
				}

			} else {
				msgPromit();
			}
		}
	}

	
}
