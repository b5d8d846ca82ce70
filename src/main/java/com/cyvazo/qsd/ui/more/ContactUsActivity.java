/*
 * Shows a support phone number read from shared preferences, with a built-in default, and lets the
 * user call it directly or open FocusActivity with dialogType 10 from the phone icon; the left
 * text closes the screen.
 */
package com.cyvazo.qsd.ui.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

public class ContactUsActivity extends BaseActivity {

    private Button mDialBtn;
    private TextView mPhoneTxt;
    private ImageView mPhoneIc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.contact_us);
    }

    @Override
    public void populateUI() {
        super.populateUI();
        mDialBtn = (Button) findViewById(R.id.dial_btn);
        mPhoneTxt = (TextView) findViewById(R.id.phone_txt);
        mPhoneIc = (ImageView) findViewById(R.id.phone_img);
    }

    @Override
    public void bindUI() {
        super.bindUI();
        mTitleTxt.setText("联系我们");
        mLeftBtn.setVisibility(View.VISIBLE);
        // The preferences file is named after the package; the default applies only when the
        // telphone key is absent, and a stored empty string leaves the layout's own text in place.
        String phone = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("telphone", "400-000-0000");
        if (!TextUtils.isEmpty(phone)) {
            mPhoneTxt.setText(phone);
        }
    }

    @Override
    public void bindListener() {
        super.bindListener();
        mPhoneIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("dialogType", 10);
                startActivity(FocusActivity.class, bundle);
            }
        });
        mLeftTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUsActivity.this.finish();
            }
        });
        mDialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once without showing the dialer, which Android allows only
                // with the CALL_PHONE permission; the number dialed is whatever the text view
                // currently shows.
                Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mPhoneTxt.getText().toString()));
                startActivity(intent);
            }
        });
    }
}
