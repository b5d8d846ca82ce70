// Stand-in for the youth banner library's Banner: a FrameLayout that keeps the images and image loader it is
// given, shows one image at a time (turning to the next every delay time while auto-play is on) and reports a
// click on image i to the listener; no indicator, no network of its own.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
	private List<?> mImages = new ArrayList<Object>();
	private ImageLoader mImageLoader;
	private OnBannerListener mListener;
	private int mBannerStyle;
	private int mIndicatorGravity;
	private boolean mAutoPlay = true;
	private int mDelayTime = 2000;
	private int mCurrent;

	private final Runnable mTask = new Runnable() {
		@Override
		public void run() {
			if (getChildCount() > 1) {
				show((mCurrent + 1) % getChildCount());
				postDelayed(this, mDelayTime);
			}
		}
	};

	public Banner(Context context) {
		super(context);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The style and the gravity are only stored. This stub draws no indicator or title, so unlike
	 * the library they change nothing on screen.
	 */
	public Banner setBannerStyle(int bannerStyle) {
		mBannerStyle = bannerStyle;
		return this;
	}

	public Banner setIndicatorGravity(int gravity) {
		mIndicatorGravity = gravity;
		return this;
	}

	public Banner setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
		return this;
	}

	public Banner setImages(List<?> images) {
		mImages = images;
		return this;
	}

	public Banner isAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
		return this;
	}

	public Banner setDelayTime(int delayTime) {
		mDelayTime = delayTime;
		return this;
	}

	public Banner setOnBannerListener(OnBannerListener listener) {
		mListener = listener;
		return this;
	}

	public Banner start() {
		stopAutoPlay();
		removeAllViews();
		for (int i = 0; i < mImages.size(); i++) {
			ImageView imageView = mImageLoader.createImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageLoader.displayImage(getContext(), mImages.get(i), imageView);
			final int position = i;
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.OnBannerClick(position);
					}
				}
			});
			addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		show(0);
		startAutoPlay();
		return this;
	}

	public void startAutoPlay() {
		if (mAutoPlay) {
			removeCallbacks(mTask);
			postDelayed(mTask, mDelayTime);
		}
	}

	public void stopAutoPlay() {
		removeCallbacks(mTask);
	}

	/**
	 * Pages switch by visibility alone, unlike the library's ViewPager: there is no swiping and no
	 * scroll animation, and a touch does not pause auto-play.
	 */
	private void show(int position) {
		mCurrent = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
		}
	}
}
