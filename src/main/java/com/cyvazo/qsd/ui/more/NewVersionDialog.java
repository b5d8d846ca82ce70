/*
 * Shows an update prompt as a full-screen, untitled activity, filled with the version and HTML
 * release notes from the extras. On confirm, it downloads the package from mVersionUrl on a
 * background thread through DownloadUtil while a horizontal ProgressDialog is shown. Progress
 * comes back as "com.cyvazo.qsd.update" broadcasts carrying "percent" and "downloaded". These are
 * handled by a receiver registered in onResume and unregistered in onDestroy. Neither the back key
 * nor a touch outside dismisses the prompt.
 */
package com.cyvazo.qsd.ui.more;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.utils.DownloadUtil;
import com.eldatro.demo.R;

/**
 * 提示软件更新
 * 
 */
public class NewVersionDialog extends BaseActivity {

	private Button mSureBtn;
	private TextView mMsgTxt, mMsgTitleTxt;
	/**
	 * Created only when the confirm button is pressed; the receiver and the download thread both
	 * use it after that.
	 */
	private ProgressDialog progressDialog;
	protected BroadcastReceiver mReceiver;
	/**
	 * Falls back to the new_version_url string resource when the extras hold no "versionUrl".
	 */
	private String mVersionUrl;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setFinishOnTouchOutside(false);
		// Window features must be requested before content is added, so this comes before
		// onCreated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		onCreated(R.layout.dialog_sure);
		// A BitmapDrawable with no bitmap draws nothing, so only the dialog layout is visible.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void populateUI() {
		super.populateUI();
		
		mSureBtn = (Button) findViewById(R.id.sure_btn);
		mMsgTxt = (TextView) findViewById(R.id.dialog_update_txt);
		mMsgTitleTxt = (TextView) findViewById(R.id.dialog_title_txt);
	}

	@SuppressLint("NewApi")
	@Override
	public void bindUI() {
		super.bindUI();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String version = bundle.getString("version");
			String content = bundle.getString("content");
			mVersionUrl = bundle.getString("versionUrl", getResources().getString(R.string.new_version_url));
			
			mMsgTitleTxt.setText("新版本升级  V"+version);
			mMsgTxt.setText(Html.fromHtml(content));
		}

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The null check keeps repeated onResume calls from registering a second receiver;
		// onDestroy unregisters it and sets it back to null.
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("com.cyvazo.qsd.update")) {
						Bundle bundle = intent.getExtras();
						if (bundle != null) {
							int percent = bundle.getInt("percent");
							// ProgressDialog's default maximum is 100, so "percent" maps directly
							// onto the bar.
							progressDialog.setProgress(percent);

							boolean downloaded = bundle.getBoolean("downloaded", false);
							if (downloaded) {
								// A finished download only closes the progress bar; this activity
								// stays open.
								progressDialog.cancel();
							}

						}
					}
				}

			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cyvazo.qsd.update");
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mSureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog = new ProgressDialog(NewVersionDialog.this);
				progressDialog.setMessage("软件更新中...");
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setIndeterminate(false);
				// Not cancellable, so the bar cannot be dismissed while the download runs.
				progressDialog.setCancelable(false);
				progressDialog.show();

				doDownload(mVersionUrl);
			}
		});
	}

	private void doDownload(final String downloadUrl) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Storage is checked on the worker thread. When it is unavailable, the toast and
				// the dismiss of the progress bar are sent to the UI thread instead.
				String state = Environment.getExternalStorageState();
				if (!Environment.MEDIA_MOUNTED.equals(state)) {
					// Toast must be shown from the UI thread
					NewVersionDialog.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(NewVersionDialog.this, "sd卡不可用",
									Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
						}
					});
				} else {
					DownloadUtil du = new DownloadUtil(NewVersionDialog.this);
					// The download runs synchronously on this worker thread, so it does not block
					// the UI.
					du.downLoadFile(downloadUrl);
				}
			}
		}).start();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
		// Consuming nothing and returning false for back keeps the prompt open. Other keys keep
		// their default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
