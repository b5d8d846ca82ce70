/*
 * Runs the purchase screen for one investment: it reads the debt, amounts, red envelope and coupon
 * ids, account and bank card from the intent extras, or fetches account and card from the server
 * when no account was passed. popularData then compares the balance with the amount due and picks
 * account, card or combined payment, storing the choice in mPayWay and the card share in mCardPay.
 * For card and combined payment, the code button runs InvestStep1Task, which stores mPayOrderNo
 * and starts a 60-second countdown. The next button then sends the SMS code with that order number
 * through InvestStep2Task. Account payment skips both steps and hands off to the trade password
 * screen.
 */
package com.cyvazo.qsd.ui.project;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.cyvazo.qsd.bean.Account;
import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.WalletInto;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.main.AgreeActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.protal.TradePwdActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
* 描述: 投资支付
*/
@SuppressLint("NewApi")
public class BidPayActivity extends BaseActivity implements View.OnLayoutChangeListener{
	
	private TextView		 mRateTxt;
	private TextView		 mDurationTxt;
	private TextView		 mPromoteRateTxt;
	private TextView		 mStartTimeTxt;
	private Button 			 mGetCodeBtn;
	private Button 			 mNextBtn;
	private EditText 		 mCodeEdt;
	/**
	 * Debt being bought; its id goes into both the trade password bundle and the step-one request,
	 * and its category and duration shape the result page bundle.
	 */
	private DebtInfo 	     mDebtInfo;
	/**
	 * Starts as an empty string but is overwritten by the extra when a bundle exists, so it can
	 * become null if the extra is absent.
	 */
	private String			 mRedEnvelopeId = "";
	private String			 mInterestCouponId = "";
	private TextView		 mUserPayTxt;
	private Button			 mCouponBtn;
	/**
	 * Invest amount as a decimal string; it is parsed with Double.parseDouble in several places,
	 * so a non-numeric extra throws there.
	 */
	private String			 investMoney;
	private TextView		 mBidMoneyTxt;
	/**
	 * Account balance string from the account query; empty, "0" or "0.00" all route to card-only
	 * payment.
	 */
	private String			 mAccountMoney;
	/**
	 * Single-payment upper limit of the bound card; it stays null when no card data arrived, which
	 * turns both upper-limit checks off.
	 */
	private String			 mMax;
	private String           mMin;
	private TextView		 mUserPhoneTxt;
	private TextView		 mCardTxt;
	private ImageView		 mBankLogo,mBankLogo1;
	private TextView		 mCardNameTxt;
	private TextView		 mCardLimitTxt;
	private LinearLayout     mCardLayout;
	private LinearLayout     mPhoneLayout;
	private RelativeLayout   mCodeLayout;
	private View             mCodeLine;
	private View             mPhoneLine;
	/**
	 * Order number returned by step one; step two is refused while it is empty, and it is cleared
	 * before each new code request and after failures.
	 */
	private String           mPayOrderNo;
	private LinearLayout     mAccountPayLayout;
	private LinearLayout     mGroupLayout;
	private TextView  		 mAccountPayTxt;
	private TextView         mCardPayTxt;
	/**
	 * Red envelope amount; only an empty value or exactly "0.0" counts as no envelope in most
	 * checks.
	 */
	private String           redMoney;
	/**
	 * Part of the amount due that the bank card must cover; it stays 0 for account payment.
	 */
	private double           mCardPay;
	private LinearLayout     mPayLayout;
	//图片加载
	public ImageLoader imageLoader; 
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.bid_pay);
	}
	
	
	/**
	 * Stays 0 until popularData runs, and while it is 0 the next button does nothing and step one
	 * sends no payType.
	 */
	private int mPayWay=0;//支付方式：1---账户支付，2---卡支付，3---组合支付
	@Override
	public void populateUI() {
		super.populateUI();
		mNextBtn=(Button) findViewById(R.id.bid_next_btn);
		mGetCodeBtn=(Button) findViewById(R.id.get_code_btn);
		mCodeEdt=(EditText) findViewById(R.id.code_edt);
		mRateTxt=(TextView) findViewById(R.id.detail_rate_txt);
		mDurationTxt=(TextView) findViewById(R.id.detail_duration_txt);
		mPromoteRateTxt=(TextView) findViewById(R.id.promote_rate_txt);
		mStartTimeTxt=(TextView) findViewById(R.id.raise_day_txt);
		mCouponBtn=(Button) findViewById(R.id.coupon_btn);
		mBidMoneyTxt=(TextView) findViewById(R.id.bid_money_txt);
		mUserPayTxt=(TextView) findViewById(R.id.user_pay_txt);
		mUserPhoneTxt=(TextView) findViewById(R.id.user_phone_txt);
		mCardTxt=(TextView) findViewById(R.id.card_txt);
		mBankLogo=(ImageView) findViewById(R.id.bank_logo);
		mCardLayout=(LinearLayout) findViewById(R.id.card_layout);
		mPhoneLayout=(LinearLayout) findViewById(R.id.phone_layout);
		mCodeLayout=(RelativeLayout) findViewById(R.id.code_layout);
		mCodeLine=findViewById(R.id.code_line);
		mPhoneLine=findViewById(R.id.phone_line);
		mAccountPayLayout=(LinearLayout) findViewById(R.id.account_pay_layout);
		//获取根视图
		activityRootView = findViewById(R.id.root_layout);
		mGroupLayout=(LinearLayout) findViewById(R.id.group_pay_layout);
		mBankLogo1=(ImageView) findViewById(R.id.bank_logo1);
		mCardNameTxt=(TextView) findViewById(R.id.card_txt1);
		mCardLimitTxt=(TextView) findViewById(R.id.limit_txt);
		mAccountPayTxt=(TextView) findViewById(R.id.account_pay_txt);
		mCardPayTxt=(TextView) findViewById(R.id.card_pay_txt);
		mPayLayout=(LinearLayout) findViewById(R.id.pay_layout);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("购买");
		//显示左边按钮
		mLeftBtn.setVisibility(Button.VISIBLE);
		
		// The singleton must be initialised by initImageLoader before popularData calls
		// displayImage on it.
		imageLoader = ImageLoader.getInstance();
		
		initImageLoader();
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
			.showStubImage(0) //设置图片下载期间显示的图片
			.showImageForEmptyUri(0) //设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(0)  //设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true)  //设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)  //设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();  //创建配置过得DisplayImageOption对象
		
		// Without extras, neither the amounts nor the account query are set up, so no pay mode is
		// chosen.
		Bundle bundle = getIntent().getExtras();
    	if(bundle != null){
    		mDebtInfo = (DebtInfo) bundle.get("debtInfo");
    		mRedEnvelopeId = bundle.getString("redEnvelopeId");
    		mInterestCouponId = bundle.getString("interestCouponId");
    		investMoney=bundle.getString("investMoney");
    		mBidMoneyTxt.setText(""+ MyUtils.setNumber(investMoney) +"元");
    		redMoney=bundle.getString("redMoney");
    		if(mDebtInfo != null){
    				mRateTxt.setText(""+MyUtils.getNumber(mDebtInfo.getTransferRate()+"")+"");
	    			mPromoteRateTxt.setText("%");
	    			mDurationTxt.setText(mDebtInfo.getDaysLeft()+"天");
    		}
    		// An account passed by the previous screen is used directly; otherwise both account
    		// and card are fetched and popularData runs when the task returns.
    		Account result=(Account) bundle.get("account");
    		BankCard card=(BankCard) bundle.get("bankCard");
    		if(result!=null){
    			popularData(result,card);
    		}else{
    			//查询账户信息
    			showDialog(LOADING_DEFAULT);
    			new QueryAccountInfoTask().execute();
    		}
    		
    	}
    	// The start date shows the moment one day (86,400,000 ms) after the current device time,
    	// formatted as year-month-day.
    	long mServerTime=System.currentTimeMillis();
    	Calendar cal = Calendar.getInstance();  
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		cal.setTime(new Date(mServerTime+(long)24*60*60*1000));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		mStartTimeTxt.setText(sdf.format(cal.getTime()));
	}
	
	/***
	 * 图片异步加载
	 */
	private void initImageLoader() {
		//使用DisplayImageOptions.Builder()创建DisplayImageOptions  
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), IMAGE_CACHE_PATH);
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()  
				     .cacheInMemory(true)  
				     .cacheOnDisc(true)  
				      .build();  
				//使用ImageLoaderConfiguration.Builder创建配置，这个是全局配置,创建全局配置的时候传进去一个对象  
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)  
				  .defaultDisplayImageOptions(defaultOptions)  
				   .memoryCache(new LruMemoryCache(12 * 1024 * 1024))  
					.memoryCacheSize(12 * 1024 * 1024)  
				    .discCache(new UnlimitedDiscCache(cacheDir))  
				.threadPriority(Thread.NORM_PRIORITY-2)  
				.tasksProcessingOrder(QueueProcessingType.LIFO)  
				    .build();  
				//初始化Initialize  
				ImageLoader.getInstance().init(config); 
	}
	
	/**
	 * 倒计时
	 */
	int count=60;
	/**
	 * Drives the code button countdown: each tick lowers count by one and reposts itself after
	 * 1000 ms. The first tick shows 59 and a value of 9 shows as "09秒". At 0 the button is enabled
	 * again. The count is reset to 60 by InvestStep1Task before the first post.
	 */
	Handler handler=new Handler();
	Runnable runnable=new Runnable() {
		public void run() {
			count--;   
            mGetCodeBtn.setEnabled(false);   
            if(count<10){
            	mGetCodeBtn.setText("0"+count+"秒");
            }else{
            	mGetCodeBtn.setText(count+"秒");
            }
            if(count==0) {   
            	handler.removeCallbacks(runnable);
            	mGetCodeBtn.setText("重新获取");   
            	mGetCodeBtn.setEnabled(true);   
            }else{
            	handler.postDelayed(this, 1000);
            }
		};
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The next button is shown again on return, since the keyboard listener may have hidden
		// it.
		mNextBtn.setVisibility(View.VISIBLE);
		activityRootView.addOnLayoutChangeListener(this);
	};
	
	
	@Override
	public void bindListener() {
		super.bindListener();
		// Opens the bank limit page, with the title and the page address taken from a string
		// resource.
		mRightTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
    			bundle.putString("title", "银行限额");
    			bundle.putString("url", getResources().getString(R.string.bank_limit));
    			startActivity(AgreeActivity.class, bundle);
			}
		});
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only modes 1 to 3 act; account payment needs no SMS code, while card and
				// combined payment must pass every check before step two runs.
				switch (mPayWay) {
				case 1://账户支付
					Bundle bundle=new Bundle();
					// These keys form the contract with TradePwdActivity, which performs the
					// account-paid purchase.
					bundle.putInt("result",5);
		    		bundle.putBoolean("isPwd", false);
					bundle.putString("debtId", mDebtInfo.getId()+"");
					bundle.putString("redEnvelopeId", mRedEnvelopeId);
					bundle.putString("interestCouponId", mInterestCouponId);
					bundle.putInt("useAccount", 1);//投资可使用金额
					// intoMoney is the amount left after the red envelope, for example invest
					// "1000" and red "50.0" give 950.0; with no envelope the full amount passes
					// through.
					if(!TextUtils.isEmpty(redMoney)&&!redMoney.equals("0.0")){
						bundle.putString("intoMoney", MyUtils.sub(Double.parseDouble(investMoney),Double.parseDouble(redMoney))+"");
					}else{
						bundle.putString("intoMoney", investMoney);
					}
					bundle.putString("investMoney", investMoney);
					bundle.putSerializable("debtInfo", mDebtInfo);
		    		startActivity(TradePwdActivity.class, bundle);
					break;
				case 2://卡支付
				case 3://组合支付
					// The checks run in order: card share at least 1, at most mMax, code present,
					// code length 4 or 6, and an order number from step one. Only the first
					// failure is shown.
					if(mCardPay<1){
						showMessage("银行卡支付不得小于1元！");
					}else if(mMax!=null&&mCardPay>Double.parseDouble(mMax)){
						showMessage("银行卡支付不得高于"+mMax+"元！");
					}else{
						String code=mCodeEdt.getText().toString();
						if(TextUtils.isEmpty(code)){
							showMessage("验证码不能为空");
						}else{
							if(code.length()!=4&&code.length()!=6){
								showMessage("请输入正确的短信验证码~");
							}else{
								if(TextUtils.isEmpty(mPayOrderNo)){
									showMessage("请获取验证码");
								}else{
									// The button stays disabled until InvestStep2Task re-enables
									// it, which blocks double submission.
									mNextBtn.setEnabled(false);
									showDialog(LOADING_SIMULATION);
									//请求投资第二步
									new InvestStep2Task().execute(new String[]{code,mPayOrderNo});
								}
							}
						}
					}
					break;
				default:
					break;
				}
			}
		});
		
		mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a card share under 2 yuan, an explanation dialog opens and no code is
				// requested. For example, due 1000 and balance 999 gives a share of 1, which stops
				// here.
				if(mPayWay==2||mPayWay==3){//组合支付或者银行卡支付
					//判断是否使用红包
					if(!(TextUtils.isEmpty(redMoney)||redMoney.equals("0.0"))){
						//使用红包
						if(mCardPay<2){//不够卡支付
							Bundle bundle=new Bundle();
							bundle.putInt("dialogType", 14);
							// The message text is HTML with highlighted amounts: the balance, the
							// red envelope and the card share.
							bundle.putString("content", "您当前的账户余额为<font color='#ee2f13'>"+MyUtils.setNumber(mAccountMoney)+"</font>元，使用<font color='#ee2f13'>"+MyUtils.setNumber(redMoney)+"</font>元红包，还需银行卡充值<font color='#ee2f13'>"+MyUtils.setNumber(mCardPay+"")+"</font>元（单笔充值<font color='#ee2f13'>"+2+"</font>元起）");
							startActivity(FocusActivity.class, bundle);
							return;
						}
					}else{//红包未用
						//判断是否支持单独卡支付
						if(mCardPay<2){//不支持卡支付
							Bundle bundle=new Bundle();
							bundle.putInt("dialogType", 14);
							bundle.putString("content", "您当前的账户余额为<font color='#ee2f13'>"+MyUtils.setNumber(mAccountMoney)+"</font>元，还需银行卡充值<font color='#ee2f13'>"+MyUtils.setNumber(mCardPay+"")+"</font>元（单笔充值<font color='#ee2f13'>"+2+"</font>元起）");
							startActivity(FocusActivity.class, bundle);
							return;
						}
					}
					
				}
				// This also runs for account pay. There mCardPay stays 0, so only the upper-limit
				// check applies, and only once mMax has been set from the bank card.
				if(mMax!=null&&mCardPay>Double.parseDouble(mMax)){
					showMessage("银行卡支付不得高于"+mMax+"元！");
				}else{
					// The button is disabled here and re-enabled only by the countdown ending or
					// by a failed step one.
					mGetCodeBtn.setEnabled(false);
					showDialog(LOADING_DEFAULT);
					// Clearing the old order number first means step two cannot reuse a stale
					// order while the new request is in flight.
					mPayOrderNo="";
					// The argument order must match the parameter indexes in InvestStep1Task; the
					// trade password is sent empty on this path.
					new InvestStep1Task().execute(new String[]{investMoney,
							mDebtInfo.getId()+"",mRedEnvelopeId,mInterestCouponId,"",mPayOrderNo});
				}
			}
		});
		
	}
	
	/**
	 * 设置银行图片
	 */

	private void setBankBg(String code) {
		if(code.equals("BOC")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_zhongg));
		}else if(code.equals("ICBC")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_gongs));
		}else if(code.equals("ABC")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_nongy));
		}else if(code.equals("CCB")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_jians));
		}else if(code.equals("CEB")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_guangd));
		}else if(code.equals("CMBC")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_mins));
		}else if(code.equals("SZPAB")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_pinga));
		}else if(code.equals("PAB")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_pinga));
		}else if(code.equals("CITIC")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_zhongx));
		}else if(code.equals("GDB")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_guangf));
		}else if(code.equals("COMM")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_jiaot));
		}else if(code.equals("BCOM")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_jiaot));
		}else if(code.equals("PSBC")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_chux));
		}else if(code.equals("CMB")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_zhaos));
		}else if(code.equals("SPDB")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_puf));
		}else if(code.equals("CIB")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_xingy));
		}else if(code.equals("BCCB")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_beijing));
		}else if(code.equals("HXB")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_huax));
		}else if(code.equals("SHB")){
			mBankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.blogo_shangh));
		}
		
	}
	//判断软键盘弹出状态
	@Override
    public void onLayoutChange(View v, int left, int top, int right,int bottom, int oldLeft, int oldTop, int oldRight,int oldBottom) {
        // The keyboard is inferred from the root view's bottom edge: a smaller bottom hides the
        // next button and a larger one shows it. Zero values, as on the first layout pass, are
        // ignored.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > 0)) {  
            //软键盘弹起
        	mNextBtn.setVisibility(View.GONE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > 0)) {  
            //软键盘关闭
        	mNextBtn.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * 获取服务器时间
	 */
	@SuppressWarnings("unchecked")
	class GetServerTimeTask extends AsyncTask<Object, Void, Response> {
		@Override
		protected Response doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "");
			return HttpHelper.getInstance().doHttpsGet(BidPayActivity.this, 
					"https://www.invest-platform.example/api/common/getServerTime", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			long mServerTime=System.currentTimeMillis();
			if (result != null) {
				mServerTime=Long.parseLong(result.getData());
			}else{
				msgPromit();
			}
			Calendar cal = Calendar.getInstance();  
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			cal.setTime(new Date(mServerTime+(long)24*60*60*1000));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			mStartTimeTxt.setText(sdf.format(cal.getTime()));
		}
	}

	@SuppressWarnings("unchecked")
	private void popularData(Account result,BankCard card) {
		// A status of 0 means the account query succeeded; any other status goes to the relogin
		// branch.
		if(result.getStatus()==0){
			mAccountMoney=result.getData().getBalance();
			if(card!=null){
				// The phone number is masked from its first three and seventh-to-eleventh
				// characters, for example "12345678901" becomes "123****8901"; a number shorter
				// than 11 characters throws.
				mUserPhoneTxt.setText(card.getData()[0].getTel().substring(0,3)+"****"
						+card.getData()[0].getTel().substring(7,11));
						String no = card.getData()[0].getCardNo();
						no = no.substring(no.length() -4, no.length());
						// Only the first card in the list is used for the limits, name, number and
						// icon.
						mMax=card.getData()[0].getSingleUpperLimit();
						mMin=card.getData()[0].getMinAmount();
						// The tail shown is everything after the last '*', so "6222****1234" shows
						// "1234".
						mCardTxt.setText(card.getData()[0].getName()+" (尾号"+card.getData()[0].getCardNo().substring(card.getData()[0].getCardNo().lastIndexOf("*")+1)+")");
						// The same icon fills both logo views, one for the card-only layout and
						// one for the combined layout.
						if(card.getData()[0].getIcon()!=null&&!TextUtils.isEmpty(card.getData()[0].getIcon())){
							imageLoader.displayImage(card.getData()[0].getIcon(), mBankLogo, options);
							mBankLogo.setScaleType(ImageView.ScaleType.FIT_XY);
							
							imageLoader.displayImage(card.getData()[0].getIcon(), mBankLogo1, options);
							mBankLogo1.setScaleType(ImageView.ScaleType.FIT_XY);
						}
						mCardNameTxt.setText(card.getData()[0].getName());
						mCardLimitTxt.setText("单笔限额"+card.getData()[0].getSingleUpperLimit()+"元，每日限额"+card.getData()[0].getDayUpperLimit()+"元");
			}
			// A positive balance can cover the order fully or in part; otherwise the whole amount
			// goes to the card.
			if(!TextUtils.isEmpty(mAccountMoney)&&!(mAccountMoney.equals("0")||mAccountMoney.equals("0.00"))){//账户余额大于0
				//未使用红包时按投资金额计算
				double m1= !TextUtils.isEmpty(redMoney)
						? MyUtils.sub(Double.parseDouble(investMoney),Double.parseDouble(redMoney))
						: Double.parseDouble(investMoney);
				// When the balance covers m1, account payment is chosen and the card, phone and
				// code rows are hidden, since no SMS step is needed.
				if(m1<=Double.parseDouble(mAccountMoney)){//支持账户支付
					mPayWay=1;
					//账户支付
					mAccountPayLayout.setVisibility(View.VISIBLE);
					mCardLayout.setVisibility(View.GONE);
					mPhoneLayout.setVisibility(View.GONE);
					mCodeLayout.setVisibility(View.GONE);
					mCodeLine.setVisibility(View.GONE);
					mPhoneLine.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(redMoney)&&!redMoney.equals("0.0")){
						mUserPayTxt.setText(MyUtils.setNumber(MyUtils.sub(Double.valueOf(Double.parseDouble(investMoney)),Double.valueOf(Double.parseDouble(redMoney)))+"")+"元(红包抵扣"+MyUtils.setNumber(redMoney)+"元)");
					}else{
						mUserPayTxt.setText(MyUtils.setNumber(investMoney)+"元");
					}
				}else{//组合支付
					// The card covers what the balance cannot: m1 950 with balance 900 gives
					// mCardPay 50.
					mPayWay=3;//组合支付

					if(!TextUtils.isEmpty(redMoney)&&!redMoney.equals("0.0")){
						mUserPayTxt.setText(m1+"元(红包抵扣"+redMoney+"元)");
					}else{
						mUserPayTxt.setText(investMoney+"元");
					}
					
					mPhoneLine.setVisibility(View.GONE);
					mPayLayout.setVisibility(View.GONE);
					mCardLayout.setVisibility(View.GONE);
					mAccountPayLayout.setVisibility(View.GONE);
					
					mGroupLayout.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(redMoney)&&!redMoney.equals("0.0")){
						mAccountPayTxt.setText(MyUtils.setNumber(mAccountMoney)+"元(红包抵扣"+MyUtils.setNumber(redMoney)+"元)");
					}else{
						mAccountPayTxt.setText(MyUtils.setNumber(mAccountMoney)+"元");
					}
					
					// MyUtils.sub is used instead of plain subtraction for this difference.
					mCardPay=MyUtils.sub(m1,Double.parseDouble(mAccountMoney));
					
					mCardPayTxt.setText(MyUtils.setNumber(mCardPay+"")+"元");
				}
			}else{
				//银行卡支付
				mCardLayout.setVisibility(View.VISIBLE);
				// With no usable balance, the card pays the full amount due, after the red
				// envelope when there is one.
				mPayWay=2;//银行卡支付

				if(!TextUtils.isEmpty(redMoney)&&!redMoney.equals("0.0")){
					mUserPayTxt.setText(MyUtils.setNumber(MyUtils.sub(Double.valueOf(Double.parseDouble(investMoney)),Double.valueOf(Double.parseDouble(redMoney)))+"")+"元(红包抵扣"+MyUtils.setNumber(redMoney)+"元)");
					mCardPay=MyUtils.sub(Double.parseDouble(investMoney), Double.parseDouble(redMoney));
				}else{
					mUserPayTxt.setText(MyUtils.setNumber(investMoney)+"元");
					mCardPay=Double.parseDouble(investMoney);
				}
				
			}
			
		}else{
			// When the server reports the user as logged out and stored credentials exist, it logs
			// in again and then repeats the account query, which calls popularData again.
			if(result.getMessage().equals(getString(R.string.user_unlogin))
					&&!TextUtils.isEmpty(getUserName())
					&&!TextUtils.isEmpty(getPwd())){
				new LoginAsyncTask(BidPayActivity.this){
					@Override 
					public void doPost(Response result) { 
						if(result!=null&&result.getStatus().equals("0")){
							setLoginToken(getToken());
							new QueryAccountInfoTask().execute();
						}
					}
				}.execute(new String[]{getUserName(), getPwd()});
			}
			
		}
		
	}
	
	/**
	 * 描述: 查询账号信息()
	 */
	@SuppressWarnings("unchecked")
	class QueryAccountInfoTask extends AsyncTask<Object, Void, Account> {
		/**
		 * Set in doInBackground and read in onPostExecute of the same task instance; it stays null
		 * if the card request returns nothing.
		 */
		BankCard card;
		@Override
		protected Account doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The card and the account are fetched one after the other with the same empty
			// parameter map.
			card=HttpHelper.getInstance().doHttpsPost(BidPayActivity.this, 
					"https://www.invest-platform.example/api/member/bankCard.do", map, BankCard.class);
			return HttpHelper.getInstance().doHttpsPost(BidPayActivity.this, 
					"https://www.invest-platform.example/api/user/account/queryAccountInfo.do", map, Account.class);
		}
		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result); 
			// Closes the loading dialog opened in bindUI before starting this task.
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				popularData(result,card);
			}else{
				msgPromit();
			}
		}
	}
	
	
	
	/**
	 * 描述: 投资第一步()
	 */
	@SuppressWarnings("unchecked")
	class InvestStep1Task extends AsyncTask<String, Void, WalletInto> {
		@Override
		protected WalletInto doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The keys take the same order as the array built by the code button listener.
			map.put("investAmount", params[0]);
			map.put("debtId", params[1]);
			map.put("redEnvelopeId", params[2]);
			map.put("interestCouponId", params[3]);
			map.put("tradePassword", params[4]);
			map.put("payOrderNo", params[5]);
			// The server's payType values are not the same as mPayWay: account 1 sends 2, card 2
			// sends 1, and combined 3 sends 3.
			switch (mPayWay) {
			case 1://账户支付
				map.put("payType", 2);
				break;
			case 2://卡支付
				map.put("payType", 1);
				break;
			case 3://组合支付
				map.put("payType", 3);
				break;
			default:
				break;
			}
			return HttpHelper.getInstance().doHttpsPost(BidPayActivity.this, 
					"https://www.invest-platform.example/api/user/order/investStep1.do", map, WalletInto.class);
		}
		@Override
		protected void onPostExecute(WalletInto result) {
			super.onPostExecute(result); 
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				// On success the countdown starts and the order number is kept for step two; a
				// missing data object leaves mPayOrderNo empty, so step two will ask for a new
				// code.
				if(result.getStatus().equals("0")){
					count=60;
					handler.postDelayed(runnable, 1000);
					if(result.getData()!=null){
						mPayOrderNo=result.getData().getPayOrderNo();
					}
				}else{
					// On failure the countdown stops and the button can be pressed again. A
					// relogin here only refreshes the token and does not retry the request.
					handler.removeCallbacks(runnable);
	            	mGetCodeBtn.setText("重新获取");   
	            	mGetCodeBtn.setEnabled(true);  
					if(result.getMessage().equals(getString(R.string.user_unlogin))
							&&!TextUtils.isEmpty(getUserName())
							&&!TextUtils.isEmpty(getPwd())){
						new LoginAsyncTask(BidPayActivity.this){
							@Override
							public void doPost(Response result) { 
								if(result!=null&&result.getStatus().equals("0")){
									setLoginToken(getToken());
								}
							}
						}.execute(new String[]{getUserName(), getPwd()});
					}
					showMessage(result.getMessage());
					mPayOrderNo="";
				}
			}else{
				// With no response at all the countdown was never started, so only the button is
				// re-enabled.
				mGetCodeBtn.setEnabled(true);
				msgPromit();
			}
		}
	}
	
	
	/**
	 * 描述: 投资第二步()
	 */
	@SuppressWarnings("unchecked")
	class InvestStep2Task extends AsyncTask<String, Void, Response> {
		@Override
		protected Response doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("phoneCode", params[0]);
			map.put("payOrderNo", params[1]);
			return HttpHelper.getInstance().doHttpsPost(BidPayActivity.this, 
					"https://www.invest-platform.example/api/user/order/investStep2.do", map, Response.class);
		}
		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			removeDialog(LOADING_SIMULATION);
			// Re-enabled on every outcome, undoing the disable from the next button.
			mNextBtn.setEnabled(true);
			if (result != null) {
				if(result.getStatus().equals("0")){
					MobclickAgent.onEvent(BidPayActivity.this, "investcard");
					//跳转到投标结果页面
					Bundle bundle=new Bundle();
					bundle.putInt("status", 1);
					// Only three category descriptions pass the category to the result page. A
					// duration of 70 or more adds the duration and the purse flag, and the last
					// two categories get the purse flag and amount at any duration.
					if(mDebtInfo.getCategoryDesc().equals("季薪宝")||mDebtInfo.getCategoryDesc().equals("月薪宝")||mDebtInfo.getCategoryDesc().equals("年薪宝")){
						bundle.putString("Category", mDebtInfo.getCategoryDesc());
						if(mDebtInfo.getDuration()>=70){
							bundle.putInt("duration", mDebtInfo.getDuration());
							bundle.putBoolean("isShowPurse", true);
							bundle.putString("money", investMoney);
						}
						if(mDebtInfo.getCategoryDesc().equals("月薪宝")||mDebtInfo.getCategoryDesc().equals("年薪宝")){
							bundle.putBoolean("isShowPurse", true);
							bundle.putString("money", investMoney);
						}
						
					}
		    		// Opens the result page with status 1 and closes this screen.
		    		finishActivity(InvestResActivity.class, bundle);
				}else{
					if(result.getMessage().equals(getString(R.string.user_unlogin))
							&&!TextUtils.isEmpty(getUserName())
							&&!TextUtils.isEmpty(getPwd())){
						new LoginAsyncTask(BidPayActivity.this){
							@Override
							public void doPost(Response result) { 
								if(result!=null&&result.getStatus().equals("0")){
									setLoginToken(getToken());
								}
							}
						}.execute(new String[]{getUserName(), getPwd()});
					}
					showMessage(result.getMessage());
					
					// For any status other than "-777", the countdown stops and the order number
					// is cleared, so a fresh code must be requested. For "-777", both are kept and
					// the user can retry with the same order.
					if(!result.getStatus().equals("-777")){//非-777
						handler.removeCallbacks(runnable);
	            		mGetCodeBtn.setText("重新获取");   
		            	mGetCodeBtn.setEnabled(true); 
		            	mPayOrderNo="";
					}
					
				}
			}else{
				// A missing response leaves the order number and the countdown as they were.
				mGetCodeBtn.setEnabled(true);
				msgPromit();
			}
		}
	}

}
