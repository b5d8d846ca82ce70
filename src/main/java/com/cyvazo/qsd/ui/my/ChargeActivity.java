/*
 * Drives a recharge screen. It loads the user's bank card, either from the launching intent or
 * from the bankCard endpoint, and uses that card's minimum and single-transaction limit to check
 * the typed amount before submitting. When mType is 1 the flow is three chained requests. The
 * trade password is checked first. Step1 then returns an order number into mToken and starts a
 * 60-second resend countdown. Step2 finally sends the amount, the SMS code and that order number.
 * For any other mType, the amount and password go in one recharge request. The field locking, the
 * countdown runnable and the flags mToken, mIsSendCode and mIsOtherError are state shared by all
 * these callbacks, which run on the main thread.
 */
package com.cyvazo.qsd.ui.my;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.view.InputMethodRelativeLayout;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

/**
 * 充值
 */
public class ChargeActivity extends BaseActivity implements InputMethodRelativeLayout.OnSizeChangedListenner {

    /**
     * Submits the recharge; in the SMS flow it is disabled while a step2 request is in flight and
     * re-enabled when that request returns.
     */
    private Button mNextBtn;
    
    /**
     * Amount field. Its two watchers keep it a decimal with at most two places and toggle
     * mClearBtn, and it stays locked from a code request until the flow unlocks it again.
     */
    private EditText mMoneyEdt;

    /**
     * Shows the balance from the intent's "money" extra, formatted by MyUtils.setNumber.
     */
    private TextView mYueTxt;

    /**
     * Filled by poplarData with the card's single and daily limits.
     */
    private TextView mBankCardNoTxt;// 单笔额度等
    
    /**
     * Process-wide loader singleton, fetched and configured in bindUI before any logo is shown.
     */
    public ImageLoader imageLoader;
    /**
     * Display options for the bank logo, built in bindUI.
     */
    private DisplayImageOptions options;
    /**
     * Only gets an image when mType is 1 and the card has a non-empty icon URL.
     */
    private ImageView mBankLogo;

    private String mBankCode;

    /**
     * Trade password; checked by CheckTradePwdTask before a code is sent, or posted directly as
     * "password" in the non-SMS flow.
     */
    private EditText mPwdEdt;
    
    /**
     * SMS code typed by the user; only 4 or 6 characters are accepted.
     */
    private EditText mCodeEdt;
    
    /**
     * This row and its divider are visible only when mType is 1.
     */
    private RelativeLayout mSftCodeLayout;
    
    private View mSftCodeLine;

    /**
     * Order number returned by step1 and sent as orderNo in step1 and step2. Empty means no valid
     * code request, and the next button then refuses to submit in the SMS flow.
     */
    private String mToken = "";

    private TextView mCardTxt;// 银行卡

    /**
     * Replaced by the card's minAmount when that value is non-empty; if it ever is empty, both
     * checks fall back to a minimum of 2.
     */
    private String mMin = "0";//最低充值金额
    /**
     * Upper bound for one recharge, overwritten by the card's single limit and parsed as a double
     * in both amount checks.
     */
    private String mMax = "500000";

    private TextView mIconMoney, mIconPwd, mIconCode;

    /**
     * Opens MoneyDetailActivity with status 2, the same as the title bar's right text.
     */
    private TextView mChargeRecordTxt;
    
    /**
     * Its label doubles as the countdown display while a code is valid.
     */
    private Button mGetCodeBtn;//按钮
    
    /**
     * Each button clears its field; visibility follows whether the field has text, and both are
     * hidden while the fields are locked.
     */
    private Button mClearBtn,mPwdDelBtn;
    
    /**
     * Set in every step1 reply, successful or not, and never reset in this class.
     */
    private boolean mIsSendCode = false;
    
    /**
     * Set only by a failed step2 (status other than "-777") and cleared at the start of each step2
     * reply; it decides whether the end of a countdown unlocks the amount field.
     */
    private boolean mIsOtherError = false;
    
    
    
