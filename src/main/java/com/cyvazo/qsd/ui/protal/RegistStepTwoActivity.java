/*
 * Second registration step: it takes the phone number, password and invite phone handed over in
 * the intent extras, lets the user enter a six-digit SMS code, and posts everything to the
 * register endpoint. A shared countdown (count, handler, runnable) locks the get-code button for
 * 60 one-second ticks. It starts when extras arrive and restarts after each successful
 * GetCodeTask. The code field's TextChangedListener toggles the next button, and the click handler
 * checks the input again before the register task runs. On success the login data is stored and
 * the isActive, callbackUrl, title and redCount extras are forwarded to RegisteSucActivity.
 */
package com.cyvazo.qsd.ui.protal;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.AgreeActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.eldatro.demo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页面
 * 
 * 
 */
public class RegistStepTwoActivity extends BaseActivity {

    /**
     * Get-code button and the "(n)" countdown label beside it; runnable drives both.
     */
    private TextView mGetCodeBtn, mCodeCountTxt;
    /** 验证码编辑框 **/
    private EditText mCodeEdt;
    /** 清空验证码 **/
    private Button mCodeClearBtn;
    /** 下一步 **/
    private Button mNextBtn;
    /** 同意协议 **/
    private CheckBox mAgreeCb;
    private TextView mUserPhoneTxt;
    /** 电话号码 **/
    private String mPhone, mPwd, mInvitePhone, mRedCount;
    private TextView mPhoneTxt, mProtocolTxt;
    /**
     * mIsActive, mCallBackUrl and mTitle are not used on this page except to pass them on to the
     * success page.
     */
    private boolean mIsActive = false;
    private String mCallBackUrl = "";
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.regist_two);
    }

    @Override
    public void populateUI() {
        super.populateUI();
        mGetCodeBtn = (TextView) findViewById(R.id.get_code_btn);
        mCodeEdt = (EditText) findViewById(R.id.code_edt);
        mCodeClearBtn = (Button) findViewById(R.id.code_del_btn);
        mNextBtn = (Button) findViewById(R.id.next_btn);
        mCodeCountTxt = (TextView) findViewById(R.id.code_count_txt);
        mUserPhoneTxt = (TextView) findViewById(R.id.user_phone_txt);
        mAgreeCb = (CheckBox) findViewById(R.id.registe_protocol);
        mPhoneTxt = (TextView) findViewById(R.id.phone_txt);
        mProtocolTxt = (TextView) findViewById(R.id.protocol_txt);
    }

    @Override
    public void bindUI() {
        super.bindUI();
        mTitleTxt.setText("注册");
        mRightTxt.setVisibility(View.VISIBLE);
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightTxt.setText("登录");
        mRightTxt.setTextColor(getResources().getColor(R.color.color518bee));
        Bundle mBundle = getIntent().getExtras();
        if (null != mBundle) {
            mPhone = mBundle.getString("phone");
            mPwd = mBundle.getString("pwd");
            mInvitePhone = mBundle.getString("invitePhone");
            // The countdown starts as soon as extras are present: count is reset to 60 and the
            // first tick is posted one second later, so the get-code button is locked for about 60
            // seconds after entry.
            count = 60;
            handler.postDelayed(runnable, 1000);
            mIsActive = mBundle.getBoolean("isActive");
            mCallBackUrl = mBundle.getString("callbackUrl");
            mTitle = mBundle.getString("title");
            mUserPhoneTxt.setText(mPhone);
            mRedCount = mBundle.getString("redCount");
            // With redCount "10" the button reads "注册送10元红包"; when it is empty or missing, the
            // layout's own text stays.
            if (!TextUtils.isEmpty(mRedCount)) {
                mNextBtn.setText("注册送" + mRedCount + "元红包");
            }
        }
        // Falls back to the built-in number when "telphone" has never been stored in the app's
        // private preferences.
        String phone = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("telphone", "400-123-4567");
        if (!TextUtils.isEmpty(phone)) {
            mPhoneTxt.setText("客服电话：" + phone);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void bindListener() {
        super.bindListener();
        mProtocolTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("title", "服务协议");
                mBundle.putString("url", getResources().getString(R.string.protocol_txt));
                startActivity(AgreeActivity.class, mBundle);
            }
        });

        mPhoneTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putInt("dialogType", 10);
                startActivity(FocusActivity.class, mBundle);
            }
        });

        mRightTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity(LoginActivity.class);
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: empty, shorter than six characters, agreement unchecked;
                // the first failure shows a message and returns with the button still enabled.
                // Length is measured on the raw text, while the trimmed code is what gets sent.
                final String mCode = mCodeEdt.getText().toString();
                if (TextUtils.isEmpty(mCode)) {
                    showCustomMessage("请填写验证码");
                    return;
                }
                if (mCode.length() < 6) {
                    showCustomMessage("验证码必须为6位~");
                    return;
                }
                if (!mAgreeCb.isChecked()) {
                    showCustomMessage("请勾选服务协议");
                    return;
                }

                // Disabled so a second tap can't submit again while the request runs;
                // onPostExecute re-enables it whatever the outcome.
                mNextBtn.setEnabled(false);

                AsyncTask<String, Void, Response> mRegTask = new AsyncTask<String, Void, Response>() {

                    @Override
                    protected Response doInBackground(String... param) {
                        Map<String, Object> mMap = new HashMap<String, Object>();
                        // Values are read by position from the array passed to execute below:
                        // phone, password, invite phone, trimmed code; the channel comes from a
                        // string resource.
                        mMap.put("username", param[0]);
                        mMap.put("password", param[1]);
                        mMap.put("referee", param[2]);
                        mMap.put("smsCode", param[3]);
                        mMap.put("channel", getResources().getString(R.string.channel));
                        HttpHelper mHttpHelper = HttpHelper.getInstance();
                        return mHttpHelper.doHttpsPost(RegistStepTwoActivity.this,
                                "https://www.lendingapp.example/api/common/register.do", mMap, Response.class);
                    }

                    @Override
                    protected void onPostExecute(Response result) {
                        super.onPostExecute(result);
                        mNextBtn.setEnabled(true);
                        removeDialog(LOADING_SIMULATION);
                        // A null result goes to msgPromit; otherwise status "0" counts as success
                        // and any other status shows the server's message.
                        if (null != result) {
                            String status = result.getStatus();
                            if (status.equals("0")) {
                                MobclickAgent.onEvent(RegistStepTwoActivity.this, "registe");
                                // 保存token
                                setLoginToken(getToken());
                                setUserName(mPhone);
                                setPwd(mPwd);
                                Bundle mBundle = new Bundle();
                                mBundle.putBoolean("isActive", mIsActive);
                                mBundle.putString("callbackUrl", mCallBackUrl);
                                mBundle.putString("title", mTitle);
                                mBundle.putString("redCount", mRedCount);
                                startActivity(RegisteSucActivity.class, mBundle);
                            } else {
                                showCustomMessage(result.getMessage());
                            }
                        } else {
                            msgPromit();
                        }
                    }
                };
                mRegTask.execute(new String[] { mPhone, mPwd, mInvitePhone, mCode.trim() });
            }
        });

        // The watcher is given index 2, the only case its switch handles.
        mCodeEdt.addTextChangedListener(new TextChangedListener(2));
        mCodeClearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCodeEdt.setText("");

            }
        });

        mGetCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated taps can't send several SMS; it is
                // re-enabled here only on failure, and on success the countdown keeps it locked.
                mGetCodeBtn.setEnabled(false);
                new GetCodeTask().execute();
            }
        });
    }

    /**
     * Asks the server to send an SMS code to mPhone with sendFlag "0"; on success it restarts the
     * shared countdown.
     */
    class GetCodeTask extends AsyncTask<Void, Void, Response> {

        @Override
        protected Response doInBackground(Void... params) {
            Map<String, Object> mMap = new HashMap<String, Object>();
            mMap.put("mobile", mPhone);
            mMap.put("sendFlag", "0");
            HttpHelper mHttpHelper = HttpHelper.getInstance();
            return mHttpHelper.doHttpsPost(RegistStepTwoActivity.this,
                    "https://www.lendingapp.example/api/common/sendMoibleSms.do", mMap, Response.class);
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);

            if (null != result) {
                String status = result.getStatus();
                if (status.equals("0")) {
                    // Resetting count to 60 and posting runnable again locks the button for
                    // another 60 ticks.
                    count = 60;
                    handler.postDelayed(runnable, 1000);
                } else {
                    // A message ending in the user_unlogin string clears the stored token and
                    // password and calls finishActivity with LoginActivity; the button is still
                    // re-enabled and the message shown afterwards.
                    if (result.getMessage().endsWith(getString(R.string.user_unlogin))) {
                        setLoginToken("");
                        setPwd("");
                        finishActivity(LoginActivity.class);
                    }
                    mGetCodeBtn.setEnabled(true);
                    showCustomMessage(result.getMessage());
                }
            } else {
                mGetCodeBtn.setEnabled(true);
                msgPromit();
            }
        }
    }

    /**
     * Countdown state shared by bindUI, GetCodeTask and runnable. The Handler is created with the
     * activity on the main thread, so every tick runs there and may touch views.
     */
    int count = 60;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The decrement comes first: starting from 60, the first tick shows "(59)" and the
            // 60th tick reaches 0. That last tick restores the button's active colour, re-enables
            // it and hides the label; every earlier tick reposts itself one second later.
            --count;
            mGetCodeBtn.setEnabled(false);
            mGetCodeBtn.setText("重新获取");
            mGetCodeBtn.setTextColor(getResources().getColor(R.color.colorcccccc));
            mCodeCountTxt.setText("(" + String.valueOf(count) + ")");
            mCodeCountTxt.setVisibility(View.VISIBLE);
            if (count == 0) {
                handler.removeCallbacks(runnable);
                mGetCodeBtn.setText("重新获取");
                mGetCodeBtn.setTextColor(getResources().getColor(R.color.coloree3c2a));
                mGetCodeBtn.setEnabled(true);
                mCodeCountTxt.setVisibility(View.INVISIBLE);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * EditText输入变化监听类
     * 
     * 
     */
    class TextChangedListener implements TextWatcher {

        /**
         * index selects which field's rules the watcher applies; only 2, the code field, is
         * handled.
         */
        private int index;

        public TextChangedListener(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            switch (index) {

                case 2:
                    // Any non-empty text shows the clear button, and exactly six characters
                    // enables the next button with its active background. Example: deleting one
                    // digit from "123456" leaves "12345", which keeps next enabled, so the click
                    // handler's length check still rejects it. Empty text hides the clear button
                    // and disables next.
                    if (!TextUtils.isEmpty(mCodeEdt.getText().toString())) {
                        mCodeClearBtn.setVisibility(View.VISIBLE);
                        if (mCodeEdt.getText().toString().length() == 6) {
                            mNextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
                            mNextBtn.setEnabled(true);
                        }
                    } else {
                        mCodeClearBtn.setVisibility(View.GONE);
                        mNextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_unfocus_bg));
                        mNextBtn.setEnabled(false);
                    }
                    break;
            }
        }
    }

}
