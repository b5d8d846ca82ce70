/*
 * Collects free-text feedback, counts down the characters left out of 200, and posts the text over
 * HTTPS on a background AsyncTask. A status of "0" opens SignInDialog for result with request code
 * 100, and onActivityResult closes this screen once that dialog returns RESULT_OK. Any other
 * status shows the server message. If that message ends with the not-logged-in string, the stored
 * token and password are also cleared and LoginActivity follows after 1.5 seconds.
 */
package com.cyvazo.qsd.ui.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.dialog.SignInDialog;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.eldatro.demo.R;

import java.util.HashMap;

public class FeedBackActivity extends BaseActivity{

	private TextView mTipTxt;
	private EditText mFeedbackEdt;
	private Button mSubmitBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.feedback);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		mTipTxt = (TextView)findViewById(R.id.tip_txt);
		mFeedbackEdt = (EditText)findViewById(R.id.feedback_edt);
		mSubmitBtn = (Button)findViewById(R.id.submit_btn);
		
		// These inherited keyboard-toolbar fields are dereferenced in bindUI and bindListener, so
		// they must be assigned here before those run.
		activityRootView = findViewById(R.id.root_layout);
		mKeyHideBtn = (Button)findViewById(R.id.key_finish);
		mPreFocusBtn = (Button)findViewById(R.id.pre_focus);
		mNextFocusBtn = (Button)findViewById(R.id.next_focus);
	}
	

	@Override
	public void bindUI() {
		super.bindUI();
		// The screen has a single input field, so previous/next focus buttons have nothing to move
		// between.
		mPreFocusBtn.setVisibility(View.GONE);
		mNextFocusBtn.setVisibility(View.GONE);
		mTitleTxt.setText("意见反馈");
		mLeftBtn.setVisibility(View.VISIBLE);
	}
	
	@SuppressLint("NewApi") 
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	public void bindListener() {
		super.bindListener();
		mKeyHideBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            // This toggles rather than only hides, so it acts as a "done" action while the
	            // keyboard is showing.
	            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		mLeftTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFeedbackEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count is 200 minus the current length, e.g. 150 characters typed shows
				// 50; no clamp is applied here.
				if(!TextUtils.isEmpty(s.toString())){
					int len = s.toString().length();
					mTipTxt.setText("还可以输入"+(200-len)+"个字");
				}
				else{
					mTipTxt.setText("还可以输入200个字");
				}
				
			}
		});
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = mFeedbackEdt.getText().toString();
				// Only zero-length text is rejected locally; whitespace-only text is still sent.
				if(TextUtils.isEmpty(content)){
					showMessage("意见反馈不能为空~");
					return;
				}
				// The text is passed to execute and read back as params[0], keeping the network
				// call off the main thread.
				new AsyncTask<String, Void, Response>() {
					@Override
					protected Response doInBackground(String... params) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("content", params[0]);
						Response res = HttpHelper.getInstance().doHttpsPost(FeedBackActivity.this, "https://www.lender.example/api/user/saveUserFeedBack.do", map, Response.class);
						return res;
					}

					@Override
					protected void onPostExecute(Response result) {
						super.onPostExecute(result);
						if (result != null) {
							// On success the confirmation goes through SignInDialog with callBack
							// true, and its result is handled under request code 100.
							if (result.getStatus().equals("0")) {
								Bundle bundle = new Bundle();
								bundle.putString("message", "您的意见反馈提交成功~");
								bundle.putBoolean("callBack", true);
								Intent intent = new Intent(FeedBackActivity.this , SignInDialog.class);
								intent.putExtras(bundle);
								startActivityForResult(intent, 100);
							} else {
								// This is a suffix match against the not-logged-in string, not an
								// exact comparison.
								if (result.getMessage().endsWith((getString(R.string.user_unlogin)))) {
									// Clearing the stored token and password logs the user out
									// locally; the 1500 ms delay leaves time for the message below
									// to show before LoginActivity is reached.
									setLoginToken("");
									setPwd("");
									new Handler().postDelayed(new Runnable(){
										@Override
										public void run() {
											finishActivity(LoginActivity.class);
										}
									}, 1500);
		            			} 
								showMessage(result.getMessage());
							}
						} else {
							// A null response means no usable reply arrived, so msgPromit is used
							// instead of a server message.
							msgPromit();
						}
					}

				}.execute(content);
			}
		});
			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// Any other result code, such as the dialog being backed out of, leaves the feedback
			// screen open.
			if(resultCode == RESULT_OK){
				finish();
			}
			break;

		default:
			break;
		}
	}

}
