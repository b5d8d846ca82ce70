/*
 * Shows an error message passed in the intent and closes on its buttons. With status 1 it swaps in
 * a two-button row whose second button leads to resetting the trade password. That button fetches
 * the user's info in GetUserInfoTask and, on success, opens GetTradePwdOneActivity with the phone
 * and name. If the server reports the user as not logged in and a user name and password are
 * stored, it logs in again through LoginAsyncTask, saves the new token and repeats the fetch.
 */
package com.cyvazo.qsd.ui.dialog;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.my.GetTradePwdOneActivity;
import com.eldatro.demo.R;

import java.util.HashMap;

public class ErrorDialog extends BaseActivity {

	private Button mSureBtn, mGetPwdBtn, mInputBtn;
	private TextView mMsgTxt, mMsgTitleTxt;
	private int mStatus;
	private LinearLayout mOneBtnLayout, mTwoBtnLayout;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside do not close it, so the user must pick a button.
		setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.dialog_sure);
		getWindow().setBackgroundDrawable(new BitmapDrawable());

	}

	@Override
	public void populateUI() {
		super.populateUI();
		mSureBtn = (Button) findViewById(R.id.sure_btn);
		mMsgTxt = (TextView) findViewById(R.id.dialog_update_txt);
		mMsgTitleTxt = (TextView) findViewById(R.id.dialog_title_txt);
		mOneBtnLayout = (LinearLayout) findViewById(R.id.one_btn_layout);
		mTwoBtnLayout = (LinearLayout) findViewById(R.id.two_btn_layout);
		mInputBtn = (Button) findViewById(R.id.sure1_btn);
		mGetPwdBtn = (Button) findViewById(R.id.get_btn);

	}

	@Override
	public void bindUI() {
		super.bindUI();
		// The message is shown in the title view, so the separate message view is hidden.
		mMsgTxt.setVisibility(View.GONE);
		mSureBtn.setText("确定");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String content = bundle.getString("errorMsg");
			mStatus = bundle.getInt("status");
			mMsgTitleTxt.setText(content);
			// Any status other than 1, including 0 when the extra is missing, keeps the one-button
			// layout.
			switch (mStatus) {
			case 1:
				mOneBtnLayout.setVisibility(View.GONE);
				mTwoBtnLayout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mSureBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mInputBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mGetPwdBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled until onPostExecute runs, so repeated taps cannot
				// start overlapping requests.
				mGetPwdBtn.setEnabled(false);
				new GetUserInfoTask().execute();
			}
		});

	}

	/**
	 * Runs the user-info request off the main thread and handles its outcome on the main thread.
	 * Success opens the password screen, a not-logged-in reply triggers a re-login, any other
	 * reply shows its message, and a null result goes to msgPromit.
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
			// The request sends an empty parameter map, and the response is parsed into User.
			return HttpHelper.getInstance().doHttpsPost(ErrorDialog.this,
					"https://www.lender.example/api/user/queryUserInfo.do", map, User.class);
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			// The button is re-enabled before branching, so every outcome leaves it usable again.
			mGetPwdBtn.setEnabled(true);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					User.Data user = result.getData();
					String name = user.getName();
					Bundle bundle = new Bundle();
					bundle.putString("phone", getUserName());
					bundle.putString("name", name);
					startActivity(GetTradePwdOneActivity.class, bundle);
				} else {
					// The not-logged-in case is detected by comparing the server message with the
					// user_unlogin string resource.
					if (result.getMessage().equals(
							getString(R.string.user_unlogin))) {
						if (!TextUtils.isEmpty(getUserName())
								&& !TextUtils.isEmpty(getPwd())) {
							// After a successful login the token is saved and a fresh task repeats
							// the fetch. A failed login, or missing stored credentials, ends with
							// no further action.
							new LoginAsyncTask(ErrorDialog.this) {

								@Override
								public void doPost(Response result) {
									if (result != null) {
										if (result.getStatus().equals("0")) {
											ErrorDialog.this.setLoginToken(ErrorDialog.getToken());
											new GetUserInfoTask().execute();
										} 
									} 
								}
							}.execute(getUserName(), getPwd());
						}
					} else {
						showMessage(result.getMessage());
					}
				}
			} else {
				msgPromit();
			}
		}
	}

}
