/*
 * Lists the banks that can be used and their payment limits, shown only when the inherited mType
 * is 1; otherwise a second prepared layout is shown and nothing is fetched. SftBankCardTask posts
 * to the server off the main thread, then inflates one row per enabled bank into mBankLayout. When
 * the server answers with the not-logged-in message, it logs in again with the stored user name
 * and password, stores the new token and runs the same query once more.
 */
package com.cyvazo.qsd.ui.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.SftBankCard;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.eldatro.demo.R;

import java.util.HashMap;

public class BankLimitActivity extends BaseActivity{
	private LinearLayout mBankLayout;
	private LinearLayout mBankCjLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.bank_limit);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		mBankLayout = (LinearLayout) findViewById(R.id.bank_list_layout);
		mBankCjLayout = (LinearLayout) findViewById(R.id.bank_list_layout_cj);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("银行限额");
		mLeftBtn.setVisibility(View.VISIBLE);
		// The request starts before the layouts are switched, but its rows are only added later in
		// onPostExecute, so the order here does not matter.
		if (mType == 1) {
			new SftBankCardTask().execute();
			mBankLayout.setVisibility(View.VISIBLE);
			mBankCjLayout.setVisibility(View.GONE);			
		} else {
			mBankLayout.setVisibility(View.GONE);
			mBankCjLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
	}
	
	
	/**
	 * SftBankCardTask:查询支持的银行及其限额
	 */ 
	class SftBankCardTask extends AsyncTask<Object, Void, SftBankCard> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is removed in onPostExecute whatever the result, including a null
			// one.
			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected SftBankCard doInBackground(Object... params) {
			// The query sends no parameters; an empty map still goes through the common HTTPS post
			// helper.
			HashMap<String, Object> data = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(BankLimitActivity.this,
					"https://www.lending.example/api/member/supportBankList.do", data, SftBankCard.class);
		}

		@Override
		protected void onPostExecute(SftBankCard result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				if (result.getStatus() == 0) {
					SftBankCard.Data[] data = result.getData();
					for (int i = 0; i < data.length; i++) {
						// Only entries whose enable flag is exactly the string "1" get a row;
						// others are skipped silently.
						if (data[i].getEnable().equals("1")) {							
						View view = LayoutInflater.from(BankLimitActivity.this).inflate(R.layout.bank_limit_item,null);
						TextView bank_name_item = (TextView) view.findViewById(R.id.bank_name_item);
						TextView bank_type_item = (TextView) view.findViewById(R.id.bank_type_item);
						TextView bank_min_item = (TextView) view.findViewById(R.id.bank_min_item);
						TextView bank_max_item = (TextView) view.findViewById(R.id.bank_max_item);
						bank_name_item.setText(data[i].getBankName());
						// Every row is labelled as a debit card, whatever the entry holds.
						bank_type_item.setText("借记卡");
						// Limits arrive as strings and go through Long.parseLong, so a value such
						// as "0500" is shown as "500元".
						long single = Long.parseLong(data[i].getSingleUpperLimit());
						bank_min_item.setText(single+"元");
						long day = Long.parseLong(data[i].getDayUpperLimit());
						bank_max_item.setText(day+"元");
						mBankLayout.addView(view);
						}
					}
				} else {
					// Recognises an expired session by comparing the message text with the
					// user_unlogin string resource.
					if (result.getMessage().equals(
							getString(R.string.user_unlogin))) {
						// Without both a saved user name and password the retry is skipped and no
						// message is shown.
						if (!TextUtils.isEmpty(getUserName())
								&& !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(BankLimitActivity.this) {

								@Override
								public void doPost(Response result) {
									if (result != null) {
										if (result.getStatus().equals("0")) {
											// After a successful login the fresh token from
											// BaseActivity is saved before the query is sent
											// again, so the retried request carries it.
											setLoginToken(BaseActivity.getToken());
											new SftBankCardTask()
													.execute();
										}
									}
								}

							}.execute(new String[] { getUserName(),getPwd() });
						}

					} else {
						showMessage(result.getMessage());
					}
				}
			}
		}

	}
}
