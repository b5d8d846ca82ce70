/*
 * Shared base for the app's screens. At creation it records the screen size and a soft-keyboard
 * threshold, and it wires a common title bar through populateUI, bindUI and bindListener. It keeps
 * the login token, credentials, gesture key, bank card and origin page in the package-named
 * SharedPreferences file, and each getter or setter opens that file on every call, so values
 * written by one screen are seen by the next. onResume stamps the last-active time there and
 * starts a background login when more than twenty minutes have passed. The remaining members
 * launch activities and show toasts, progress dialogs and custom alert dialogs.
 */
package com.cyvazo.qsd.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.ui.dialog.SignInDialog;
import com.cyvazo.qsd.ui.view.ProgressBarDialog;
import com.cyvazo.qsd.utils.CheckNetWork;
import com.cyvazo.qsd.utils.ScreenUtil;
import com.eldatro.demo.R;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Abstract, so each screen subclasses it and passes its layout to onCreated; the static fields
 * below are shared by every instance for the life of the process.
 */
@SuppressLint("NewApi")
public abstract class BaseActivity extends FragmentActivity implements
		IBaseActivity, View.OnLayoutChangeListener {
	public static String IMAGE_CACHE_PATH = "imageloader/Cache";
	/* 屏幕高度和宽度 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Intent that started this activity or was last re-delivered to it; onNewIntent replaces it,
	 * so getCurrentIntent returns the newest one.
	 */
	protected Intent mCurrentIntent;

	/**
	 * In-memory login token shared by all activities; setLoginToken updates it together with the
	 * stored copy, while setToken changes only this field.
	 */
	public static String token = "";
	public static int mType = 1;

	public static String WECHATAPPID = "YOUR_WECHAT_APP_ID";

	public static int mIsInvestedNewsWeek = 0;
	public static int mIsInvestedNewsMonth = 0;

	public RelativeLayout mLeftLayout;
	public View activityRootView;
	public TextView mTitleTxt, mLeftTxt, mRightTxt, mLeftBtn;
	/** 上次选择、下次选择、隐藏 */
	public Button mNextFocusBtn, mPreFocusBtn, mKeyHideBtn;
	private RelativeLayout mKeyLayout;
	/**
	 * Height change in pixels above which a layout change counts as the soft keyboard opening or
	 * closing; onCreate sets it to a third of the screen height.
	 */
	private int keyHeight = 0;
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentIntent = getIntent();
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		// Example: a 1920-pixel-high display gives a threshold of 640, so only a shift of the
		// bottom edge by more than 640 pixels toggles the key layout.
		keyHeight = screenHeight / 3;
		// Reports the app start to the push agent on every activity creation, then registers for a
		// device token; both callbacks ignore their result.
		PushAgent.getInstance(this).onAppStart();

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
			}

			@Override
			public void onFailure(String s, String s1) {
			}
		});

	}

	protected BaseApplication getMyApplication() {
		return (BaseApplication) this.getApplication();
	}

	/**
	 * Subclasses call this with their layout after super.onCreate. The three steps must run in
	 * this order because bindListener uses views that populateUI looks up. Any exception stops the
	 * remaining steps and is only printed, so a layout without the shared title views leaves the
	 * later bindings undone.
	 */
	protected void onCreated(int layout) {
		setContentView(layout);
		try {
			populateUI();
			bindUI();
			bindListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(screenWidth + "===" + screenHeight);
	}

	protected void onResume() {
		super.onResume();
		SharedPreferences mSpf = (SharedPreferences) getSharedPreferences(
				getPackageName(), 0);
		// Defaults to now when nothing was stored, so the first resume sees a gap of about zero
		// and never starts a login.
		long time = mSpf.getLong("SystemTime", System.currentTimeMillis());
		// 超过20分钟未活动时重新登录以刷新token
		if (System.currentTimeMillis() - time > 1200000
				&& !TextUtils.isEmpty(getUserName())
				&& !TextUtils.isEmpty(getPwd())) {
			// Example: a stamp at 10:00 and a resume at 10:25 give a gap of 1,500,000 ms, which is
			// over the 1,200,000 limit, so with a saved user name and password a background login
			// runs; on status "0" the current static token is written to preferences.
			LoginAsyncTask lat = new LoginAsyncTask(this) {

				public void doPost(Response result) {
					if (result != null && result.getStatus().equals("0")) {
						setLoginToken(BaseActivity.getToken());
					}
				}
			};
			lat.execute(getUserName(), getPwd());
		}
		// The stamp is rewritten on every resume whether or not a login ran, so the twenty-minute
		// window always counts from the latest resume.
		SharedPreferences.Editor mEditor = getSharedPreferences(getPackageName(), 0).edit();
		mEditor.putLong("SystemTime", System.currentTimeMillis()).commit();
	}

	@Override
	public void populateUI() {
		// All these ids must exist in the subclass layout; a missing left_btn, for instance, makes
		// setTypeface throw, and onCreated then skips the rest of the setup.
		mTitleTxt = (TextView) findViewById(R.id.title_txt);
		mLeftTxt = (TextView) findViewById(R.id.left_txt);
		mLeftBtn = (TextView) findViewById(R.id.left_btn);
		// Loads the icon font from assets each time the views are populated and applies it only to
		// the back button.
		Typeface iconfont = Typeface.createFromAsset(getAssets(),
				"iconfont/iconfont1.ttf");
		mLeftBtn.setTypeface(iconfont);
		mRightTxt = (TextView) findViewById(R.id.right_txt);
		mLeftLayout = (RelativeLayout) findViewById(R.id.left_layout);
		mKeyLayout = (RelativeLayout) findViewById(R.id.key_layout);
	}

	@Override
	public void bindUI() {
	}

	@Override
	public void bindListener() {
		// Clears any click handler on the title; both the back button and the layout around it
		// close the current activity.
		mTitleTxt.setOnClickListener(null);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 获取登录token
	 */
	public String getLoginToken() {
		// Returns the stored token, or an empty string when none was saved; this local shadows the
		// static token field, which stays unchanged.
		String token;
		SharedPreferences mSpf = (SharedPreferences) getSharedPreferences(
				getPackageName(), 0);
		token = mSpf.getString("token", "");
		return token;
	}

	/**
	 * 保存登录token
	 */

	public void setLoginToken(String logintoken) {
		// The static token is updated first so other activities see it at once, and then it is
		// committed synchronously to preferences.
		SharedPreferences mSpf = (SharedPreferences) getSharedPreferences(
				getPackageName(), 0);
		SharedPreferences.Editor mEditor = mSpf.edit();
		token = logintoken;
		mEditor.putString("token", token);
		mEditor.commit(); // 提交
	}

	/**
	 * 保存用户名
	 */
	public void setUserName(String username) {
		SharedPreferences mSpf = (SharedPreferences) getSharedPreferences(
				getPackageName(), 0);
		SharedPreferences.Editor mEditor = mSpf.edit();
		mEditor.putString("username", username);
		mEditor.commit(); // 提交
	}

	/**
	 * 保存密码
	 */
	public void setPwd(String pwd) {
		SharedPreferences mSpf = (SharedPreferences) getSharedPreferences(
				getPackageName(), 0);
		SharedPreferences.Editor mEditor = mSpf.edit();
		// Stored as given under the key "pwd"; getPwd reads it back, and onResume uses it for the
		// automatic re-login.
		mEditor.putString("pwd", pwd);
		mEditor.commit(); // 提交
	}

	/**
	 * 获取用户名
	 */
	public String getUserName() {
		String username;
		SharedPreferences mSpf = (SharedPreferences) getSharedPreferences(
				getPackageName(), 0);
		username = mSpf.getString("username", "");
		return username;
	}

	/**
	 * 保存来源页面
	 */
	public void setComeFrom(String comeFrom) {
		SharedPreferences.Editor mEditor = getSharedPreferences(getPackageName(), 0).edit();
		mEditor.putString("comeFrom", comeFrom);
		mEditor.commit();
	}

	/**
	 * 获取来源页面
	 */
	public String getComeFrom() {
		// Returns an empty string until setComeFrom has saved a value.
		return getSharedPreferences(getPackageName(), 0).getString("comeFrom", "");
	}

	/**
	 * 获取密码
	 */
	public String getPwd() {
		String pwd;
		SharedPreferences mSpf = (SharedPreferences) getSharedPreferences(
				getPackageName(), 0);
		pwd = mSpf.getString("pwd", "");
		return pwd;
	}

	/**
	 * 保存是否设置过提现密码
	 */
	public void TradePwdExists(int flag) {
		// Stores the flag as an int; the reading overload below returns 3 when no flag was ever
		// saved.
		SharedPreferences mSpf = (SharedPreferences) getSharedPreferences(
				getPackageName(), 0);
		SharedPreferences.Editor mEditor = mSpf.edit();
		mEditor.putInt("tradePwdExists", flag);
		mEditor.commit(); // 提交
	}

	public int TradePwdExists() {
		int pwd;
		SharedPreferences mSpf = (SharedPreferences) getSharedPreferences(
				getPackageName(), 0);
		pwd = mSpf.getInt("tradePwdExists", 3);
		return pwd;
	}

	/**
	 * 获取手势密码
	 */
	public String getGestureKey() {
		String pwd;
		SharedPreferences mSpf = (SharedPreferences) getSharedPreferences(
				getPackageName(), 0);
		// The key is prefixed with the current user name, so each account keeps its own gesture
		// key. Example: user name "u1" reads "u1GestureKey", and with no saved user name the key
		// is just "GestureKey".
		pwd = mSpf.getString(getUserName() + "GestureKey", "");
		return pwd;
	}

	/**
	 * 保存手势密码
	 */

	public void setGestureKey(String key) {
		SharedPreferences mSpf = (SharedPreferences) getSharedPreferences(
				getPackageName(), 0);
		SharedPreferences.Editor mEditor = mSpf.edit();
		// Uses the user name saved at the time of the call, so setUserName must run first for the
		// key to land under the right account.
		mEditor.putString(getUserName() + "GestureKey", key);
		mEditor.commit(); // 提交
	}

	public void setBankCard(String cardNo, String status) {
		SharedPreferences mSpf = (SharedPreferences) getSharedPreferences(
				getPackageName(), 0);
		SharedPreferences.Editor mEditor = mSpf.edit();
		// Both values are keyed per user name and written in one commit; for example, user "u1"
		// writes "u1_bankCardStatus" and "u1_bankCardNo". The getters below return an empty string
		// for a user with nothing saved.
		mEditor.putString(getUserName() + "_bankCardStatus", status);
		mEditor.putString(getUserName() + "_bankCardNo", cardNo);

		mEditor.commit(); // 提交
	}

	public String getBankCardStatus() {
		String cardStatus;
		SharedPreferences mSpf = (SharedPreferences) getSharedPreferences(
				getPackageName(), 0);
		cardStatus = mSpf.getString(getUserName() + "_bankCardStatus", "");
		return cardStatus;
	}

	public String getBankCardNo() {
		String cardNo;
		SharedPreferences mSpf = (SharedPreferences) getSharedPreferences(
				getPackageName(), 0);
		cardNo = mSpf.getString(getUserName() + "_bankCardNo", "");
		return cardNo;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mCurrentIntent = intent;
	}

	@Override
	public boolean isLandscapeMode() {
		// True only when the display reports rotation value 1; isPortraitMode is simply the
		// negation.
		return getWindowManager().getDefaultDisplay().getOrientation() == 1;
	}

	@Override
	public boolean isPortraitMode() {
		return !isLandscapeMode();
	}

	@Override
	public Intent getCurrentIntent() {
		return mCurrentIntent;
	}

	@Override
	public boolean isApplicationBroughtToBackground() {
		return BaseActivityHelper.isApplicationBroughtToBackground(this);
	}

	@Override
	public AlertDialog newAlertDialog(final int titleResourceId,
			final int messageResourceId) {
		// The resource-id dialog overloads resolve both strings here and differ only in the system
		// icon passed to the helper.
		return BaseActivityHelper.newMessageDialog(this,
				getString(titleResourceId), getString(messageResourceId),
				android.R.drawable.ic_dialog_alert);
	}

	@Override
	public AlertDialog newInfoDialog(final int titleResourceId,
			final int messageResourceId) {
		return BaseActivityHelper.newMessageDialog(this,
				getString(titleResourceId), getString(messageResourceId),
				android.R.drawable.ic_dialog_info);
	}

	@Override
	public <T> Dialog newListDialog(final String title,
			final List<T> listItems,
			final BaseActivityHelper.DialogClickListener<T> listener,
			final boolean closeOnSelect) {
		return BaseActivityHelper.newListDialog(this, title, listItems,
				listener, closeOnSelect);
	}

	@Override
	public AlertDialog newYesNoDialog(final int titleResourceId,
			final int messageResourceId,
			final DialogInterface.OnClickListener listener) {
		return BaseActivityHelper.newYesNoDialog(this,
				getString(titleResourceId), getString(messageResourceId),
				android.R.drawable.ic_dialog_info, listener);
	}

	/**
	 * Plain launch that keeps this activity on the back stack, unlike the finish variants below.
	 */
	protected void startActivity(Class<?> cls) {
		Intent it = new Intent();
		it.setClass(this, cls);
		startActivity(it);
	}

	protected void startActivity(Class<?> cls, Bundle bundle) {
		Intent it = new Intent();
		it.setClass(this, cls);
		it.putExtras(bundle);
		startActivity(it);
	}

	/**
	 * Launches the target with the extras, then finishes this activity, so the user cannot go back
	 * to it.
	 */
	protected void finishActivity(Class<?> cls, Bundle bundle) {
		startActivity(cls, bundle);
		finish();
	}

	public void finishActivity(Class<?> cls) {
		startActivity(cls);
		finish();
	}

	/**
	 * Java prefers the one-argument startActivity(Class) when no flags are passed, so this
	 * overload is reached only with explicit flags. Each flag is added to the intent, and this
	 * activity is also finished.
	 */
	protected void startActivity(Class<?> clazz, int... flag) {
		Intent intent = new Intent(this, clazz);
		int size = flag.length;
		if (flag == null || size <= 0) {
		} else {
			for (int i = 0; i < size; i++) {
				intent.addFlags(flag[i]);
			}
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 为View赋值
	 * 
	 * @param view
	 * @param value
	 */
	protected void setValue(View view, String value) {
		// A null view or an empty value leaves the view unchanged, and views that are not text
		// views are ignored.
		if (view == null || TextUtils.isEmpty(value))
			return;
		if (view instanceof TextView) {
			((TextView) view).setText(value);
		} else if (view instanceof Button) {
			((Button) view).setText(value);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示提示信息
	 * 
	 * @param msgId
	 *            消息id
	 */
	public void showMessage(int msgId) {
		// Short toast from a string resource; the String overload below shows its message as a
		// separate screen instead.
		Toast.makeText(this, getString(msgId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示服务器异常提示信息
	 */
	public void showServerErr() {
		Toast.makeText(this, getString(R.string.server_error_msg),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示网络信息
	 */
	public void showNetworkErr() {
		Toast.makeText(this, getString(R.string.network_unconnect_msg),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示提示信息
	 * 
	 * @param msg
	 *            消息
	 */
	public void showMessage(String msg) {
		showCustomMessage(msg);
	}

	/**
	 * Shows the text by launching SignInDialog as an activity with the text under the "message"
	 * extra; it uses the plain startActivity(Class, Bundle), so this activity stays open.
	 */
	public void showCustomMessage(String msg) {
		Bundle bundle = new Bundle();
		bundle.putString("message", msg);
		startActivity(SignInDialog.class, bundle);
	}

	/** 加载请求标示 */
	public static final int LOADING_DIALOG = 1;
	/**
	 * Ids accepted by onCreateDialog; any other id makes it return null.
	 */
	public static final int REFRESH_DIALOG = 2;
	/** 加载请求标示 */
	public static final int LOADING_DEFAULT = 3;
	public static final int LOADING_SIMULATION = 4;
	public static final int LOADING_XML_DEPOTACTIVITY = 5;
	public static final int PERSONAL_DIALOG = 6;

	/** 创建加载提示框 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The first three cases configure this plain ProgressDialog; the later cases replace it
		// with a full-screen ProgressBarDialog.
		Dialog dialog = new ProgressDialog(this);
		switch (id) {
		// The login and processing spinners cannot be cancelled by the user, while the refresh
		// spinner keeps the default cancelable setting.
		case LOADING_DIALOG:
			((ProgressDialog) dialog).setMessage("正在登录,请稍侯...");
			((ProgressDialog) dialog)
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			((ProgressDialog) dialog).setCancelable(false);
			break;

		case PERSONAL_DIALOG:
			((ProgressDialog) dialog).setMessage("处理中...");
			((ProgressDialog) dialog)
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			((ProgressDialog) dialog).setCancelable(false);
			break;
		case REFRESH_DIALOG:
			((ProgressDialog) dialog).setMessage("正在刷新,请稍侯...");
			((ProgressDialog) dialog)
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			break;
		case LOADING_DEFAULT:
			// Only this variant can be dismissed by touching outside it.
			dialog = ProgressBarDialog.createDialog(this,
					R.style.dialog_fullscreen, "加载中...", false);
			((ProgressBarDialog) dialog).setCanceledOnTouchOutside(true);
			break;
		case LOADING_SIMULATION:
			dialog = ProgressBarDialog.createDialog(this,
					R.style.dialog_fullscreen, "处理中...", false);
			break;
		case LOADING_XML_DEPOTACTIVITY:
			dialog = ProgressBarDialog.createDialog(this,
					R.style.dialog_fullscreen, "发送中...", false);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	public void msgPromit() {

		// Picks the message by connectivity: with a network the failure is reported as a server
		// error, and without one as a network error.
		boolean online = CheckNetWork.detect(this);
		if (online) {
			showServerErr();
		} else {
			showNetworkErr();
		}
	}

	public String getTimeStr(long time) {
		// Produces fourteen digits with no separators, year first, in the device's default time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date(time));
	}

	/**
	 * Changes only the in-memory token; preferences keep the old value until setLoginToken is
	 * called.
	 */
	public static void setToken(String logintoken) {
		token = logintoken;
	};

	public static String getToken() {
		return token;
	}

	public static AlertDialog msgDialog(Context context, String title,
			String content, String sureTxt, View.OnClickListener listener) {
		// Static, so it can build the dialog from any context. The caller's listener is the only
		// handler on the confirm button, so that listener must dismiss the dialog if needed.
		View view = View.inflate(context, R.layout.dialog_sure, null);
		TextView txt = (TextView) view.findViewById(R.id.dialog_title_txt);
		txt.setText(title);
		TextView txt1 = (TextView) view.findViewById(R.id.dialog_update_txt);
		txt1.setText(content);
		Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
		sureBtn.setText(sureTxt);
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setView(view, 0, 0, 0, 0);
		sureBtn.setOnClickListener(listener);
		return ad;
	}

	/**
	 * The first argument is text, not a resource id, and becomes the message. The dialog cannot be
	 * closed with back, so the two listeners are the only way out and must dismiss it themselves.
	 */
	public AlertDialog newYesOrNoDialog(String titleResource, String sure,
			String cancel, View.OnClickListener listener,
			View.OnClickListener listenerNo) {
		View view = LayoutInflater.from(this).inflate(R.layout.focus, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_msg_txt);
		Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		title.setText(titleResource);
		sureBtn.setText(sure);
		cancelBtn.setText(cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		sureBtn.setOnClickListener(listener);
		final AlertDialog dialog = builder.create();
		cancelBtn.setOnClickListener(listenerNo);
		dialog.setView(view, 0, 0, 0, 0);
		Window window = dialog.getWindow();
		// An empty BitmapDrawable replaces the window background, so only the inflated layout is
		// drawn.
		window.setBackgroundDrawable(new BitmapDrawable());
		return dialog;
	}

	/**
	 * Single-button notice: the button text is fixed, and clicking it cancels the dialog, which is
	 * the only way to close it because back is disabled.
	 */
	public AlertDialog toastDialog(String titleResource) {
		View view = LayoutInflater.from(this).inflate(R.layout.sign_in_dialog,
				null);
		TextView title = (TextView) view.findViewById(R.id.dialog_msg_txt);
		Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
		title.setText(titleResource);
		sureBtn.setText("知道了");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new BitmapDrawable());
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return dialog;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// A zero bottom marks the first layout pass, which is skipped. With keyHeight 640, a
		// bottom going from 1800 to 1000 shrinks by 800 and shows the key layout; going from 1800
		// to 1500 is only 300 and changes nothing; growing back by more than 640 hides it.
		if (oldBottom != 0 && bottom != 0
				&& (oldBottom - bottom) > keyHeight) {
			mKeyLayout.setVisibility(View.VISIBLE);
		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom) > keyHeight) {
			mKeyLayout.setVisibility(View.GONE);
		}
	}

	protected void setImmerseLayout(View view) {
		// From API 19 the status bar is made translucent and the given view is padded down so its
		// content sits below the bar; older versions are left unchanged.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 获取状态栏高度
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			// 修改所使用的顶部标题栏的上边距
			view.setPadding(0, statusBarHeight, 0, 0);

		}
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