    /**
     * Seconds left in the countdown; reset to 60 before each new countdown starts.
     */
    int count=60;
    /**
     * Created during construction on the main thread, so the runnable's view updates run on the UI
     * thread.
     */
    Handler handler = new Handler();
    /**
     * One countdown tick, first posted one second after step1 succeeds. Each tick decrements count
     * and keeps the amount field, the password field and the code button locked for the whole
     * countdown.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count--;
            mGetCodeBtn.setEnabled(false);
            mMoneyEdt.setEnabled(false);
            mPwdEdt.setEnabled(false);
            mClearBtn.setVisibility(View.GONE);
            mPwdDelBtn.setVisibility(View.GONE);
            // Pads to two digits: count 9 shows "09秒" and count 10 shows "10秒".
            if(count<10){
            mGetCodeBtn.setText("0"+count+"秒");
            }else{
            mGetCodeBtn.setText(count+"秒");
            }
            // At zero, the "00秒" label just set is immediately replaced by "重新获取". The password
            // field unlocks, but the amount field stays locked unless a failed step2 set
            // mIsOtherError.
            if(count==0){
            	handler.removeCallbacks(runnable);
            	mGetCodeBtn.setText("重新获取");
            	mGetCodeBtn.setEnabled(true);
            	mPwdEdt.setEnabled(true);
            	mPwdDelBtn.setVisibility(View.VISIBLE);
            	if(mIsOtherError){
            		mMoneyEdt.setEnabled(true);
                    mClearBtn.setVisibility(View.VISIBLE);            		
            	}
            }
            else{
                // Re-posting itself keeps the countdown going; starting from 60, the sixtieth tick
                // reaches zero and stops.
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.charge);
    }

    @Override
    public void populateUI() {
        super.populateUI();

        mNextBtn = (Button) findViewById(R.id.next_btn);
        
        mClearBtn = (Button)findViewById(R.id.charge_clear_btn);
        

        mMoneyEdt = (EditText) findViewById(R.id.charge_money_edt);

        mYueTxt = (TextView) findViewById(R.id.yue_txt);

        mBankCardNoTxt = (TextView) findViewById(R.id.bank_cardno_txt);

        
        mBankLogo = (ImageView) findViewById(R.id.bank_logo);

        mPwdEdt = (EditText) findViewById(R.id.tradepwd_edt);
        mPwdDelBtn = (Button)findViewById(R.id.pwd_del_btn);

        
        mGetCodeBtn = (Button) findViewById(R.id.get_code_btn);

        mCodeEdt = (EditText) findViewById(R.id.code_edt);
        
        mSftCodeLayout = (RelativeLayout)findViewById(R.id.sft_code_layout);
        mSftCodeLine = findViewById(R.id.sft_code_line);
       
        

        mIconMoney = (TextView) findViewById(R.id.icon_money);
        mIconPwd = (TextView) findViewById(R.id.icon_pwd);
        mIconCode = (TextView) findViewById(R.id.icon_code);

        // These four views are inherited fields of the base class, assigned here from this
        // screen's layout.
        activityRootView = findViewById(R.id.root_layout);
        mKeyHideBtn = (Button) findViewById(R.id.key_finish);
        mPreFocusBtn = (Button) findViewById(R.id.pre_focus);
        mNextFocusBtn = (Button) findViewById(R.id.next_focus);
        
        mCardTxt = (TextView) findViewById(R.id.card_txt);
        
        mChargeRecordTxt = (TextView)findViewById(R.id.charge_record_txt);

    }

    @Override
    public void bindUI() {
        super.bindUI();

        mTitleTxt.setText("充值");
        mLeftBtn.setVisibility(View.VISIBLE);
        
        // The right title text opens the recharge record list; its listener is set in
        // bindListener.
        mRightTxt.setText("充值记录");
        mRightTxt.setVisibility(View.VISIBLE);
        
        // initImageLoader must configure the singleton before the options below are used with
        // displayImage in poplarData.
        imageLoader=ImageLoader.getInstance();
        initImageLoader();
        
        // Resource id 0 means no placeholder for loading, an empty URI or a failure. RGB_565 takes
        // 2 bytes per pixel instead of 4 for ARGB_8888, and EXACTLY scales the decoded bitmap to
        // the target size.
        options = new DisplayImageOptions.Builder()
        .showStubImage(0)          // 设置图片下载期间显示的图片
        .showImageForEmptyUri(0)  // 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(0)       // 设置图片加载或解码过程中发生错误显示的图片
        .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
        .cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
        .bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
        

        // The card may arrive already fetched in the "bankCard" extra. With no extras, or no such
        // extra, GetBankCardTask fetches it, and until it returns mMin and mMax keep their
        // defaults of "0" and "500000".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mYueTxt
                    .setText(MyUtils.setNumber("" + bundle.getString("money")));

            Object obj = bundle.get("bankCard");
            if (obj != null) {
                BankCard result = (BankCard) obj;
                poplarData(result);
            } else {
                new GetBankCardTask().execute();
            }
        } else {
            new GetBankCardTask().execute();
        }

        // mType, a base-class field, selects the SMS flow. Value 1 shows the code row and makes
        // the next button require mToken.
        if(mType==1){
        	 mSftCodeLayout.setVisibility(View.VISIBLE);
             mSftCodeLine.setVisibility(View.VISIBLE); 
        }else{
	       	   mSftCodeLayout.setVisibility(View.GONE);
	           mSftCodeLine.setVisibility(View.GONE);
       }  

    }

    /**
     * Configures the shared loader with a 12 * 1024 * 1024 = 12,582,912-byte LRU memory cache and
     * an unbounded disc cache under IMAGE_CACHE_PATH. It also sets thread priority 3 and LIFO
     * queueing, so the most recently requested image is loaded first.
     */
    private void initImageLoader() {
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), IMAGE_CACHE_PATH); 
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new LruMemoryCache(12 * 1024 * 1024))
                .memoryCacheSize(12 * 1024 * 1024)
                .discCache(new UnlimitedDiscCache(cacheDir))  //自定义缓存路径
                .threadPriority(3) //设置线程的优先级 
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
    

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
    }

    @Override
    @SuppressLint("NewApi")
    public void bindListener() {
        super.bindListener();
        
        // Opens the money detail list with status 2.
        mChargeRecordTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
                bundle.putInt("status", 2);
                startActivity(MoneyDetailActivity.class,bundle);
                
			}
		});

        mKeyHideBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state rather than only hiding it;
                // HIDE_NOT_ALWAYS applies to the hiding direction.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏

            }
        });

        // The focus listeners and the prev/next buttons treat money → password → code as a fixed
        // chain. Prev is disabled on money and next is disabled on code. Throughout, the "_up"
        // drawables go with a disabled end button and the "_up1" drawables with an enabled one.
        // Only this listener checks hasFocus; the other two also run on focus loss.
        mMoneyEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPreFocusBtn.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.back_btn_up));
                    mNextFocusBtn.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.right_btn_up1));
                    mNextFocusBtn.setEnabled(true);
                    mPreFocusBtn.setEnabled(false);
                }
            }
        });

        mPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.right_btn_up1));
                mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.back_btn_up1));
                mNextFocusBtn.setEnabled(true);
                mPreFocusBtn.setEnabled(true);
            }
        });
        
        mCodeEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.right_btn_up));
                mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.back_btn_up1));
                mNextFocusBtn.setEnabled(false);
                mPreFocusBtn.setEnabled(true);
            }
        });
        
        

        // Moves focus forward one field; on the code field the button is disabled and this click
        // does nothing.
        mNextFocusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMoneyEdt.isFocused()) {
                    mPwdEdt.requestFocus();
                    mNextFocusBtn.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.right_btn_up1));
                    mPreFocusBtn.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.back_btn_up1));
                    mNextFocusBtn.setEnabled(true);
                    mPreFocusBtn.setEnabled(true);
                }else if(mPwdEdt.isFocused()){
                	mCodeEdt.requestFocus();
            		mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.right_btn_up));
                    mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.back_btn_up1));
                    mNextFocusBtn.setEnabled(false);
                    mPreFocusBtn.setEnabled(true);
                }
            }
        });

        // Moves focus back one field; on the amount field the button is disabled and this click
        // does nothing.
        mPreFocusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPwdEdt.isFocused()) {
                    mMoneyEdt.requestFocus();
                    mPreFocusBtn.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.back_btn_up));
                    mNextFocusBtn.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.right_btn_up1));
                    mNextFocusBtn.setEnabled(true);
                    mPreFocusBtn.setEnabled(false);
                }else if(mCodeEdt.isFocused()){
                	mPwdEdt.requestFocus();
        			mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
        			mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
        			mNextFocusBtn.setEnabled(true);
        			mPreFocusBtn.setEnabled(true);
                }
            }
        });
        
        // Validates the amount before any request. An empty amount is refused; otherwise it must
        // reach mMin (or 2 when mMin is empty) and must not exceed mMax. Example: with mMin "100"
        // and mMax "50000", "99.5" is refused as too low, "60000" as too high, and "500" passes.
        mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String money = mMoneyEdt.getText().toString();
                String tradePwd = mPwdEdt.getText().toString();
                if (TextUtils.isEmpty(money)) {
                    showMessage("请输入充值金额~");
                }else {
                    if (!TextUtils.isEmpty(mMin)) {
                        if (Double.parseDouble(money) < Double.parseDouble(mMin)) {
                            showMessage("单笔充值最低" + mMin + "元起");
                            return;
                        }
                    } else if (Double.parseDouble(money) < 2) {
                        showMessage("单笔充值最低2元起");
                        return;
                    }

                    double max = Double.parseDouble(mMax);
                    if(Double.parseDouble(money) > max ){
                        showMessage("尊敬的用户您好，您的银行卡单次最大可充值金额" + mMax + "元，请重新输入金额");
                        return;
                    }
                    
                    
                    // Locks the inputs and clears any earlier order number before checking the
                    // password. The failure and null paths of CheckTradePwdTask and sendCode
                    // re-enable the code button and both fields.
                    mGetCodeBtn.setEnabled(false);
                    mMoneyEdt.setEnabled(false);
                    mClearBtn.setVisibility(View.GONE);
                    mPwdEdt.setEnabled(false);
                    showDialog(LOADING_XML_DEPOTACTIVITY);
                    mToken = "";
                    new CheckTradePwdTask().execute(tradePwd);
                    
                    
                    
                }
            }
        });
        
        // Closes this screen.
        mLeftTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        
        mRightTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
                bundle.putInt("status", 2);
                startActivity(MoneyDetailActivity.class,bundle);
			}
		});

        // Runs on every edit to keep the amount a valid decimal. Setting text from here re-enters
        // this watcher, which then finds nothing left to change.
        mMoneyEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                //控制输入为符合规范的小数
                if (s.toString().contains(".")) {
                    // Counts the digits after the dot. For "12.345" that is 6 - 1 - 2 = 3, which
                    // is more than 2, so the text is cut at index 2 + 3 = 5, giving "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        mMoneyEdt.setText(s);
                        mMoneyEdt.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor placed after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mMoneyEdt.setText(s);
                   
                    mMoneyEdt.setSelection(2);
                }

                // A leading zero may only be followed by a dot. "05" is reset to "0", so a digit
                // typed after a leading zero is dropped, while "0.5" passes.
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
                

            }
        });

        // In the SMS flow a code must have been requested successfully first, which a non-empty
        // mToken shows.
        mNextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String money = mMoneyEdt.getText().toString();
                String pwd = mPwdEdt.getText().toString();
                String smsCode = mCodeEdt.getText().toString();
                if (TextUtils.isEmpty(money)) {
                    showMessage("请输入充值金额~");
                }else if(mType==1&&TextUtils.isEmpty(mToken)){
                    showMessage("请获取验证码");
                }
                else {
                    if(mType==1){
                        // Repeats the code button's minimum checks. The maximum message here
                        // prints the parsed double, e.g. "充值不得高于50000.0元".
                        if (!TextUtils.isEmpty(mMin)) {
                            if (Double.parseDouble(money) < Double.parseDouble(mMin)) {
                                showMessage("单笔充值最低" + mMin + "元起");
                                return;
                            }
                        } else if (Double.parseDouble(money) < 2) {
                            showMessage("单笔充值最低2元起");
                            return;
                        }

                        double max = Double.parseDouble(mMax);
                        if (Double.parseDouble(money) > max) {
                            showMessage("充值不得高于" + max + "元");
                        } else if(TextUtils.isEmpty(smsCode)){
                            showMessage("请输入短信验证码~");
                        }else if(smsCode.length()!=4&&smsCode.length()!=6){
                            showMessage("请输入正确的短信验证码~");
                        }else{
                            if(!mIsSendCode){
                                sendCode(); 
                            }else{
                                // The next button stays disabled until step2 replies, which stops
                                // the same order being submitted twice.
                                mNextBtn.setEnabled(false);
                                new RechargeSftstep2Task().execute(money.trim(),smsCode,mToken);
                            }
                        }

                    }else{
                        // Non-SMS flow: amount and trade password go in one request, with no
                        // minimum or maximum check on this side. Status "0" opens ApplyResActivity
                        // with status 2, any other status shows the server message, and a null
                        // reply falls back to msgPromit.
                        new AsyncTask<String,Void,Response>(){

                            @Override
                            protected Response doInBackground(
                                    String... params) {
                                HashMap<String,Object> map=new HashMap<String, Object>();
                                map.put("money", params[0]);
                                map.put("password", params[1]);
                                return HttpHelper.getInstance().doHttpsPost(ChargeActivity.this, "https://www.fundsite.example/api/user/account/recharge.do", map, Response.class);
                            }
                                
                            @Override
                            protected void onPostExecute(Response result) {
                                super.onPostExecute(result);
                                if (result != null) {
                                    if(result.getStatus().equals("0")){
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("status", 2);
                                        finishActivity(ApplyResActivity.class, bundle);
                                    }else {
                                        showMessage(result.getMessage());
                                    }
                                }else{
                                    msgPromit();
                                }
                            }
                            
                        }.execute(new String[]{money,pwd});
                        
                    }                    
                }

            }

        });

        // A second watcher on the amount field. Its afterTextChanged sees the text after the first
        // watcher's corrections and shows the clear button only when text remains.
        mMoneyEdt.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s.toString())){
                    mClearBtn.setVisibility(View.VISIBLE);
                }else {
                    mClearBtn.setVisibility(View.GONE);
                }
            }
        });
        
        // Shows the password delete button only while the password field has text.
        mPwdEdt.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s.toString())){
                    mPwdDelBtn.setVisibility(View.VISIBLE);
                }else {
                	mPwdDelBtn.setVisibility(View.GONE);
                }
            }
        });
        

        // Emptying the field also hides the button through the watcher above.
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mMoneyEdt.setText("");
            }
        });
        
        mPwdDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPwdEdt.setText("");
            }
        });

        
        
    }

    /**
     * Requests an SMS code (step1) for the amount currently in the field, sending mToken as
     * orderNo. From the code button mToken has just been cleared, so an empty order number is
     * sent. On status "0" the returned data becomes mToken, and the countdown restarts at 60 with
     * its first tick one second later.
     */
    private void sendCode() {
        
        new AsyncTask<String, Void, Response>() {

            @Override
            protected Response doInBackground(String... params) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("money", params[0]);
                map.put("orderNo", mToken);
                return HttpHelper.getInstance().doHttpsPost(ChargeActivity.this,
                        "https://www.fundsite.example/api/member/recharge/step1.do", map, Response.class);
            }

            @Override
            protected void onPostExecute(Response result) {
                super.onPostExecute(result);
                removeDialog(LOADING_XML_DEPOTACTIVITY);
                // Set before the status is inspected, so it becomes true on failures too.
                mIsSendCode=true;
                if (result != null) {
                    if (result.getStatus().equals("0")) {
                        mToken = result.getData();
                        count=60;handler.postDelayed(runnable, 1000);
                    }else {
                        // A not-logged-in reply is matched on the whole message here and only
                        // opens the login screen. It does not clear the stored login or close this
                        // screen, unlike CheckTradePwdTask.
                        if (result.getMessage().equals(getString(R.string.user_unlogin))) {
                            startActivity(LoginActivity.class);
                        }
                        mPwdEdt.setEnabled(true);
                        mGetCodeBtn.setEnabled(true);
                        mMoneyEdt.setEnabled(true);
                        showMessage(result.getMessage());
                        // Clearing the token makes the next button ask for a code again.
                        mToken = "";
                    }
                }else{
                    mPwdEdt.setEnabled(true);
                    mGetCodeBtn.setEnabled(true);
                    mMoneyEdt.setEnabled(true);
                    msgPromit();
                }
            }

        }.execute(new String[]{mMoneyEdt.getText().toString()});
    }

    /**
     * Required by InputMethodRelativeLayout.OnSizeChangedListenner; size changes are ignored here.
     */
    @Override
    public void onSizeChange(boolean flag, int w, int h) {
    }

    /**
     * Applies a card response. Only response status 0 with at least one card is used, and only the
     * first card is read. Its minimum replaces mMin and the hint when non-empty, and its single
     * limit always replaces mMax, before the card's own status is checked.
     */
    private void poplarData(BankCard result) {
        if (result.getStatus() == 0) {
            if (result.getData() != null && result.getData().length > 0) {
                BankCard.Data info = result.getData()[0];
                if (info.getMinAmount() != null
                        && !TextUtils.isEmpty(info.getMinAmount())) {
                    mMoneyEdt.setHint(info.getMinAmount() + "元起充");
                    mMin = info.getMinAmount();
                }
                mMax = info.getSingleUpperLimit();
                switch (info.getStatus()) {
                case 1:
                    // Shows the name and the digits after the last '*' in the masked number.
                    // "6222****1234" has its last '*' at index 7, so substring(8) gives "1234" and
                    // the text reads "name(尾号1234)". With no '*', lastIndexOf returns -1 and the
                    // whole number is shown.
                    mCardTxt
                            .setText(info.getName() + "(尾号"
                                    + info.getCardNo().substring(info.getCardNo().lastIndexOf("*") + 1)
                                    + ")");
                    mBankCardNoTxt.setText("单笔限额" + info.getSingleUpperLimit()
                            + "元，每日限额" + info.getDayUpperLimit() + "元");
                    //添加界面显示网络图片
                    mBankCode = info.getCode();
                    // The logo loads only in the SMS flow and only for a non-empty icon URL;
                    // FIT_XY stretches it to the view's bounds.
                    if (mType == 1) {
                        String iconCode = info.getCode();
                        if(info.getIcon()!=null && !TextUtils.isEmpty(info.getIcon())){
                            if(info.getIcon()!=null && !TextUtils.isEmpty(info.getIcon())){
                               imageLoader.displayImage(info.getIcon(), mBankLogo,options);
                             }
                            mBankLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    }
                    break;

                // For other card statuses the limits are still applied, but the card name, limit
                // text and logo are left unchanged.
                default:
                    break;
                }

            }

        }

    }

    /**
     * First request of the SMS flow. It posts the trade password and, on status "0", chains
     * straight into sendCode; the loading dialog is removed when it replies.
     */
    class CheckTradePwdTask extends AsyncTask<String, Void, Response> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(LOADING_XML_DEPOTACTIVITY);
        }

        @Override
        protected Response doInBackground(String... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("tradePassword", params[0]);
            return HttpHelper.getInstance().doHttpsPost(ChargeActivity.this,
                    "https://www.fundsite.example/api/user/safety/checkTradePassword.do", map, Response.class);
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            removeDialog(LOADING_XML_DEPOTACTIVITY);
            if (result != null) {
                if (result.getStatus().equals("0")) {
                	sendCode();
                }else {
                    // A message ending with the not-logged-in string clears the saved login token
                    // and password, then leaves for the login screen. The fields are still
                    // unlocked and the message is shown.
                    if (result.getMessage().endsWith(
                            getString(R.string.user_unlogin))) {
                        // 同步登录状态
                        setLoginToken("");
                        setPwd("");
                        
                        finishActivity(LoginActivity.class);
                    }
                    mPwdEdt.setEnabled(true);
                    mGetCodeBtn.setEnabled(true);
                    mMoneyEdt.setEnabled(true);
                    showMessage(result.getMessage());
                }
            }else {
                // A null reply only unlocks the fields; no message is shown.
                mPwdEdt.setEnabled(true);
                mGetCodeBtn.setEnabled(true);
                mMoneyEdt.setEnabled(true);
            }
        }
    }
    
    /**
     * Fetches the user's card with an empty parameter map. A null reply is ignored, so the default
     * limits stay in place.
     */
    class GetBankCardTask extends AsyncTask<Object, Void, BankCard> {

        @Override
        protected BankCard doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            return HttpHelper.getInstance().doHttpsPost(ChargeActivity.this,
                    "https://www.fundsite.example/api/member/bankCard.do", map, BankCard.class);
        }

        @Override
        protected void onPostExecute(BankCard result) {
            super.onPostExecute(result);

            if (result != null) {
                poplarData(result);
            }
        }

    }

    /**
     * Final SMS-flow request: the amount, the SMS code and the step1 order number. Before looking
     * at the result it re-enables the next button and clears mIsOtherError.
     */
    class RechargeSftstep2Task extends AsyncTask<Object, Void, Response> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(LOADING_SIMULATION);
        }

        @Override
        protected Response doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("money", params[0]);
            map.put("phoneCode", params[1]);
            map.put("orderNo", params[2]);
            return HttpHelper.getInstance().doHttpsPost(ChargeActivity.this,
                    "https://www.fundsite.example/api/member/recharge/step2.do", map, Response.class);
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            removeDialog(LOADING_SIMULATION);
            mNextBtn.setEnabled(true);
            mIsOtherError = false;
            if (result != null) {
                if (result.getStatus().equals("0")) {
                    
                    // Umeng records the "recharge" event only for a successful step2.
                    MobclickAgent.onEvent(ChargeActivity.this,"recharge" );
                    
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 2);
                    finishActivity(ApplyResActivity.class, bundle);
                }else {
                    
                    
                    // Any failure status other than "-777" abandons the order. The token is
                    // cleared, the countdown stops, the code button reads "重新获取", and the amount
                    // and password unlock; mIsOtherError records this so a later countdown also
                    // unlocks the amount. Under "-777" the token and countdown are kept, so the
                    // same order can be resubmitted with another code.
                    if(!result.getStatus().equals("-777")){
                    	
                    	mMoneyEdt.setEnabled(true);
                        mClearBtn.setVisibility(View.VISIBLE);
                        mToken = "";
                        mIsOtherError = true;
                       handler.removeCallbacks(runnable);
                       mGetCodeBtn.setText("重新获取");
                       mGetCodeBtn.setEnabled(true);
                       mPwdEdt.setEnabled(true);
                       mPwdDelBtn.setVisibility(View.VISIBLE);
                    }else if (result.getMessage().endsWith(
                            getString(R.string.user_unlogin))) {
                        // 同步登录状态
                        setLoginToken("");
                        setPwd("");
                        
                        finishActivity(LoginActivity.class);
                    } 
                    
                    // Every failure status shows the server's message, including after the login
                    // redirect.
                    showMessage(result.getMessage());
                }
            }else{
                // A null reply keeps the order and countdown and shows the base class's prompt.
                msgPromit();
            }
        }

    }
    
    
    
}
