/*
 * Shows the explanatory screen for the salary wallet product from the wallet_rule layout, setting
 * its title and showing the left title button in white.
 */
package com.cyvazo.qsd.ui.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

/**
 * 日薪宝说明界面
 *
 */
public class WalletRuleActivity extends BaseActivity{
	private TextView mTxt1,mTxt2;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.wallet_rule);
	};
	
	@Override
	public void populateUI() {
		super.populateUI();
		mTxt1 = (TextView)findViewById(R.id.use_rule_txt);
		mTxt2 = (TextView)findViewById(R.id.use_rule_txt1);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("日薪宝说明");
		mLeftBtn.setVisibility(View.VISIBLE);
		// Uses the same white left-button styling as WalletResActivity's bindUI.
		mLeftBtn.setTextColor(getResources().getColor(R.color.white));
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		
	}
	
	
	
}
