/*
 * Read-only identity screen: masks the name, ID number and card number taken from a User and a
 * BankCard passed in the extras. Each field is left untouched when its data is missing or its
 * status is not success.
 */
package com.cyvazo.qsd.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

/**
 * 实名认证信息：姓名、身份证号与认证所用的银行卡
 */
public class IdentifyInfoActivity extends BaseActivity {
	private TextView mNameTxt;
	private TextView mIdCardTxt;
	private TextView mBankNameTxt;
	private TextView mBankNoTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.identify_info);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mNameTxt = (TextView) findViewById(R.id.user_name_txt);
		mIdCardTxt = (TextView) findViewById(R.id.user_idcard_txt);
		mBankNameTxt = (TextView) findViewById(R.id.bank_name_txt);
		mBankNoTxt = (TextView) findViewById(R.id.bank_card_txt);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("实名认证");
		mLeftBtn.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		User userInfo = (User) bundle.get("userInfo");
		// The User status is text and must equal "0"; the BankCard status below is compared as an
		// int.
		if (userInfo != null && "0".equals(userInfo.getStatus()) && userInfo.getData() != null) {
			User.Data user = userInfo.getData();
			String name = user.getName();
			if (!TextUtils.isEmpty(name)) {
				mNameTxt.setText(name.length() > 1 ? "*" + name.substring(1) : name);
			}
			String id = user.getIdentity();
			// Keeps the first three and last four characters: an 18-character ID becomes its first
			// three, then seven asterisks, then its last four.
			if (!TextUtils.isEmpty(id) && id.length() > 4) {
				mIdCardTxt.setText(id.substring(0, 3) + "*******" + id.substring(id.length() - 4));
			}
		}
		BankCard bankCard = (BankCard) bundle.get("bankCard");
		// Only the first card in the array is displayed.
		if (bankCard != null && bankCard.getStatus() == 0 && bankCard.getData() != null
				&& bankCard.getData().length > 0) {
			BankCard.Data card = bankCard.getData()[0];
			mBankNameTxt.setText(card.getName());
			String cardNo = card.getCardNo();
			// Numbers of four or fewer characters are shown whole; longer ones show as 尾号 plus the
			// last four digits.
			if (!TextUtils.isEmpty(cardNo) && cardNo.length() > 4) {
				mBankNoTxt.setText("尾号" + cardNo.substring(cardNo.length() - 4));
			} else {
				mBankNoTxt.setText(cardNo);
			}
		}
	}
}
