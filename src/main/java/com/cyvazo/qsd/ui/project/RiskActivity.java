/*
 * Fetches one debt's details by the "debtId" extra and shows its pledge description as plain text
 * and its pledge, contract and other images as HTML in a WebView. bindUI sets up the WebView
 * before starting GetDebtInfoTask, so the settings are in place when the HTML is loaded. The task
 * shows a loading dialog and posts the id in the background. On completion it removes the dialog
 * and either fills both views or shows an error.
 */
package com.cyvazo.qsd.ui.project;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvazo.qsd.bean.DebtDetail;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

import java.util.HashMap;

public class RiskActivity extends BaseActivity {
	private DebtInfo mDebtInfo=new DebtInfo();
	private TextView mPledgeTxt;
	private WebView mPledgeImage;
	private String mDebtId;
	private long mStart=System.currentTimeMillis();
	private View mTopLayout,mLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.risk);
	}
	@Override
	public void populateUI() {
		super.populateUI();

		mPledgeImage = (WebView) findViewById(R.id.risk1_txt);
		mPledgeTxt = (TextView) findViewById(R.id.risk_txt);
		mTopLayout=findViewById(R.id.top_layout);
		mLine=findViewById(R.id.line);
	}

	@SuppressLint("NewApi")
	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("项目资料");
		mLeftBtn.setVisibility(View.VISIBLE);
		
		mTopLayout.setVisibility(View.VISIBLE);
		mLine.setVisibility(View.VISIBLE);
		
		WebSettings webSettings = mPledgeImage.getSettings();
		webSettings.setDefaultTextEncodingName("UTF -8");
		// Zoom is enabled with pinch gestures, but the on-screen zoom buttons are hidden.
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras no request is made and both views stay empty.
		if (bundle != null) {
			mDebtId = bundle.getString("debtId");
			new GetDebtInfoTask().execute();
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();

	}
	class GetDebtInfoTask extends AsyncTask<Object, Void, DebtDetail>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dialog id 3 must match the removeDialog(LOADING_DEFAULT) in onPostExecute.
			showDialog(LOADING_DEFAULT);
		}
		
		@Override
		protected DebtDetail doInBackground(Object... params) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("debtId", mDebtId);
			return HttpHelper.getInstance().doHttpsPost(RiskActivity.this, "https://www.lending-app.example/api/debt/queryDebtInfo.do", paramMap, DebtDetail.class);
		}
		
		@Override
		protected void onPostExecute(DebtDetail result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				if (result.getStatus() == 0) {// 服务器返回数据成功
					mDebtInfo = result.getData();
					if (mDebtInfo != null) {
						// 设置抵押物
						if (mDebtInfo.getPledge() == null || TextUtils.isEmpty(mDebtInfo.getPledge())) {
							mPledgeTxt.setText("");
							mPledgeTxt.setVisibility(View.GONE);
						} else {
							String html = mDebtInfo.getPledge();
							// Html.fromHtml strips the markup, so the TextView gets only the text;
							// a result that is empty or the literal "null" hides the view instead.
							String source = Html.fromHtml(html).toString();
							if (!TextUtils.isEmpty(source) && source != null && !"null".equals(source)) {
								mPledgeTxt.setText(source);
								mPledgeTxt.setVisibility(View.VISIBLE);
							} else {
								mPledgeTxt.setText("");
								mPledgeTxt.setVisibility(View.GONE);
							}
						}
						// The HTML is built from the three image fields in order and loaded with a
						// null base URL, so relative image paths have nothing to resolve against.
						String html="";
						String img=mDebtInfo.getPledgeImage();
						if(!TextUtils.isEmpty(img)){
							if(img.contains("src=")){
								// Puts a full-width style before each src= so images scale to the
								// WebView's width; for example, <img src="a.jpg"> becomes <img
								// style="width:100%;"  src="a.jpg">.
								String img_1 = img.replaceAll("src=", "style=\"width:100%;\"  src=");
								html+=img_1;
							}else{
								html+=img;
							}
						}
						
						String img1=mDebtInfo.getContractImage();
						if(!TextUtils.isEmpty(img1)){
							if(img1.contains("src=")){
								String img_2 = img1.replaceAll("src=", "style=\"width:100%;\"  src=");
								// Each later block is prefixed with a line break, so if the pledge
								// image is empty the HTML starts with <br/>.
								html+="<br/>"+img_2;
							}else{
								html+="<br/>"+img1;
							}
						}
						
						String img3=mDebtInfo.getOtherImage();
						if(!TextUtils.isEmpty(img3)){
							if(img3.contains("src=")){
								String img_3 = img3.replaceAll("src=", "style=\"width:100%;\"  src=");
								html+="<br/>"+img_3;
							}else{
								html+="<br/>"+img3;
							}
						}
						// 抵押物持图片
						mPledgeImage.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
					}
				} else {
					// A non-zero status shows the server's message; a null result falls back to
					// msgPromit.
					showMessage(result.getMessage());
				}
			} else {
				msgPromit();
			}
		}
		
	}
}
