/*
 * Withdrawal screen: the user enters an amount, chooses the wallet balance or the bound bank card
 * as the destination, and is sent to TradePwdActivity with the amount and the channel. bindUI
 * starts three independent background requests, for the tip text, the wallet balance and the bank
 * card. The balance reply sets mMoneyLimit, which the submit handler checks against. The card
 * reply fills the card row and loads its logo through the shared ImageLoader set up in
 * initImageLoader. A text watcher keeps the amount in money form, and both account requests run
 * again after a silent re-login when the server reports an unlogged-in user.
 */
package com.cyvazo.qsd.ui.wallet;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.cyvazo.qsd.bean.WalletInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.protal.TradePwdActivity;
import com.eldatro.demo.R;

import java.io.File;
import java.util.HashMap;

/**
 *
 * @see 描述：转出(提现)界面
 */
public class OutActivity extends BaseActivity {

	private Button mMoneyClearBtn, mSubmitBtn;

	private EditText mMoneyEdt;

	private CheckBox mAccountCb, mCardCb;

	private TextView mAccountTxt, mCardTxt, mBankNameTxt, mBankCardNoTxt,
			mRuleTxt, mRuleTxt1;

	/**
	 * Shared ImageLoader singleton, fetched in bindUI; it can only be used after initImageLoader
	 * has configured it.
	 */
	public ImageLoader imageLoader;

	/**
	 * Balance from the wallet query, kept as text. It stays null until that reply arrives, and
	 * while it is null or empty the submit handler skips the balance check.
	 */
	private String mMoneyLimit;

	private LinearLayout mCardLayout, mYeLayout, mCardCbLayout;
	
	/**
	 * Display settings for the bank logo: resource id 0 for the stub, empty-URI and failure
	 * images, memory and disk caching, RGB_565 decoding and exact scaling. They are built in
	 * bindUI before the bank query starts, because that query's result uses them.
	 */
	private DisplayImageOptions options;

