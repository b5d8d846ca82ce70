/*
 * Asks the user to confirm clearing cached data, shown as a full-width bar with fade transitions.
 * On confirm it deletes the package-named folder on external storage and clears the Universal
 * Image Loader memory and disk caches and Glide's memory cache. It then starts Glide's disk clear
 * on a separate thread, shows a success message and closes. Cancel just closes.
 */
package com.cyvazo.qsd.ui.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.utils.MyFileUtils;
import com.eldatro.demo.R;

import java.io.File;
import java.io.IOException;

public class ClearDataActivity extends BaseActivity {

	private Button mSureBtn, mCancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.clear_data);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		// Removing the decor padding and setting the width to match the parent lets the popup span
		// the full screen width, while its height follows its content.
		Window win = this.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		// 设置转场动画
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mSureBtn = (Button) findViewById(R.id.sure_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
	}

	@Override
	public void bindUI() {
		super.bindUI();
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mSureBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The folder is named after the package and sits at the root of external storage.
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/" + getPackageName();
				try {
					MyFileUtils.deteleDatas(new File(path));

				} catch (IOException e) {
					// A failed delete is only logged, and the cache clearing and success message
					// still follow.
					e.printStackTrace();
				}
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();
				Glide.get(ClearDataActivity.this).clearMemory();
				// Glide requires its disk cache to be cleared off the main thread, so this runs on
				// a new thread and the activity finishes without waiting for it.
				new Thread(new Runnable() {
					public void run() {
						Glide.get(ClearDataActivity.this).clearDiskCache();

					}
				}).start();
				showMessage("清除成功");
				finish();
			}
		});

		mCancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
