/*
 * Asks for the current login password before letting the user change it. The typed text is
 * compared with the stored value from getPwd, and on a match RegistStepThreeActivity starts with
 * status 3. A text watcher keeps the clear button and the confirm button in step with whether the
 * field is empty. An icon toggles the field between plain and masked display.
 */
package com.cyvazo.qsd.ui.protal;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

public class EditPwdActivity extends BaseActivity {
	private EditText mPwdEdt;// 输入密码框
	private Button mPwdClearBtn;// 密码清除按钮
	private Button mLoginBtn;// 登录按钮
	private TextView mIconPwd;// 明文或密文显示
	/**
	 * Toggled by the icon; true means the last click switched the field to plain text.
	 */
	private boolean mIsPassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.edit_pwd_one);
	}

	@Override
	public void populateUI() {
		super.populateUI();

		mPwdEdt = (EditText) findViewById(R.id.pwd_edt);
		mPwdClearBtn = (Button) findViewById(R.id.pwd_del_btn);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mIconPwd = (TextView) findViewById(R.id.icon_pwd);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mLeftBtn.setVisibility(View.VISIBLE);
		mTitleTxt.setText("修改登录密码");
		// 设置字体
		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
		mIconPwd.setTypeface(iconfont);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRightTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				startActivity(RegistStepOneActivity.class, bundle);
			}
		});
		mIconPwd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!mIsPassword) {
					mIsPassword = true;
					// 设置字体为明文显示
					mIconPwd.setText(getResources().getString(R.string.icon_pwd2));
					mPwdEdt.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					mIsPassword = false;
					// 设置字体为密文显示
					mIconPwd.setText(getResources().getString(R.string.icon_pwd1));
					mPwdEdt.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}

				// Changing the transformation method can move the cursor, so it is put back at the
				// end of the text; with six characters typed, the selection goes to 6.
				CharSequence text = mPwdEdt.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
		// 输入框监听
		mPwdEdt.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Runs on every edit, including setText("") from the clear button, so clearing also
			// hides that button and disables and greys out the confirm button.
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())) {
					mPwdClearBtn.setVisibility(View.VISIBLE);
					mLoginBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_bg));
					mLoginBtn.setEnabled(true);
				} else {
					mPwdClearBtn.setVisibility(View.GONE);
					mLoginBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_unfocus_bg));
					mLoginBtn.setEnabled(false);
				}
			}
		});

		mPwdClearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPwdEdt.setText("");
			}
		});
		mLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = mPwdEdt.getText().toString();
				// Checks run in order: empty text first, then a plain equals against getPwd, so a
				// null stored value makes every non-empty entry a mismatch.
				if(TextUtils.isEmpty(pwd)){
					showCustomMessage("请填写密码");
				}else if(!pwd.equals(getPwd())){
					showCustomMessage("密码错误请重新输入");
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("status", 3);
					startActivity(RegistStepThreeActivity.class, bundle);
				}
			}
		});
	}

}