	private ImageView mBankLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands the layout to BaseActivity. bindUI and bindListener use the views looked up in
		// populateUI, so populateUI has to run before them.
		onCreated(R.layout.wallet_out);

	}

	@Override
	public void populateUI() {
		super.populateUI();
		mSubmitBtn = (Button) findViewById(R.id.next_btn);
		mAccountCb = (CheckBox) findViewById(R.id.ye_cb);
		mCardCb = (CheckBox) findViewById(R.id.card_cb);
		mAccountTxt = (TextView) findViewById(R.id.ye_txt);
		mCardTxt = (TextView) findViewById(R.id.card_txt1);
		mCardLayout = (LinearLayout) findViewById(R.id.card_layout);
		mMoneyEdt = (EditText) findViewById(R.id.out_edt);
		mMoneyClearBtn = (Button) findViewById(R.id.out_del_btn);
		mBankLogo = (ImageView) findViewById(R.id.bank_logo);
		mBankNameTxt = (TextView) findViewById(R.id.card_txt);
		mYeLayout = (LinearLayout) findViewById(R.id.ye_layout);
		mCardCbLayout = (LinearLayout) findViewById(R.id.cardcb_layout);
		mRuleTxt = (TextView) findViewById(R.id.use_rule_txt);
		mRuleTxt1 = (TextView) findViewById(R.id.use_rule_txt1);
		mBankCardNoTxt = (TextView) findViewById(R.id.bank_cardno_txt);

	}

	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("转出");
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setTextColor(getResources().getColor(R.color.white));
		
		// Fetches the withdrawal rule text into mRuleTxt1 in the background, independently of the
		// two account queries below.
		new GetTipsTask().execute();

		// Starts disabled because the amount field is empty; the text watcher enables it once
		// something is typed.
		mSubmitBtn.setEnabled(false);

		imageLoader = ImageLoader.getInstance();
		// Configures the singleton before any displayImage call; the bank query that loads the
		// logo starts only after this line.
		initImageLoader();
		
		options = new DisplayImageOptions.Builder()
		.showStubImage(0)          //设置图片下载期间显示的图片
		.showImageForEmptyUri(0)  //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(0)       //设置图片加载或解码过程中发生错误显示的图片		
		.cacheInMemory(true)                 //设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)                   //设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)  //设置图片的解码类型//
		.imageScaleType(ImageScaleType.EXACTLY)
		
		.build();                                                //构建完成
		
		// The two account queries run in parallel and their replies can arrive in either order.
		// Each reply touches only its own views and fields.
		new QueryWalletInfoTask()
			.execute();
		
		new QueryBankInfoTask().execute();
	}

	/**
	 * Configures the global ImageLoader with a 12 MiB LRU memory cache (12 * 1024 * 1024 =
	 * 12,582,912 bytes) and an unbounded disk cache under IMAGE_CACHE_PATH in the app's own cache
	 * directory. It uses thread priority 3 and LIFO order, so the newest request is served first.
	 */
	private void initImageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), IMAGE_CACHE_PATH);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				// You can pass your own memory cache implementation/你可以通过自己的内存缓存实现
				.memoryCacheSize(12 * 1024 * 1024).discCache(
						new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
				.threadPriority(3).tasksProcessingOrder(
						QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}

	@Override
	public void bindListener() {
		super.bindListener();

		mMoneyEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Caps the amount at two decimals. Example: "12.345" has length 6 and its point at
				// index 2, so 6 - 1 - 2 = 3 digits follow the point. The text is cut to indexOf +
				// 3 = 5 chars, giving "12.34", and the cursor is moved to the end.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						mMoneyEdt.setText(s);
						mMoneyEdt.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor placed after the point.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					mMoneyEdt.setText(s);
					mMoneyEdt.setSelection(2);
				}

				// Blocks leading zeros: "05" is reduced to "0", while "0.5" passes because its
				// second char is the point. Each setText in this method fires the watcher again,
				// and the rewritten text passes all three checks unchanged.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						mMoneyEdt.setText(s.subSequence(0, 1));
						mMoneyEdt.setSelection(1);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Only emptiness is checked here; the amount's value is judged on submit.
				if (!TextUtils.isEmpty(s)) {
					mMoneyClearBtn.setVisibility(View.VISIBLE);
					mSubmitBtn.setEnabled(true);
					mSubmitBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_bg));
				} else {
					mMoneyClearBtn.setVisibility(View.GONE);
					mSubmitBtn.setEnabled(false);
					mSubmitBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_unfocus_bg));
				}

			}
		});

		mMoneyClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMoneyEdt.setText("");
			}
		});

		mSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String money = mMoneyEdt.getText().toString();
				
				// Only the exact text "0" is rejected here, so "0." or "0.00" go on to the balance
				// check. That check compares parsed doubles: "100.5" against a limit of "100.00"
				// gives 100.5 > 100.0, which shows the insufficient-balance message.
				if(!TextUtils.isEmpty(money) && money.equals("0")){
					showMessage("转出金额必须大于1元！");
				}else if(!TextUtils.isEmpty(mMoneyLimit) && ( Double.parseDouble(money) > Double.parseDouble(mMoneyLimit))){
					showMessage("余额不足！");
				}else{
					
					Bundle bundle = new Bundle();
					bundle.putInt("result", 2);
					bundle.putBoolean("isPwd", true);
					bundle.putString("outMoney", money);
					// Channel 1 when the balance checkbox is ticked, otherwise 2 for the card. The
					// click handlers below tick one box and clear the other.
					if(mAccountCb.isChecked()){
						bundle.putInt("walletChannel", 1);
					}else{
						bundle.putInt("walletChannel", 2);
					}
					
					
					startActivity(TradePwdActivity.class, bundle);
				}
				
			}
		});
		// The checkbox and its surrounding row do the same thing, so either one works as the tap
		// target. The two boxes act as a radio pair, and choosing the balance hides the card
		// details and both rule texts.
		mAccountCb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAccountCb.setChecked(true);
				mCardCb.setChecked(false);
				mCardLayout.setVisibility(View.GONE);
				mRuleTxt.setVisibility(View.GONE);
				mRuleTxt1.setVisibility(View.GONE);

			}
		});

		mYeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAccountCb.setChecked(true);
				mCardCb.setChecked(false);
				mCardLayout.setVisibility(View.GONE);
				mRuleTxt.setVisibility(View.GONE);
				mRuleTxt1.setVisibility(View.GONE);
			}
		});
		// Choosing the card shows the card row and both rule texts, mirroring the balance handlers
		// above.
		mCardCbLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCardCb.setChecked(true);
				mAccountCb.setChecked(false);
				mCardLayout.setVisibility(View.VISIBLE);
				mRuleTxt.setVisibility(View.VISIBLE);
				mRuleTxt1.setVisibility(View.VISIBLE);
			}
		});
		mCardCb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCardCb.setChecked(true);
				mAccountCb.setChecked(false);
				mCardLayout.setVisibility(View.VISIBLE);
				mRuleTxt.setVisibility(View.VISIBLE);
				mRuleTxt1.setVisibility(View.VISIBLE);
			}
		});

	}
	
	
	
	/**
	 * Posts an empty map to the wallet info endpoint. On status 0 it stores the balance as the
	 * withdrawal limit and shows it in the amount hint.
	 */
	class QueryWalletInfoTask extends
	AsyncTask<Object, Void, WalletInfo> {

@Override
protected WalletInfo doInBackground(Object... params) {
	HashMap<String, Object> map = new HashMap<String, Object>();
	
	return HttpHelper.getInstance().doHttpsPost(OutActivity.this,
			"https://www.wallet-service.example/api/wallet/info.do", map, WalletInfo.class);
}

	@Override
	protected void onPostExecute(WalletInfo result) {
		super.onPostExecute(result);
		removeDialog(LOADING_DEFAULT);
		
		if (result != null) {
			if (result.getStatus() == 0) {
							
				if(result.getData()!=null){
					
					mMoneyLimit = result.getData().getBalance();
					mMoneyEdt.setHint("本次最多可转出" + result.getData().getBalance() + "元");
				}

			} else {
				// When the message matches the not-logged-in string, logs in again with the stored
				// name and password. On a "0" login status it saves the new token and runs a fresh
				// query. With no stored credentials nothing further happens.
				if (result.getMessage().equals(
						getString(R.string.user_unlogin))) {
					if (!TextUtils.isEmpty(getUserName())
							&& (!TextUtils.isEmpty(getPwd()))) {
						LoginAsyncTask asyncTask = new LoginAsyncTask(
								OutActivity.this) {
							@Override
							public void doPost(Response result) {
								if (result != null) {
									if (result.getStatus().equals("0")) {
										setLoginToken(OutActivity.getToken());

										new QueryWalletInfoTask()
												.execute();
									}
								}
							}
						};
						asyncTask.execute(getUserName(), getPwd());
					}

				}
			}
		} else {
			// A null reply means the request itself failed, and this is reported through
			// msgPromit.
			msgPromit();
		}
		
	}
	
}	
	

