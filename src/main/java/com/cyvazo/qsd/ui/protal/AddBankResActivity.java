/*
 * Result screen shown after a bank card is added: it sets the title to my bank cards, shows the
 * left button and finishes when mLeftTxt is clicked.
 */
package com.cyvazo.qsd.ui.protal;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

public class AddBankResActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.add_bank_res);
	}

	@Override
	public void populateUI() {
		super.populateUI();
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("我的银行卡");
		mLeftBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mLeftTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
