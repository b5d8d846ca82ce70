/*
 * Full-screen promo popup: the caller's extras supply title, url and img, and the image is shown
 * through Universal Image Loader. Tapping the image opens SubjectActivity with the same title and
 * url; the close button just finishes.
 */
package com.cyvazo.qsd.ui.active;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.SubjectActivity;
import com.eldatro.demo.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 首页弹出的活动图：点图打开活动页，点关闭返回
 */
public class BarrageActivity extends BaseActivity {
	private ImageView mBarrageImg;
	private Button mCloseBtn;
	private String mTitle;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.barrage);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		// bindListener dereferences both views, so populateUI must have run before it.
		mBarrageImg = (ImageView) findViewById(R.id.barrage_img);
		mCloseBtn = (Button) findViewById(R.id.barrage_close_btn);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		Bundle bundle = getIntent().getExtras();
		// With no extras, title and url stay null and taps on the image do nothing.
		if (bundle != null) {
			mTitle = bundle.getString("title");
			mUrl = bundle.getString("url");
			String img = bundle.getString("img");
			if (!TextUtils.isEmpty(img)) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				// The loader is a process-wide singleton. It is initialised with defaults only if
				// nothing set it up earlier, because displayImage needs an initialised loader.
				if (!imageLoader.isInited()) {
					imageLoader.init(ImageLoaderConfiguration.createDefault(this));
				}
				imageLoader.displayImage(img, mBarrageImg);
			}
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mBarrageImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or missing url leaves the popup open instead of navigating.
				if (!TextUtils.isEmpty(mUrl)) {
					Bundle bundle = new Bundle();
					bundle.putString("title", mTitle);
					bundle.putString("url", mUrl);
					finishActivity(SubjectActivity.class, bundle);
				}
			}
		});
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