/**
 * Fetches the bound bank cards; only the first card in the reply is shown.
 */
class QueryBankInfoTask extends
AsyncTask<Object, Void, BankCard> {

@Override
protected BankCard doInBackground(Object... params) {
	HashMap<String, Object> map = new HashMap<String, Object>();
	
	return HttpHelper.getInstance().doHttpsPost(OutActivity.this,
			"https://www.wallet-service.example/api/member/bankCard.do", map, BankCard.class);
}

	@Override
	protected void onPostExecute(BankCard result) {
		super.onPostExecute(result);
		removeDialog(LOADING_DEFAULT);
		
		if (result != null) {
			if (result.getStatus() == 0) {

				// When no card is bound, the card row keeps its layout defaults.
				if (result.getData() == null || result.getData().length == 0) {
					return;
				}

				String cardNo = result.getData()[0].getCardNo() ;
				
				String num = cardNo.substring(
						cardNo.length() - 4,
						cardNo.length());

				mBankNameTxt.setText(result.getData()[0].
						getName());
				
				// Shows the digits after the last "*" of the masked number. Example:
				// "6222****1234" has its last * at index 7, so "1234" is shown.
				mBankCardNoTxt.setText("尾号"+result.getData()[0].
						getCardNo().substring(result.getData()[0].getCardNo().lastIndexOf("*")+1)+"储蓄卡");
	
				if ((result.getData()[0]
						.getIcon() != null && !TextUtils
						.isEmpty(result.getData()[0].getIcon()))) {
					
					if ((result.getData()[0]
							.getIcon() != null && !TextUtils
							.isEmpty(result.getData()[0].getIcon()))) {
				
						// Loads the logo asynchronously with the options built in bindUI; FIT_XY
						// then stretches it to the view's bounds.
						imageLoader.displayImage(result.getData()[0]
										.getIcon(), mBankLogo, options);
					}
					
					mBankLogo
							.setScaleType(ImageView.ScaleType.FIT_XY);
				}

			} else {
				if (result.getMessage().equals(
						getString(R.string.user_unlogin))) {
					if (!TextUtils.isEmpty(getUserName())
							&& (!TextUtils.isEmpty(getPwd()))) {
						LoginAsyncTask asyncTask = new LoginAsyncTask(
								OutActivity.this) {
							@Override
							public void doPost(Response result) {
								if (result != null) {
									if (result.getStatus().equals("0")) {
										setLoginToken(OutActivity.getToken());

										new QueryBankInfoTask().execute();
									}
								}
							}
						};
						asyncTask.execute(getUserName(), getPwd());
					}

				}
			}
		}
		
	}
	
}

/**
 * GETs configuration data with the query "?type=3". On a "0" status with non-empty data it shows
 * that text as the second rule line. Unlike the wallet queries, it neither retries after login nor
 * reports a null reply.
 */
class GetTipsTask extends AsyncTask<Void, Void, Response> {

	@Override
	protected Response doInBackground(Void... params) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("params", "?type=3");
		return HttpHelper.getInstance().doHttpsGet(OutActivity.this,
				"https://www.wallet-service.example/api/common/getConfigureData", map, Response.class);
	}

	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		if (result != null) {

			if (result.getStatus().equals("0")) {

				if (!TextUtils.isEmpty(result.getData())) {

					mRuleTxt1.setText(result.getData());
				}

			}
		}
	}
}

}
