/*
 * Shows the dinghb_rule layout through BaseActivity's onCreated; bindUI sets the title text and
 * makes the left button visible, while populateUI and bindListener only call through to the base
 * class.
 */
package com.cyvazo.qsd.ui.dinghb;

import android.os.Bundle;
import android.view.View;

import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

public class DinghbRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.dinghb_rule);
    }

    @Override
    public void populateUI() {
        super.populateUI();
    }

    @Override
    public void bindUI() {
        super.bindUI();
        mTitleTxt.setText("定活宝说明");
        mLeftBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindListener() {
        super.bindListener();
    }

}
