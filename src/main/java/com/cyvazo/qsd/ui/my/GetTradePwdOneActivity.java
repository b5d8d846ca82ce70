/*
 * Trade password recovery, step one: shows the masked card holder name and the masked phone, and
 * sends an SMS code to that phone. It then passes the phone and the typed code to
 * GetEditPwdActivity with isTradePwd true. The GetCodeTask result sets mCodeSent and starts a
 * 60-second countdown posted on handler; onDestroy removes the runnable so the ticks stop.
 */
package com.cyvazo.qsd.ui.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.protal.GetEditPwdActivity;
import com.eldatro.demo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回交易密码：向账号手机号发送短信验证码，验证后设置新交易密码
 */
public class GetTradePwdOneActivity extends BaseActivity {
	private TextView mNameTxt;
	private TextView mPhoneTxt;
	private EditText mCodeEdt;
	private Button mGetCodeBtn;
	private Button mNextBtn;
	private String mPhone;
	/**
	 * Set only after a successful send; the Next button refuses to continue until then.
	 */
	private boolean mCodeSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.get_trade_pwd_one);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mNameTxt = (TextView) findViewById(R.id.name_txt);
		mPhoneTxt = (TextView) findViewById(R.id.phone_txt);
		mCodeEdt = (EditText) findViewById(R.id.code_edt);
		mGetCodeBtn = (Button) findViewById(R.id.get_code_btn);
		mNextBtn = (Button) findViewById(R.id.next_btn);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("找回交易密码");
		mLeftBtn.setVisibility(View.VISIBLE);
		String name = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mPhone = bundle.getString("phone");
			name = bundle.getString("name");
		}
		// Falls back to the logged-in user name when the extras carry no phone.
		if (TextUtils.isEmpty(mPhone)) {
			mPhone = getUserName();
		}
		if (!TextUtils.isEmpty(name)) {
			// Masks the first character: a three-character name shows as "*" plus its last two
			// characters, and a one-character name is shown unmasked.
			mNameTxt.setText("持卡人：" + (name.length() > 1 ? "*" + name.substring(1) : name));
			mNameTxt.setVisibility(View.VISIBLE);
		} else {
			mNameTxt.setVisibility(View.GONE);
		}
		// Only 11-character numbers are masked, keeping the first three and last four: 13800001234
		// becomes 138****1234.
		if (mPhone != null && mPhone.length() == 11) {
			mPhoneTxt.setText("验证码将发送至 " + mPhone.substring(0, 3) + "****" + mPhone.substring(7));
		} else {
			mPhoneTxt.setText("验证码将发送至 " + mPhone);
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mPhone)) {
					showMessage("请先登录~");
					return;
				}
				// Disabled until the request answers, so repeated taps cannot send several codes
				// at once. On success it stays disabled through the countdown.
				mGetCodeBtn.setEnabled(false);
				new GetCodeTask().execute(mPhone);
			}
		});

		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = mCodeEdt.getText().toString().trim();
				// The code is only checked for presence here; it is passed on unchanged in the
				// bundle.
				if (!mCodeSent) {
					showMessage("请先获取验证码~");
				} else if (TextUtils.isEmpty(code)) {
					showMessage("验证码不能为空~");
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("phone", mPhone);
					bundle.putString("code", code);
					bundle.putBoolean("isTradePwd", true);
					finishActivity(GetEditPwdActivity.class, bundle);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
	}

	/** 发送验证码 **/
	class GetCodeTask extends AsyncTask<String, Void, Response> {

		@Override
		protected Response doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", params[0]);
			map.put("sendFlag", "1");
			return HttpHelper.getInstance().doHttpsPost(GetTradePwdOneActivity.this,
					"https://www.lender.example/api/common/sendMoibleSms.do", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (result != null) {
				// Status "0" is the success case; any other status shows the server message and
				// re-enables the button.
				if (result.getStatus().equals("0")) {
					mCodeSent = true;
					count = 60;
					handler.postDelayed(runnable, 1000);
				} else {
					mGetCodeBtn.setEnabled(true);
					showMessage(result.getMessage());
				}
			} else {
				mGetCodeBtn.setEnabled(true);
				// A null result means the request threw inside HttpHelper.
				msgPromit();
			}
		}
	}

	/**
	 * Shared by GetCodeTask and the runnable, and reset to 60 on every successful send.
	 */
	int count = 60;
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The first tick runs one second after the send and shows 59. After 60 ticks count
			// reaches 0, the label reads 重新获取 and the button is enabled again.
			--count;
			if (count == 0) {
				mGetCodeBtn.setText("重新获取");
				mGetCodeBtn.setEnabled(true);
			} else {
				mGetCodeBtn.setText(count + "秒后重新获取");
				handler.postDelayed(this, 1000);
			}
		}
	};
}
