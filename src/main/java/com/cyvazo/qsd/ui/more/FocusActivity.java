/*
 * Shows a full-screen, untitled dialog-style screen whose text and confirm action are chosen by
 * the integer "dialogType" extra. bindUI fills the title, message and button labels for that type,
 * and the confirm listener switches on the same stored mDialogType. Depending on the type, it
 * starts the next screen, downloads an update, places a call, returns a result or opens WeChat.
 * For type 8 the confirm tap creates progressDialog and starts a background download. The receiver
 * registered in onResume then moves the progress bar from "com.cyvazo.qsd.update" broadcasts. Type
 * 12 runs GetUserInfoTask, which logs in again with stored credentials when the reply says the
 * user is not logged in, then retries.
 */
package com.cyvazo.qsd.ui.more;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.main.SubjectActivity;
import com.cyvazo.qsd.ui.my.ChargeActivity;
import com.cyvazo.qsd.ui.my.GetTradePwdOneActivity;
import com.cyvazo.qsd.ui.my.TradePwdSetOneActivity;
import com.cyvazo.qsd.ui.project.ProjectDetailActivity;
import com.cyvazo.qsd.ui.protal.AddBankActivity;
import com.cyvazo.qsd.ui.protal.AddBankResActivity;
import com.cyvazo.qsd.utils.DownloadUtil;
import com.eldatro.demo.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class FocusActivity extends BaseActivity {
	
	private Button mFocusBtn;
	private Button mCancelBtn;
	private TextView mMsgTxt;
	private TextView mMsgTitleTxt;
	/**
	 * Set only for type 7 and forwarded unchanged to ChargeActivity.
	 */
	private String mMoney;
    protected BroadcastReceiver mReceiver;
	/**
	 * Created only by the type 8 confirm tap, and the receiver uses it directly, so it must exist
	 * before an update broadcast arrives.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Used only for type 8; falls back to the new_version_url resource when the extra is absent.
	 */
	private String mVersionUrl;
	//0：微信；1：实名认证 ；2：充值；3：投资；4：交易密码未设置；5：绑卡失败；6：绑卡中
	//7：余额不足; 8：新版本提示；9：包含跳转的信息；10：拨打电话
	private int mDialogType;//弹窗类型
	/**
	 * Created in bindUI only when there are no extras; otherwise it is created lazily in the
	 * default confirm branch.
	 */
	private IWXAPI api;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taps outside the window do not dismiss it, so the user has to choose one of the two
		// buttons.
		setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.focus);
		// A BitmapDrawable with no bitmap draws nothing, so only the layout itself is visible
		// behind the dialog content.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mFocusBtn = (Button)findViewById(R.id.sure_btn);
		mCancelBtn = (Button)findViewById(R.id.cancel_btn);
		mMsgTxt = (TextView)findViewById(R.id.dialog_msg_txt);
		mMsgTitleTxt = (TextView)findViewById(R.id.dialog_title_txt);
	}
	@SuppressLint("NewApi") 
	@Override
	public void bindUI() {
		super.bindUI();
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// getInt returns 0 when the key is missing. Type 0 has no case here and keeps the
			// layout's default text, while on confirm it reaches the WeChat default branch. Types
			// 11 to 14 are handled as well.
			mDialogType = bundle.getInt("dialogType");
			switch (mDialogType) {
			case 1://实名认证
				mMsgTxt.setText("为保证账户与资金安全，请完成实名认证绑定银行卡后再提现");
				mFocusBtn.setText("去认证");
				break;
			case 2://充值
				mMsgTxt.setText("为保证账户与资金安全，请完成实名认证绑定银行卡后再充值");
				mFocusBtn.setText("去认证");
				break;
			case 3://投资
				mMsgTxt.setText("为保证账户与资金安全，请完成实名认证绑定银行卡后再投资");
				mFocusBtn.setText("去认证");
				break;
			case 4://交易密码未设置
				mMsgTxt.setText("为保证资金安全，请先设置交易密码");
				mFocusBtn.setText("立即设置");
				break;
			case 5://绑卡失败
				mMsgTxt.setText("您的银行卡绑定失败，请重新绑定");
				mFocusBtn.setText("重新绑定");
				break;
			case 6://绑卡中
				mMsgTxt.setText("您的银行卡正在绑定中，请稍后再投");
				mFocusBtn.setText("查看绑定状态");
				break;
			case 7://余额不足
				mMoney = bundle.getString("money");
				mMsgTxt.setText("账户余额不足，请先充值");
				mFocusBtn.setText("去充值");
				break;
			case 8://新版本升级
				mMsgTitleTxt.setVisibility(View.VISIBLE);
				String version = bundle.getString("version");
				String content = bundle.getString("content");
				// The two-argument getString applies the resource default only when the key is
				// absent or null.
				mVersionUrl = bundle.getString("versionUrl", getResources().getString(R.string.new_version_url));
				mMsgTitleTxt.setText("新版本升级  V"+version);
				// The version notes arrive as HTML and are rendered with Html.fromHtml.
				mMsgTxt.setText(Html.fromHtml(content));
				mFocusBtn.setText("立即更新");
				break;
			case 9://跳转页面
				String title = bundle.getString("title");
				String msg = bundle.getString("message");
				mMsgTitleTxt.setText(title);
				mMsgTxt.setText(msg);
				mFocusBtn.setText("去看看");
				mCancelBtn.setText("关闭");
				String intentType = getIntent().getStringExtra("type");
				// The confirm button appears only when a non-empty "type" extra exists, matching
				// the confirm branch that otherwise just closes.
				if(!TextUtils.isEmpty(intentType)&&intentType!=null){
					mFocusBtn.setVisibility(View.VISIBLE);
				}
				else{
					mFocusBtn.setVisibility(View.GONE);
				}
				break;
			case 10://拨打电话
				mMsgTitleTxt.setVisibility(View.GONE);
				mMsgTxt.setText("400-000-0000");
				// A non-empty "telphone" preference replaces the hard-coded text, and that
				// displayed text is what the confirm tap dials.
				SharedPreferences prefs = getSharedPreferences(getPackageName(), 0);
				String telNum = prefs.getString("telphone", "400-000-0000");
				if(!TextUtils.isEmpty(telNum)){
					mMsgTxt.setText(telNum);
				}
				mMsgTxt.setGravity(Gravity.CENTER_HORIZONTAL);
				mFocusBtn.setText("呼叫");
				mCancelBtn.setText("取消");
				break;
			case 11://询问是否关闭
				String msg2 = bundle.getString("msg");
				mMsgTitleTxt.setVisibility(View.GONE);
				mMsgTxt.setText(msg2);
				mFocusBtn.setText("是");
				mCancelBtn.setText("否");
				break;
			case 12://交易密码错误
				String msg3 = bundle.getString("msg");
				mMsgTitleTxt.setVisibility(View.GONE);
				mMsgTxt.setText(msg3);
				mFocusBtn.setText("忘记密码");
				mCancelBtn.setText("重新输入");
				break;
			case 13://实名认证
				mMsgTxt.setText("为保证账户与资金安全，请完成实名认证");
				mFocusBtn.setText("去认证");
				break;
			case 14://充值提示
				mMsgTitleTxt.setVisibility(View.VISIBLE);
				String content1 = bundle.getString("content");
				mMsgTitleTxt.setText("温馨提示");
				mMsgTxt.setText(Html.fromHtml(content1));
				mFocusBtn.setText("立即充值");
				break;
			default:
				break;
			}
		}
		else{
			// With no extras at all, the screen acts as the WeChat prompt and registers the API up
			// front.
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		    api.registerApp("YOUR_WECHAT_APP_ID");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 // The null check stops a second registration when onResume repeats. The receiver is
		 // removed only in onDestroy, so it stays active while paused.
		 if(mReceiver==null){
	        	mReceiver = new BroadcastReceiver() {
	    			
	    			@Override
	    			public void onReceive(Context context, Intent intent) {
	    				if(intent.getAction().equals("com.cyvazo.qsd.update")){
	    					//下载安装包
	    					Bundle bundle = intent.getExtras();
	    					if(bundle!=null){
	    						// A missing percent reads as 0.
	    						int percent = bundle.getInt("percent");
	    						progressDialog.setProgress(percent);
	    						boolean downloaded = bundle.getBoolean("downloaded", false);
	    						// The dialog is cancelled once the broadcast reports downloaded as
	    						// true; a missing flag counts as false.
	    						if(downloaded){//下载完成
	    							progressDialog.cancel();
	    						}
	    					}
	    				}
	    			}
	    		};
	       		//注册广播接收
			    IntentFilter filter = new IntentFilter();
			    filter.addAction("com.cyvazo.qsd.update");
			    registerReceiver(mReceiver, filter);
	        }
	}
	@Override
	public void bindListener() {
		super.bindListener();
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing the type 8 prompt records "isUpdate" as true in the preferences file
				// named after the package.
				if(mDialogType==8){
					SharedPreferences prefs = getSharedPreferences(getPackageName(), 0);
			        SharedPreferences.Editor editor = prefs.edit();
			        editor.putBoolean("isUpdate", true);
			        editor.commit();
				}
				finish();
			}
		});
		mFocusBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (mDialogType) {
				// Types 1, 2, 3 and 5 fall through to the same action, opening AddBankActivity
				// with an empty bundle.
				case 1://实名认证
				case 2:
				case 3:
				case 5:				
					Bundle bundle1 = new Bundle();
					finishActivity(AddBankActivity.class, bundle1);
					break;
				case 4://交易密码未设置
					finishActivity(TradePwdSetOneActivity.class);
					break;
				case 6://绑卡中
					finishActivity(AddBankResActivity.class);
					break;
				case 7://充值
					Bundle bundle = new Bundle();
					bundle.putString("money", mMoney);
					finishActivity(ChargeActivity.class, bundle);
					break;
				case 8://新版本更新
					// The progress dialog cannot be cancelled, so it stays up until the receiver
					// sees downloaded.
					progressDialog = new ProgressDialog(FocusActivity.this);
					progressDialog.setMessage("软件更新中...");
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setCancelable(false);
					progressDialog.show();
					doDownload(mVersionUrl);//开始下载客户端
					break;
				case 9://页面跳转
					Bundle bundle2 = new Bundle();
					String intentType = getIntent().getStringExtra("type");
					// The "id" extra must be a numeric string for the project and advice branches,
					// or parsing throws. An unrecognised type does nothing and leaves the dialog
					// open.
					if(TextUtils.isEmpty(intentType)||intentType==null){
						finish();
					}
					else if(intentType.equals("project")){
						bundle2.putLong("debtId", Long.parseLong(getIntent().getStringExtra("id")));
						finishActivity(ProjectDetailActivity.class, bundle2);
					}
					else if(intentType.equals("advice")){
						bundle2.putInt("id", Integer.parseInt(getIntent().getStringExtra("id")));
						bundle2.putInt("type", 3);
						finishActivity(HelpDetailActivity.class, bundle2);
					}
					else if(intentType.equals("active")){
						bundle2.putString("url", getIntent().getStringExtra("url"));
						bundle2.putString("title", getIntent().getStringExtra("name"));
						finishActivity(SubjectActivity.class,bundle2);
					}
					break;
				case 10://拨打电话
					// ACTION_CALL dials straight away rather than opening the dialer, and it needs
					// the CALL_PHONE permission.
					Intent intent2 = new Intent("android.intent.action.CALL", 
							Uri.parse("tel:"+mMsgTxt.getText().toString()));
					startActivity(intent2);
					finish();
					break;
				case 11://询问是否关闭
					Intent intent3 = new Intent();
					Bundle bundle3 = new Bundle();
					bundle3.putBoolean("isClose", true);
					intent3.putExtras(bundle3);
					// The caller receives RESULT_OK with isClose set to true.
					setResult(RESULT_OK, intent3);
					finish();
					break;
				case 12://交易密码错误，忘记密码
					// The button stays disabled until onPostExecute re-enables it, so repeated
					// taps cannot start parallel lookups.
					mFocusBtn.setEnabled(false);
					new GetUserInfoTask().execute();
					break;
				case 13://实名认证
					Bundle bundle4 = new Bundle();
					finishActivity(AddBankActivity.class, bundle4);
					break;
				case 14:
					finishActivity(ChargeActivity.class);
					break;
				default://微信
					if (api == null) {
						api = WXAPIFactory.createWXAPI(FocusActivity.this, "YOUR_WECHAT_APP_ID", true);
						api.registerApp("YOUR_WECHAT_APP_ID");
					}
					// Without WeChat installed, a message is shown and the dialog stays open;
					// otherwise the app is launched by its package name.
					if (!api.isWXAppInstalled()) {
            		    showMessage("您还未安装微信客户端");
            		    return;
            		}
					Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
					startActivity(intent);
					finish();
					break;
				}
			}
		});
	}
	
   /**
    * The parameter shadows the field of the same name. The download runs on a plain thread, and
    * progress reaches the UI only through the update broadcast.
    */
   private void doDownload(final String mVersionUrl){
     new Thread(new Runnable() {
   	
   	@Override
   	public void run() {
			DownloadUtil du = new DownloadUtil(FocusActivity.this);
	     	du.downLoadFile(mVersionUrl);
   	}
   }).start();
  }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting to null lets a later onResume register a fresh receiver.
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	/**
	 * Fetches the user's profile to continue the forgot-password flow. The loading dialog wraps
	 * the request and is removed before the result is handled.
	 */
	class GetUserInfoTask extends AsyncTask<Void, Void, User> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected User doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			User result = HttpHelper.getInstance().doHttpsPost(
					FocusActivity.this, "https://www.lender.example/api/user/queryUserInfo.do",
					map, User.class);
			return result;
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			mFocusBtn.setEnabled(true);
			if (result != null) {
				// On success, GetTradePwdOneActivity opens with the stored user name as "phone"
				// and the profile's real name as "name".
				if (result.getStatus().equals("0")) {
					User.Data user = result.getData();
					String realName = user.getName();
					Bundle bundle = new Bundle();
					bundle.putString("phone", getUserName());
					bundle.putString("name", realName);
					startActivity(GetTradePwdOneActivity.class, bundle);
					
				} else if (result.getMessage().equals(
						getString(R.string.user_unlogin))) {
					//进行登录操作
					if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {//已存在账号和密码
						// Login is attempted only when both a user name and a password are stored;
						// otherwise nothing further happens. The not-logged-in test above is an
						// exact string match.
						new LoginAsyncTask(FocusActivity.this) {
							
							@Override
							public void doPost(Response result) {					
								if (result!=null && result.getStatus().equals("0")) {//登录成功
										// The token from the completed login is stored, and a
										// fresh task repeats the profile request with it.
										FocusActivity.this.setLoginToken(FocusActivity.getToken());
										//重新获取用户信息
										new GetUserInfoTask().execute();
									
								}
							}

						}.execute(getUserName() , getPwd());
					}
				} else {
					showMessage(result.getMessage());
				}
			} else {
				// A null reply falls back to msgPromit, and the button has already been re-enabled
				// for another try.
				msgPromit();
			}
		}

	}
}
