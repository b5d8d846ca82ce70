/*
 * Runs the first registration screen: the user enters a phone number, a password and an optional
 * referrer phone, and must tick the service agreement. Pressing Next validates these locally. If a
 * referrer was given, a background POST first checks that the referrer exists, and only then does
 * GetCodeTask ask the server to send an SMS code. When that succeeds, all entered values plus
 * mIsActive, mCallBackUrl, mTitle and mRedCount are handed to RegistStepTwoActivity. On setup, the
 * banner image and the registration red-envelope total are fetched in the background, and
 * TextChangedListener keeps the phone fields clean and the Next button enabled only when a phone
 * is present and the agreement is ticked.
 */
package com.cyvazo.qsd.ui.protal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.cyvazo.qsd.bean.BannerInfo;
import com.cyvazo.qsd.bean.BannerPage;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.AgreeActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

/*注册第一步*/
public class RegistStepOneActivity extends BaseActivity{

	private TextView mIconPwd;
	private Button mNextBtn;
	private EditText mPhoneEdt;
	private EditText mPwdEdt;
	private TextView mPhoneTxt;
	private TextView mErrorTxt;
	private ImageView mBannerImg;
	private Button mPhoneClearBtn;
	private Button mPwdClearBtn;
	private Button mInviteClearBtn;
	private EditText mInvitePhoneEdt;
	private ImageView mInviteImg;
	private RelativeLayout mInviteLayout;
	private RelativeLayout mInvite1Layout;
	private View mInviteLine;
	/**
	 * Set from the "isActive" intent extra and forwarded unchanged to step two.
	 */
	private boolean mIsActive = false;
	private String mCallBackUrl = "";
	/**
	 * True while the password is shown as plain text; flipped by the eye icon and used to choose
	 * the next icon and transformation.
	 */
	private boolean mIsPassword = false;
	public ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Filled from the first banner returned by GetImgTask; stays null if no banner arrives.
	 */
	private String mBannerTitle,mBannerUrl;
	private CheckBox mAgreeCb;
	private TextView mProtocolTxt;
	private String mTitle;
	/**
	 * Filled by GetRedCountTask only when its request returns status "0"; it is still null when
	 * the SMS step finishes first, and is forwarded to step two as is.
	 */
	private String mRedCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.regist_one);
	}

	/**
	 * 控件初始化
	 */
	@Override
	public void populateUI() {
		// The view fields found here are used by bindUI and bindListener, so this lookup must run
		// before them or they will dereference null views.
		super.populateUI();
		mPhoneEdt = (EditText) findViewById(R.id.phone_edt);
		mPhoneClearBtn = (Button) findViewById(R.id.phone_del_btn);
		mProtocolTxt = (TextView) findViewById(R.id.protocol_txt);
		mAgreeCb = (CheckBox) findViewById(R.id.registe_protocol);
		mInvitePhoneEdt = (EditText) findViewById(R.id.invite_phone_edt);
		mInviteClearBtn = (Button) findViewById(R.id.invite_phone_clear_btn);
		activityRootView = findViewById(R.id.root_layout);
		mKeyHideBtn = (Button) findViewById(R.id.key_finish);
		mPreFocusBtn = (Button) findViewById(R.id.pre_focus);
		mNextFocusBtn = (Button) findViewById(R.id.next_focus);
		mInviteImg = (ImageView) findViewById(R.id.invite_img);
		mInvite1Layout = (RelativeLayout) findViewById(R.id.invite1_layout);
		mInviteLayout = (RelativeLayout) findViewById(R.id.invite_layout);
		mInviteLine = findViewById(R.id.invite_line);
		mNextBtn = (Button) findViewById(R.id.next_btn);
		mErrorTxt = (TextView) findViewById(R.id.error_txt);
		mPhoneTxt = (TextView) findViewById(R.id.phone_txt);
		mPwdEdt = (EditText) findViewById(R.id.pwd_edt);
		mPwdClearBtn = (Button) findViewById(R.id.pwd_del_btn);
		mIconPwd = (TextView) findViewById(R.id.icon_pwd);
		mBannerImg = (ImageView) findViewById(R.id.banner_img);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		// 指定字体
		Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
		// The icon text is drawn with glyphs from the bundled icon font, so the typeface must be
		// set before the icon strings are meaningful.
		mIconPwd.setTypeface(typeface);
		mTitleTxt.setText("注册");
		mRightTxt.setVisibility(View.VISIBLE);
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightTxt.setText("登录");
		mRightTxt.setTextColor(getResources().getColor(R.color.color518bee));
		Bundle bundle = getIntent().getExtras();
		if(null != bundle) {
			// Missing keys leave the defaults: getBoolean gives false and getString gives null, so
			// a missing "callbackUrl" replaces the initial empty string with null.
			mIsActive = bundle.getBoolean("isActive");
			mCallBackUrl = bundle.getString("callbackUrl");
			mTitle = bundle.getString("title");
		}
		//获取本地配置的客服电话
		SharedPreferences shares = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// Falls back to the built-in default number when no "telphone" value has been saved; the
		// label is set only for a non-empty value.
		String phone = shares.getString("telphone", "400-000-0000");
		if(!TextUtils.isEmpty(phone)){
			mPhoneTxt.setText("客服电话："+phone);
		}
		imageLoader = ImageLoader.getInstance();
		// The loader singleton is configured here before any displayImage call, so GetImgTask's
		// display uses this configuration.
		initImageLoader();
		// The registration banner drawable stands in while loading, for an empty URI and on
		// failure; RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory.
		options = new DisplayImageOptions.Builder()  
		        .showStubImage(R.drawable.banner_registe)  
		        .showImageForEmptyUri(R.drawable.banner_registe)  
		        .showImageOnFail(R.drawable.banner_registe)  
		        .cacheInMemory(true) .cacheOnDisc(true) .bitmapConfig(Bitmap.Config.RGB_565) .imageScaleType(ImageScaleType.EXACTLY) .build(); 
		// Both requests run off the UI thread and report back in onPostExecute, so the banner and
		// mRedCount can arrive at any time after this point.
		new GetImgTask().execute();
		new GetRedCountTask().execute();
	}
	
	/*图片轮播显示配置*/
	private void initImageLoader() {
		// Disc-cached images go into the app's own cache directory under IMAGE_CACHE_PATH, which
		// comes from the base class.
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), IMAGE_CACHE_PATH);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// The memory cache is capped at 12 * 1024 * 1024 = 12,582,912 bytes; the disc cache has no
		// size limit, and LIFO order loads the most recently requested image first.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
				.Builder(RegistStepOneActivity.this)
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(configuration);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's resume to the analytics library.
		MobclickAgent.onResume(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void bindListener() {
		super.bindListener();
		//轮播图点击事件
		mBannerImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		//登录
		mRightTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				// The "registeFrom" flag tells the login screen that it was opened from
				// registration.
				bundle.putBoolean("registeFrom", true);
				finishActivity(LoginActivity.class, bundle);
			}
		});
		//切换密码明文/密文显示
		mIconPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// First tap shows the password (mIsPassword false to true), the next tap masks it
				// again.
				if(mIsPassword!=true) { //密码可见
					mIsPassword = true;
					mIconPwd.setText(getResources().getString(R.string.icon_pwd2));
					mPwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					//密码以********显示
					mIsPassword = false;
					mIconPwd.setText(getResources().getString(R.string.icon_pwd1));
					mPwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				//切换后将EditText光标置于末尾
				CharSequence charSequenceText = mPwdEdt.getText();
				// An EditText's text is normally an Editable, which is Spannable, so the cursor is
				// moved to the end after the transformation change.
				if (charSequenceText instanceof Spannable) {
					Spannable spanText = (Spannable) charSequenceText;
					Selection.setSelection(spanText, charSequenceText.length());
				}
			}
		});
		//客服电话
		mPhoneTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				// Type 10 asks FocusActivity to act as the phone-call dialog.
				bundle.putInt("dialogType", 10);//打电话
				startActivity(FocusActivity.class, bundle);
			}
		});
		//下一步
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checks run in a fixed order and stop at the first failure: phone empty, phone
				// format, password empty, password length, referrer format, agreement box.
				String phoneStr = mPhoneEdt.getText().toString();
				String pwdStr = mPwdEdt.getText().toString();
				if(TextUtils.isEmpty(phoneStr)) {
					showCustomMessage("请填写手机号码");
				} else if(!MyUtils.isMobileNO(phoneStr)) {
					showCustomMessage("请填写正确的手机号码");
				} else if(TextUtils.isEmpty(pwdStr)) {
					showCustomMessage("请设置登录密码");
				} else if(pwdStr.length()<6 || pwdStr.length()>18) { //密码为6到18位
					showCustomMessage("密码格式错误");
				} else {
					String inviteEdtStr = mInvitePhoneEdt.getText().toString();
					// An empty referrer is allowed; only a non-empty one must pass the
					// mobile-number check.
					if(!TextUtils.isEmpty(inviteEdtStr) && !MyUtils.isMobileNO(inviteEdtStr)) {
						showCustomMessage("请填写正确的推荐人手机号码");
					} else if(!mAgreeCb.isChecked()){
						showCustomMessage("请勾选服务协议");
					} else {
						// Next is disabled and the loading dialog shown before any request, so
						// repeated taps cannot start a second chain; every failure path below
						// re-enables it.
						mNextBtn.setEnabled(false);
						showDialog(LOADING_DEFAULT);
						if(!TextUtils.isEmpty(inviteEdtStr)) {
							//校验推荐人是否存在
							new AsyncTask<String, Void, Response>(){

								@Override
								protected Response doInBackground(
										String... arg0) {
									HashMap<String, Object> params = new HashMap<String, Object>();
									// The referrer's number is sent as "username" to the
									// user-exist check.
									params.put("username", inviteEdtStr);
									return HttpHelper.
											getInstance().doHttpsPost(RegistStepOneActivity.this, "https://www.lender.example/api/common/user/exist.do", params, Response.class);
								}

								@Override
								protected void onPostExecute(Response result) {
									super.onPostExecute(result);
									if(result != null) {
										// Status "0" means the referrer exists; the dialog stays
										// up and Next stays disabled because GetCodeTask's
										// onPostExecute removes the dialog and re-enables Next.
										if(result.getStatus().equals("0")) { //成功
											//发接口
											new GetCodeTask().execute(phoneStr);
										} else {
											removeDialog(LOADING_DEFAULT);
											mNextBtn.setEnabled(true);
											// The server's "user does not exist" text is replaced
											// with a referrer-specific message; other failures
											// show the server message as is.
											if(result.getMessage().contains("用户不存在")) {
												showCustomMessage("此推荐人不存在");
											} else {
												showCustomMessage(result.getMessage());
											}
										}
									} else {
										// A null result means the request produced no response, so
										// the UI is restored and the shared prompt from the base
										// class is shown.
										removeDialog(LOADING_DEFAULT);
										mNextBtn.setEnabled(true);
										msgPromit();
									}
								}
								
							}.execute();
						} else {
							//发接口
							new GetCodeTask().execute(phoneStr);
						}
					}
				}
			}
		});
		//展开推荐人填写布局
		mInvite1Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//显示或隐藏填写邀请人手机号布局
				if(mInviteLayout.getVisibility() == View.VISIBLE) {
					mInviteLayout.setVisibility(View.GONE);
					mInviteImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_btn));
					mInviteLine.setVisibility(View.GONE);
				} else {
					mInviteLayout.setVisibility(View.VISIBLE);
					mInviteImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_btn));
					mInviteLine.setVisibility(View.VISIBLE);
				}
			}
		});
		//手机号显示清除按钮，下一个焦点按键变可点击
		mPhoneEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				// Runs only on gaining focus: the phone field is first in the focus chain, so
				// "previous" is disabled and "next" enabled.
				if(hasFocus) {
					mInviteClearBtn.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(mPhoneEdt.getText().toString())) {
						mPhoneClearBtn.setVisibility(View.VISIBLE);
					}
					mPwdClearBtn.setVisibility(View.GONE);
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up));
					mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(false);
				}														
			}
		});
		//填写推荐人手机号显示清除按钮，上一个焦点按键变可点击
		mInvitePhoneEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				// hasFocus is not checked, so this also runs when the referrer field loses focus;
				// it is last in the chain, so "next" is disabled and "previous" enabled.
				mPhoneClearBtn.setVisibility(View.GONE);
				mPwdClearBtn.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(mInvitePhoneEdt.getText().toString())) {
					mInviteClearBtn.setVisibility(View.VISIBLE);
				}
				mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up));
				mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(false);
				mPreFocusBtn.setEnabled(true);
			}
		});
		//下一个焦点
		mNextFocusBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Focus moves only between the phone and referrer fields; from any other field,
				// including the password, "next" jumps to the phone field.
				if(mPhoneEdt.isFocused()) {
					mInvitePhoneEdt.requestFocus();
					mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				} else {
					mPhoneEdt.requestFocus();
					mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up));
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setEnabled(false);
					mPreFocusBtn.setEnabled(true);
				}
			}
		});
		//上一个焦点
		mPreFocusBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// "Previous" acts only from the referrer field, moving back to the phone field;
				// from other fields it does nothing.
				if(mInvitePhoneEdt.isFocused()) {
					mPhoneEdt.requestFocus();
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				}
			}
		});
		//密码显示清除按钮
		mPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				// Showing only the clear button of the focused field keeps at most one clear
				// button visible after a focus change.
				mPhoneClearBtn.setVisibility(View.GONE);
				mInviteClearBtn.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(mPwdEdt.getText().toString())) {
					mPwdClearBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		//清除密码
		mPwdClearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing fires the password watcher, whose afterTextChanged then hides this
				// button.
				mPwdEdt.setText("");
			}
		});
		//手机号限制输入及清除按钮显示
		mPhoneEdt.addTextChangedListener(new TextChangedListener(1));
		//密码清除按钮显示
		mPwdEdt.addTextChangedListener(new TextChangedListener(2));
		//推荐人手机号限制输入及清除按钮显示
		mInvitePhoneEdt.addTextChangedListener(new TextChangedListener(4));
		//清除手机号
		mPhoneClearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing fires watcher 1, which hides the clear button and disables Next.
				mPhoneEdt.setText("");
			}
		});
		//清除邀请人手机号
		mInviteClearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mInvitePhoneEdt.setText("");
			}
		});
		//服务协议
		mProtocolTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "服务协议");
				bundle.putString("url", getResources().getString(R.string.protocol_txt));
				startActivity(AgreeActivity.class, bundle);
			}
		});
		//是否同意协议
		mAgreeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Next is enabled only when the agreement is ticked and the phone field is
				// non-empty, the same rule watcher 1 applies after each edit.
				if(isChecked) {
					if(!TextUtils.isEmpty(mPhoneEdt.getText().toString())) {
						mNextBtn.setEnabled(true);
						mNextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
					} else {
						mNextBtn.setEnabled(false);
						mNextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_unfocus_bg));
					}
				} else {
					mNextBtn.setEnabled(false);
					mNextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_unfocus_bg));
				}
			}
		});
	}
	
	/**
	 * One watcher class serves three fields, picked by index; the phone fields are cleaned in
	 * onTextChanged and button state is updated in afterTextChanged.
	 */
	class TextChangedListener implements TextWatcher {

		private int index;
		
		public TextChangedListener(int index) {
			this.index = index;
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			// Calling setText inside onTextChanged re-enters this watcher with the new text, so
			// each cleaning step is finished by that nested call.
			switch(index) {
			case 1:
				if(!TextUtils.isEmpty(s.toString())) {
					// Dashes and spaces are stripped, so a pasted "123-45" becomes "12345".
					if(s.toString().contains("-")) {
						mPhoneEdt.setText(s.toString().replaceAll("-", ""));
					}
					if(s.toString().contains(" ")) {
						mPhoneEdt.setText(s.toString().replaceAll(" ", ""));
					}
					Editable etable = mPhoneEdt.getText();
		            int len = etable.length();   
		            // Input longer than 11 characters is cut to its first 11, so "123456789012"
		            // becomes "12345678901"; the nested call caused by setText then sees exactly
		            // 11.
		            if(len > 11) {   
		                int selEndIndex = Selection.getSelectionEnd(etable);   
		                String str = etable.toString();   
		                //截取新字符串   
		                String newStr = str.substring(0,11);  
		                mPhoneEdt.setText(newStr);   
		                etable = mPhoneEdt.getText();   
		      
		                //新字符串的长度   
		                int newLen = etable.length();   
		                //旧光标位置超过字符串长度   
		                if(selEndIndex > newLen) {   
		                    selEndIndex = etable.length();   
		                }   
		            }   
		            // len was measured before any truncation, so the cursor is moved to the end
		            // only on the pass that sees exactly 11 characters.
		            if(len == 11) {
		            	Selection.setSelection(etable, etable.length());  
		            }
				}
				break;
			case 4:
				// Same cleaning and 11-character limit as the phone field, applied to the referrer
				// number.
				if(!TextUtils.isEmpty(s.toString())) {
					if(s.toString().contains("-")) {
						mInvitePhoneEdt.setText(s.toString().replaceAll("-", ""));
					}
					if(s.toString().contains(" ")) {
						mInvitePhoneEdt.setText(s.toString().replaceAll(" ", ""));
					}
					Editable etable = mInvitePhoneEdt.getText();
		            int len = etable.length();   
		            if(len > 11) {   
		                int selEndIndex = Selection.getSelectionEnd(etable);   
		                String str = etable.toString();   
		                //截取新字符串   
		                String newStr = str.substring(0,11);  
		                mInvitePhoneEdt.setText(newStr);   
		                etable = mInvitePhoneEdt.getText();   
		      
		                //新字符串的长度   
		                int newLen = etable.length();   
		                //旧光标位置超过字符串长度   
		                if(selEndIndex > newLen) {   
		                    selEndIndex = etable.length();   
		                }   
		            }   
		            if(len == 11) {
		            	Selection.setSelection(etable, etable.length());  
		            }
				}
				// Any change to the referrer number clears the error text.
				mErrorTxt.setText("");
				break;
			default:
				break;
			}
		}

		@Override
		public void afterTextChanged(Editable eable) {
			switch(index) {
			case 1:
				// An empty phone field hides its clear button and disables Next; a non-empty one
				// enables Next only while the agreement box is ticked.
				if(TextUtils.isEmpty(mPhoneEdt.getText().toString())) {
					mPhoneEdt.setTextSize(17);
					mPhoneClearBtn.setVisibility(View.GONE);
					mNextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_unfocus_bg));
					mNextBtn.setEnabled(false);
				} else {
					mPhoneClearBtn.setVisibility(View.VISIBLE);
					mNextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
					mNextBtn.setEnabled(true);
					if(!mAgreeCb.isChecked()) {
						mNextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_unfocus_bg));
						mNextBtn.setEnabled(false);
					}
				}
				break;
			case 2:
				if(TextUtils.isEmpty(mPwdEdt.getText().toString())) {
					mPwdClearBtn.setVisibility(View.GONE);
				} else {
					mPwdClearBtn.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				if(TextUtils.isEmpty(mInvitePhoneEdt.getText().toString())) {
					mInviteClearBtn.setVisibility(View.GONE);
				} else {
					mInviteClearBtn.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/*获取注册可得红包总金额*/
	class GetRedCountTask extends AsyncTask<Void, Void, Response> {

		@Override
		protected Response doInBackground(Void... arg0) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The query string goes to HttpHelper under the "params" key; REGISTER selects the
			// registration activity.
			params.put("params","?activityCode=REGISTER");//注册红包“REGISTER”
			return HttpHelper.
					getInstance().doHttpsGet(RegistStepOneActivity.this, "https://www.lender.example/api/activity/red_envelope/total_template_amount", params, Response.class);
		}
		
		@Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            if(result != null) {
            	// On any other status or a null result, mRedCount keeps its previous value.
            	if(result.getStatus().equals("0")) { //成功
            		//保存红包总金额
            		mRedCount = result.getData();
            	}
            }
        }
	}
	
	/*获取轮播图*/
	class GetImgTask extends AsyncTask<Object, Void, BannerPage> {

		@Override
		protected BannerPage doInBackground(Object... par0) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			//查询注册引导页（positionType=103）的轮播图
			params.put("params","?deviceType=1&status=0&businessType=1&positionType=103");
			return HttpHelper.
					getInstance().doHttpsGet(RegistStepOneActivity.this,"https://www.lender.example/api/common/queryBannerPage", params, BannerPage.class);
		}
		
		@Override
        protected void onPostExecute(BannerPage result) {
            super.onPostExecute(result);
            // Each level of the response is checked for null before the array is read, and only
            // the first banner is used.
            if(result != null && result.getData() != null 
            		&& result.getData().getData() != null 
            		&& result.getData().getData().length > 0) {
            	BannerInfo bannerInfo = result.getData().getData()[0];
            	if(bannerInfo != null) {
            		// An image load starts only for a non-empty URL; otherwise the view keeps
            		// whatever image it already shows.
            		if(bannerInfo.getImg() != null && !TextUtils.isEmpty(bannerInfo.getImg())) {
            			imageLoader.displayImage(bannerInfo.getImg(), mBannerImg, options);
            		}
                    // FIT_XY stretches the banner to fill the view's bounds without keeping its
                    // aspect ratio.
                    mBannerImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    mBannerTitle = bannerInfo.getName();
            	    mBannerUrl = bannerInfo.getUrl();
            	}
            }
        }
	}
	
	/*发送注册短信验证码*/
	class GetCodeTask extends AsyncTask<String, Void, Response> {

		@Override
		protected Response doInBackground(String... arg0) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The phone number arrives as the first execute argument and is sent as "mobile".
			params.put("mobile", arg0[0]);
			params.put("sendFlag", "0");
			return HttpHelper.
					getInstance().doHttpsPost(RegistStepOneActivity.this, "https://www.lender.example/api/common/sendMoibleSms.do", params, Response.class);
		}

        @Override
		protected void onPostExecute(Response result) {
		    super.onPostExecute(result);
			// The dialog is removed on every outcome, covering both the direct call and the call
			// made after the referrer check.
			removeDialog(LOADING_DEFAULT);
		    if(result != null) {
		    	if(result.getStatus().equals("0")) {
		    		//获取验证码成功
		    		mNextBtn.setEnabled(true);
		    		// The bundle reads the fields as they are when the response arrives, so edits
		    		// made during the request are what step two receives.
		    		Bundle bundle = new Bundle();
					bundle.putString("phone", mPhoneEdt.getText().toString());
					bundle.putString("invitePhone", mInvitePhoneEdt.getText().toString());
					bundle.putBoolean("isActive", mIsActive);
					bundle.putString("callbackUrl", mCallBackUrl);
					bundle.putString("title", mTitle);
					bundle.putString("pwd", mPwdEdt.getText().toString());
					bundle.putString("redCount", mRedCount);
					startActivity(RegistStepTwoActivity.class, bundle);
		    	} else {
		    		//获取验证码失败
		    		mNextBtn.setEnabled(true);
		    		showCustomMessage(result.getMessage());
		    	}
		    } else {
		    	mNextBtn.setEnabled(true);
		    	msgPromit();
		    }
		}
    }
}
