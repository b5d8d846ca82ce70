/*
 * Image getter for Html.fromHtml: each img source gets a LevelListDrawable whose level 0 is an
 * empty transparent placeholder, and a LoadImageTask downloads the bitmap in the background. On
 * success the task adds the bitmap as level 1, sizes it to fit the TextView's content width, and
 * resets the text so the layout picks up the new bounds.
 */
package com.cyvazo.qsd.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Html.fromHtml的图片加载：先给空图占位，网络图片下载完后缩到TextView宽度以内放进去，再重排文字。
 */
public class CImageGetter implements Html.ImageGetter {
	private Context mContext;
	private TextView mTextView;

	public CImageGetter(Context context, TextView textView) {
		mContext = context;
		mTextView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		LevelListDrawable drawable = new LevelListDrawable();
		drawable.addLevel(0, 0, new ColorDrawable(Color.TRANSPARENT));
		// Zero bounds keep the placeholder from taking space; a failed download leaves it that
		// way.
		drawable.setBounds(0, 0, 0, 0);
		new LoadImageTask(drawable).execute(source);
		return drawable;
	}

	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		private LevelListDrawable mDrawable;

		LoadImageTask(LevelListDrawable drawable) {
			mDrawable = drawable;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Content width is the TextView's width minus horizontal padding. Before layout this
			// is 0 or less, and the image then keeps its natural size.
			int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
			if (maxWidth > 0 && width > maxWidth) {
				// Height is scaled before width is overwritten: 1200×800 with maxWidth 600 gives
				// 800*600/1200 = 400, so the result is 600×400.
				height = height * maxWidth / width;
				width = maxWidth;
			}
			mDrawable.addLevel(1, 1, new BitmapDrawable(mContext.getResources(), bitmap));
			mDrawable.setBounds(0, 0, width, height);
			mDrawable.setLevel(1);
			// Setting the same text again makes the TextView measure its spans anew; without it
			// the image would stay at zero size.
			mTextView.setText(mTextView.getText());
		}
	}
}
