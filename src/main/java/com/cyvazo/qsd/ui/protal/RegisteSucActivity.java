/*
 * Registration success page: it shows the red-packet amount and, when the cached home-tab config
 * has four entries, where to find the coupon. The isActive, callbackUrl and title extras decide
 * where back navigation goes: either the activity page at callbackUrl or MainTab tab 0. The next
 * button opens MainTab tab 1, and the red button opens the reward list. The hardware back key and
 * the left layout both go through the left button's click handler, so they share one exit route.
 */
package com.cyvazo.qsd.ui.protal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvazo.qsd.bean.BannerPage;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.main.SubjectActivity;
import com.cyvazo.qsd.ui.my.MyRewardActivity;
import com.eldatro.demo.R;

/**
 * 注册成功页面
 * 
 * 
 */
public class RegisteSucActivity extends BaseActivity {

    private Button mNextBtn, mRedBtn;
    private TextView mRedCountTxt, mRedCheckTxt;
    /**
     * Copied from the extras in bindUI and read only by the left button's handler.
     */
    private boolean mIsActive = false;
    private String mCallBackUrl = "";
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.regist_three);
    }

    @Override
    public void populateUI() {
        super.populateUI();
        mNextBtn = (Button) findViewById(R.id.project_btn);
        mRedBtn = (Button) findViewById(R.id.red_btn);
        mRedCountTxt = (TextView) findViewById(R.id.red_count_txt);
        mRedCheckTxt = (TextView) findViewById(R.id.txt2);
    }

    @Override
    public void bindUI() {
        super.bindUI();
        mTitleTxt.setText("注册成功");
        mLeftBtn.setVisibility(View.VISIBLE);

        // "HomeTab" holds JSON cached in the app's preferences; an empty or missing value skips
        // parsing entirely.
        String data = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("HomeTab", "");
        if (!TextUtils.isEmpty(data)) {
            Gson mGson = new Gson();
            BannerPage result = mGson.fromJson(data, BannerPage.class);
            // Only an array of exactly four entries is used, and the name of the fourth entry
            // (index 3) goes into the hint; otherwise the layout's own hint text remains.
            if (null != result && result.getData() != null && result.getData().getData() != null
                    && result.getData().getData().length > 0 && result.getData().getData().length == 4) {
                String check = result.getData().getData()[3].getName();
                mRedCheckTxt.setText("请在【" + check + "】-【我的优惠券】中查看");
            }
        }
        Bundle mBundle = getIntent().getExtras();
        if (null != mBundle) {
            mIsActive = mBundle.getBoolean("isActive");
            mCallBackUrl = mBundle.getString("callbackUrl");
            mTitle = mBundle.getString("title");
            // The amount label is replaced only when redCount is non-empty.
            String redCount = mBundle.getString("redCount");
            if (!TextUtils.isEmpty(redCount)) {
                mRedCountTxt.setText(redCount);
            }
        }
    }

    @Override
    public void bindListener() {
        super.bindListener();

        mLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When isActive is true, SubjectActivity is opened with callbackUrl as its url and
                // FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing instance are removed;
                // otherwise MainTab opens at index 0.
                if (mIsActive) {
                    Intent mIntent = new Intent(RegisteSucActivity.this, SubjectActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("title", mTitle);
                    mBundle.putString("url", mCallBackUrl);
                    mIntent.putExtras(mBundle);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mIntent);
                    finish();
                } else {
                    Intent mIntent = new Intent(RegisteSucActivity.this, MainTab.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("index", 0);
                    mIntent.putExtras(mBundle);
                    startActivity(mIntent);
                    finish();
                    // The same tab index is also committed to preferences under "index" after
                    // finish is called; commit writes synchronously.
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("index", 0).commit();
                }
            }
        });

        mLeftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLeftBtn.performClick();
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(RegisteSucActivity.this, MainTab.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("index", 1);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                finish();
                // As with the back route, tab index 1 is both passed as an extra and saved under
                // "index".
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("index", 1).commit();
            }
        });

        mRedBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                // status 1 and backMine true are handed to MyRewardActivity unchanged.
                mBundle.putInt("status", 1);
                mBundle.putBoolean("backMine", true);
                startActivity(MyRewardActivity.class, mBundle);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the default finish does not run; the left
        // button's handler picks the destination instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mLeftBtn.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
