/*
 * Shows one help or agreement item, chosen by the integer "type" extra. Types 1 and 5 show fixed
 * agreement text from string resources. Types 2 and 3 fetch an item's HTML by id through
 * QueryNewsInfoTask. Type 4 renders HTML passed in the "content" extra. For fetched items,
 * onPostExecute fills the TextView and also loads the WebView, then shows the WebView in place of
 * the ScrollView, so the WebView copy is what the user sees. Both back controls finish the
 * activity.
 */
package com.cyvazo.qsd.ui.more;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvazo.qsd.bean.NewsDetail;
import com.cyvazo.qsd.bean.NewsInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

import java.util.HashMap;

/**
 * 公告详情
 * 
 */
public class HelpDetailActivity extends BaseActivity {
	
	private TextView mNameTxt, mNameTxt1, mContentTxt;
	private WebView mContentWb;
	private ScrollView mScrollView;
	private LinearLayout mTitleLayout;
	/**
	 * Read from the extras. A value outside 1–5 leaves the views unfilled.
	 */
	private int mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.notice_detail);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		mNameTxt = (TextView) findViewById(R.id.name_txt);
		mNameTxt1 = (TextView) findViewById(R.id.name_txt1);
		mContentTxt = (TextView) findViewById(R.id.content_txt);
		mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);
		mScrollView = (ScrollView) findViewById(R.id.content_sv);
		mContentWb = (WebView) findViewById(R.id.content_webview);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("帮助中心");
		mLeftBtn.setVisibility(View.VISIBLE);
		
		// Turns web addresses, email addresses and phone numbers in the text into tappable links.
		mContentTxt.setAutoLinkMask(Linkify.ALL);  
		mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mType = bundle.getInt("type");
			switch (mType) {
			case 1:
				NewsInfo newsInfo = (NewsInfo) bundle.get("newsInfo");
				mTitleTxt.setText("服务协议");
				mNameTxt.setText("钱时代金服网服务协议");
				mContentTxt.setText(getResources().getString(R.string.protocol_msg));
				break;
				
			case 2:
				NewsInfo newsInfo1 = (NewsInfo) bundle.get("newsInfo");
				// Type 2 needs a NewsInfo extra, as HelpActivity sends for FAQ entries. The id is
				// turned into a String by concatenation for the task.
				mTitleTxt.setText(newsInfo1.getTitle());
				mNameTxt1.setVisibility(View.GONE);
				new QueryNewsInfoTask().execute(new String[]{newsInfo1.getId()+""});
				break;
				
			case 3:
				int id;
				String title;
				// Type 3 accepts either a NewsInfo extra or separate "id" and "title" extras when
				// no NewsInfo is present.
				NewsInfo newsInfo2 = (NewsInfo) bundle.get("newsInfo");
				if(newsInfo2!=null){
					id = newsInfo2.getId();
					title = newsInfo2.getTitle();
				}else{
					id = bundle.getInt("id");
					title = bundle.getString("title");
				}
				mTitleTxt.setText(title);
				mNameTxt1.setVisibility(View.GONE);
				new QueryNewsInfoTask().execute(new String[]{id+""});
				break;
				
			case 4:
				// Type 4 shows the WebView in place of the scrolling TextView, since the content
				// is full HTML.
				mContentWb.setVisibility(View.VISIBLE);
				mScrollView.setVisibility(View.GONE);
				WebSettings webSettings = mContentWb.getSettings();
				webSettings.setDefaultTextEncodingName("UTF-8");
				webSettings.setSupportZoom(true);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setDisplayZoomControls(false);
				String content_html = bundle.getString("content");
				mTitleTxt.setText("合同");
				// With a null base URL, the HTML is loaded directly from the string as UTF-8.
				mContentWb.loadDataWithBaseURL(null, content_html, "text/html", "UTF-8", null);
				break;
				
			case 5:
				mTitleTxt.setText("服务协议");
				mNameTxt.setText("钱时代金服网服务协议");
				mContentTxt.setText(getResources().getString(R.string.invest_protocol_msg));
				break;
			}
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mLeftTxt.setOnClickListener(new View.OnClickListener() {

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
	
	
	class QueryNewsInfoTask extends AsyncTask<String, Void, NewsDetail>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request; onPostExecute removes it whether or not
			// the request succeeds.
			showDialog(LOADING_DEFAULT);
		}
		
		@Override
		protected NewsDetail doInBackground(String... params) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			// The id arrives as a String, built from the int id by the caller.
			paramsMap.put("newsId", params[0]);
			
			// 发送http request
			HttpHelper httpHelper = HttpHelper.getInstance();
			NewsDetail result = httpHelper.doHttpsPost(HelpDetailActivity.this, "https://www.lending-app.example/api/common/queryNewsInfo.do", paramsMap,
					NewsDetail.class);
			return result;
		}
		
		@Override
		protected void onPostExecute(NewsDetail result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			
			if (result!=null) {
				if (result.getStatus() == 0) {
					if(result.getData()!=null){
						// TextUtils.isEmpty also returns true for null, so only non-empty content
						// reaches the views.
						if(result.getData().getContent()!=null && !TextUtils.isEmpty(result.getData().getContent())){
							mContentTxt.setText(Html.fromHtml(result.getData().getContent()));
							
							// The content has already been set on the TextView, but this makes the
							// WebView the visible copy.
							mContentWb.setVisibility(View.VISIBLE);
							mScrollView.setVisibility(View.GONE);
							mContentWb.getSettings().setJavaScriptEnabled(true);
							mContentWb.loadDataWithBaseURL(null, result.getData().getContent(), "text/html", "UTF-8", null);
						}
						else{
							// Empty content clears the text. A nonzero status or missing data
							// leaves the screen as it was, with no message.
							mContentTxt.setText("");
						}
					}
				}
			} else {
				msgPromit();
			}
		}
	}
}
