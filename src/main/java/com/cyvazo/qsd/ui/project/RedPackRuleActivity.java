/*
 * Shows one of several rule or notice texts, chosen by the integer "rule" extra, by setting the
 * title and four text views and hiding the pair that is not needed. bindUI uses the views found in
 * populateUI, so populateUI must run first.
 */
package com.cyvazo.qsd.ui.project;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

public class RedPackRuleActivity extends BaseActivity {
	private TextView mTxt1, mTxt2, mTxt3, mTxt4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.redpack_rule);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mTxt1 = (TextView) findViewById(R.id.use_rule_txt);
		mTxt2 = (TextView) findViewById(R.id.use_rule_txt1);
		mTxt3 = (TextView) findViewById(R.id.rule_get_txt);
		mTxt4 = (TextView) findViewById(R.id.rule_get_txt1);

	}

	@Override
	public void bindUI() {
		super.bindUI();
		// This default title stays when there are no extras or the rule is not 1 to 4; getInt
		// returns 0 for a missing key.
		mTitleTxt.setText("奖励说明");
		mLeftBtn.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			int rule = bundle.getInt("rule"); // 1 表示推荐 2 表示提现 3 表示红包 4 表示加息券
			// Rules 1 and 2 replace the layout's texts with their own; rules 3 and 4 keep the
			// layout text and only set the title and hide one pair of views.
			if (rule == 1) {
				mTitleTxt.setText("推荐规则");
				mTxt1.setText("推荐规则");
				mTxt2.setText(getResources().getString(R.string.invite_use_msg));
				mTxt3.setText("推荐说明");
				mTxt4.setText(getResources().getString(R.string.invite_desc_msg));
				mTxt3.setVisibility(View.GONE);
				mTxt4.setVisibility(View.GONE);
			} else if (rule == 2) {
				mTitleTxt.setText("提现说明");
				mTxt1.setText("温馨提示");
				mTxt2.setText(getResources().getString(R.string.withdraw_msg));
				mTxt3.setVisibility(View.GONE);
				mTxt4.setVisibility(View.GONE);
			} else if (rule == 3) {
				mTitleTxt.setText("红包说明");
				mTxt3.setVisibility(View.GONE);
				mTxt4.setVisibility(View.GONE);
			} else if (rule == 4) {
				mTitleTxt.setText("加息券说明");
				mTxt1.setVisibility(View.GONE);
				mTxt2.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
	}

}
