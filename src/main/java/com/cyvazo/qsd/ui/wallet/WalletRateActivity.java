/*
 * Requests 30 days of rates over HTTPS POST and lists them, passing the highest rate to the
 * adapter. It shows their mean as a percentage, trimmed or rounded to at most four decimals.
 * bindUI starts GetSevenTask behind a loading dialog, and onPostExecute fills mList, mMaxRate and
 * mRate.
 */
package com.cyvazo.qsd.ui.wallet;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.WalletRateAdapter;
import com.cyvazo.qsd.bean.SevenRate;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.view.pullDown.PullListView;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 近期年化收益率
 *
 */
public class WalletRateActivity extends BaseActivity{

	private PullListView mListView;
	private WalletRateAdapter mAdapter;
	private List<SevenRate.Data> mList = new ArrayList<SevenRate.Data>();
	
	private TextView mRateTxt;//近期年化
	/**
	 * Holds the running sum of every rate in the response, added with BigDecimal. Dividing it by
	 * the count gives the mean.
	 */
	private double mRate = 0.0;
	/**
	 * Holds the highest rate, kept as the string received.
	 */
	private String mMaxRate;//当日收益率最大值
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		onCreated(R.layout.wallet_rate);
		
	}

	@Override
	public void populateUI() {
		super.populateUI();
		
		mListView = (PullListView) findViewById(R.id.wallet_rate_listview);
		mRateTxt = (TextView) findViewById(R.id.rate_txt1);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		
		mTitleTxt.setText("近期年化收益率");
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setTextColor(getResources().getColor(R.color.white));

		
		mAdapter = new WalletRateAdapter(mList,WalletRateActivity.this);
		mListView.setAdapter(mAdapter);
		
		// onPostExecute removes this dialog for every result, including null.
		showDialog(LOADING_DEFAULT);
		new GetSevenTask().execute();
	}

	@Override
	public void bindListener() {
		super.bindListener();
	}
	
	class GetSevenTask extends AsyncTask<Object, Void, SevenRate> {

		@Override
		protected SevenRate doInBackground(Object... params) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("days", "30");
			SevenRate info = HttpHelper.getInstance().doHttpsPost(
					WalletRateActivity.this, "https://www.wallet-service.example/api/wallet/rateList.do", map, SevenRate.class);
			return info;

		}

		@Override
		protected void onPostExecute(SevenRate result) {

			super.onPostExecute(result);

			removeDialog(LOADING_DEFAULT);
			if (result != null) {

				// Status is an integer here, and 0 means success.
				if (result.getStatus() == 0) {

					if (result.getData()!=null&&result.getData().length>0) {
						
						SevenRate.Data[] list = result.getData();
						// The maximum is seeded with the first rate and compared as parsed
						// doubles. For example, "3.1", "3.5" and "3.2" give "3.5".
						mMaxRate = list[0].getRate();
						for (int i = 0; i < list.length; i++) {
							if(Double.parseDouble(mMaxRate)<Double.parseDouble(list[i].getRate()))
								mMaxRate = list[i].getRate();
							mList.add(list[i]);
							mRate = add(mRate, Double.parseDouble(list[i].getRate()));
						}
						mAdapter.setData(mList, mMaxRate);
						mAdapter.notifyDataSetChanged();
						
						// The mean is turned into text by string concatenation. For example, a sum
						// of 9.8 over 3 rates gives "3.2666666666666666".
						String rateStr = mRate/list.length+"";
						// Exactly four decimals ending in "00" are cut to two, so "3.2500" becomes
						// "3.25".
						if(rateStr.substring(rateStr.indexOf(".")+1, rateStr.length()).length()==4&&rateStr.substring(rateStr.indexOf(".")+3, rateStr.length()).equals("00")){
							rateStr = rateStr.substring(0,rateStr.indexOf(".")+3);
						}
						if(rateStr.substring(rateStr.indexOf(".")+1, rateStr.length()).length()==1){
							rateStr = MyUtils.setNumber(rateStr);
						}
						// Beyond four decimals, the fifth decimal digit decides the rounding. In
						// "3.2666666666666666" it is 6, so the text is cut to "3.2666" and 0.0001
						// is added, giving "3.2667". A digit below 5 only truncates.
						if(rateStr.substring(rateStr.indexOf(".")+1, rateStr.length()).length()>4){
							String rate1=rateStr.substring(rateStr.indexOf(".")+5, rateStr.indexOf(".")+6);
							if(Integer.parseInt(rate1)>=5){
								rateStr=rateStr.substring(0,rateStr.indexOf(".")+5);
								rateStr=add(Double.parseDouble(rateStr),00.0001)+"";
							}else{
								rateStr=rateStr.substring(0,rateStr.indexOf(".")+5);
							}
						}
						mRateTxt.setText(rateStr+"%");
					}
				}else{
					
					showMessage(result.getMessage());
				}
			}else{
				
				msgPromit();
			}

		}
	}
	
	/**
	 * Each Double is converted through its decimal text, so the sum follows the printed digits:
	 * 0.1 plus 0.2 gives 0.3, not 0.30000000000000004. A null argument throws
	 * NullPointerException.
	 */
	public static Double add(Double v1, Double v2) {
		BigDecimal b1 = new BigDecimal(v1.toString());
		BigDecimal b2 = new BigDecimal(v2.toString());
		return new Double(b1.add(b2).doubleValue());
	}
}
