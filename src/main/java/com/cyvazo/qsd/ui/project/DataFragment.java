/*
 * Shows a debt's pledge description as plain text in a TextView, and its pledge, contract and
 * other images as one HTML page in a WebView. instance() puts the id into the arguments.
 * onViewCreated finds both views, sets up the WebView, reads the id and starts GetDebtInfoTask.
 * The task posts the id off the main thread, then fills both views on the main thread from the
 * returned DebtInfo. A null result or a nonzero status leaves both views as the layout defined
 * them.
 */
package com.cyvazo.qsd.ui.project;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvazo.qsd.bean.DebtDetail;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.eldatro.demo.R;

import java.util.HashMap;

public class DataFragment extends Fragment {
	/**
	 * Starts as an empty DebtInfo and is replaced by the server's data in onPostExecute, which may
	 * set it to null.
	 */
	private DebtInfo mDebtInfo = new DebtInfo();

	private TextView mPledgeTxt;

	private WebView mPledgeImage;

	private String mDebtId;

	/**
	 * The id is stored in the arguments and read into an instance field when the view is created,
	 * so each DataFragment sends its own id.
	 */
	public static Fragment instance(String debtId) {
		DataFragment fragment = new DataFragment();
		Bundle bundle = new Bundle();

		bundle.putString("debtId", debtId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.risk, null);
	}

	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both views are found before the task starts at the end of this method, so onPostExecute
		// never sees them unset.
		mPledgeImage = (WebView) view.findViewById(R.id.risk1_txt);
		mPledgeTxt = (TextView) view.findViewById(R.id.risk_txt);
		WebSettings mWebSettings = mPledgeImage.getSettings();
		mWebSettings.setDefaultTextEncodingName("UTF -8");
		mWebSettings.setSupportZoom(true);
		// Lets scripts embedded in the server-supplied HTML run inside the WebView.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setDisplayZoomControls(false);
		// Only instance() sets these arguments; a DataFragment built any other way has null
		// arguments, and this line throws.
		mDebtId = getArguments().getString("debtId");
		// One request is sent each time the view is created, so a recreated view fetches the data
		// again.
		new GetDebtInfoTask().execute();
	}

	class GetDebtInfoTask extends AsyncTask<Object, Void, DebtDetail> {

		@Override
		protected DebtDetail doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("debtId", mDebtId);

			// A null return is handled in onPostExecute as "show nothing".
			DebtDetail debtDetail = HttpHelper.getInstance().doHttpsPost(getActivity(),
					"https://www.lender.example/api/debt/queryDebtInfo.do", map, DebtDetail.class);

			return debtDetail;
		}

		@Override
		protected void onPostExecute(DebtDetail result) {
			super.onPostExecute(result);
			if (result != null) {
				// Status 0 is the only value that updates the views; any other status is ignored
				// with no message.
				if (result.getStatus() == 0) {
					mDebtInfo = result.getData();

					if (mDebtInfo != null) {
						if (mDebtInfo.getPledge() != null
								&& !TextUtils.isEmpty(mDebtInfo.getPledge())) {
							// Converting to a plain String drops all markup, so "<p>Gold bar</p>"
							// shows as "Gold bar".
							String html = Html.fromHtml(mDebtInfo.getPledge()).toString();

							// A literal "null" text from the server is treated like an empty one,
							// and the view is hidden.
							if (!TextUtils.isEmpty(html) && html != null && !"null".equals(html)) {
								mPledgeTxt.setText(html);
								mPledgeTxt.setVisibility(View.VISIBLE);
							} else {
								mPledgeTxt.setText("");
								mPledgeTxt.setVisibility(View.GONE);
							}
						} else {
							mPledgeTxt.setText("");
							mPledgeTxt.setVisibility(View.GONE);
						}

						// Images are stretched to the full width of the web view
						String data = "";

						String pledgeHtml = mDebtInfo.getPledgeImage();
						if (!TextUtils.isEmpty(pledgeHtml)) {
							// Every "src=" is rewritten, so each image tag is widened: <img
							// src="a.jpg"> becomes <img style="width:100%;"  src="a.jpg">.
							if (pledgeHtml.contains("src=")) {
								pledgeHtml = pledgeHtml.replaceAll("src=",
										"style=\"width:100%;\"  src=");
								data = data + pledgeHtml;
							} else {
								data = data + pledgeHtml;
							}
						}

						String contractHtml = mDebtInfo.getContractImage();
						if (!TextUtils.isEmpty(contractHtml)) {
							if (contractHtml.contains("src=")) {
								contractHtml = contractHtml.replaceAll("src=",
										"style=\"width:100%;\"  src=");
								// The <br/> is added even when data is still empty, so with no
								// pledge image the page starts with a line break.
								data = data + "<br/>" + contractHtml;
							} else {
								data = data + "<br/>" + contractHtml;
							}
						}

						String projectLogo = mDebtInfo.getOtherImage();
						if (!TextUtils.isEmpty(projectLogo)) {
							if (projectLogo.contains("src=")) {
								projectLogo = projectLogo.replaceAll("src=",
										"style=\"width:100%;\"  src=");
								data = data + "<br/>" + projectLogo;
							} else {
								data = data + "<br/>" + projectLogo;
							}
						}

						// With a null base URL the page is treated as about:blank, so image
						// sources must be absolute URLs. This call also runs when data is "",
						// which blanks the WebView.
						mPledgeImage.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
					}
				}
			}
		}

	}

}
