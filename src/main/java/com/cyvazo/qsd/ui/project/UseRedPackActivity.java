/*
 * Lets the user pick a red envelope or, when the intent's "type" extra is 2, an interest coupon to
 * apply to an investment, and hands the choice back to the calling screen. bindUI reads debtId,
 * investAmount and type from the extras and starts GetRedListTask. That task posts them to one of
 * two endpoints chosen by mType and fills mList, the list shared with RedPackAdapter.
 * Pull-to-refresh resets mPage to 1 and fetches again. Tapping a row, or the "not use" button,
 * sets RESULT_OK with the choice in the result extras and finishes.
 */
package com.cyvazo.qsd.ui.project;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.RedPackAdapter;
import com.cyvazo.qsd.bean.RedEnvelopeInfo;
import com.cyvazo.qsd.bean.UseRedEnvelope;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.AgreeActivity;
import com.cyvazo.qsd.ui.view.MyListView;
import com.cyvazo.qsd.ui.view.MyListView.OnRefreshListener;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UseRedPackActivity extends BaseActivity {
	private MyListView mListView;
	private List<RedEnvelopeInfo> mList = new ArrayList<RedEnvelopeInfo>();
	private RedPackAdapter mAdapter;
	/**
	 * Page number for the fetch; onPostExecute clears mList only when it is 1, which is the value
	 * a refresh sets.
	 */
	private int mPage = 1;
	private int mPageTotal = 0;
	private String mStatus = "UNUSED";
	private boolean isLoading = false;
	private TextView mRightTxt;//红包说明
	private TextView mNoRedPackTxt;
	private Button mNotUseRedPackTxt;//不使用红包
	private String debtId;
	private String amount;
	private int mType = 1;//1为红包 2为加息券

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.use_redpack_list);
	}

	@Override
	public void populateUI() {
		super.populateUI();

		mListView = (MyListView) findViewById(R.id.use_redpack_listview);
		mRightTxt = (TextView) findViewById(R.id.right_txt);
		mNoRedPackTxt = (TextView) findViewById(R.id.no_hb);
		mNotUseRedPackTxt = (Button) findViewById(R.id.not_use_redpack);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("使用红包");
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightTxt.setText("红包说明");
		mRightTxt.setVisibility(View.VISIBLE);

		// The adapter wraps mList itself, so later adds to mList appear after
		// notifyDataSetChanged. It is attached before the extras are read, so the list has an
		// adapter even when no fetch starts.
		mAdapter = new RedPackAdapter(mList, UseRedPackActivity.this,true);
		mListView.setAdapter(mAdapter);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is fetched and no loading dialog is shown, so the list stays
		// empty.
		if(bundle != null){
			debtId = bundle.getString("debtId");
			amount = bundle.getString("investAmount");
			// Bundle.getInt gives 0 when "type" is absent. Later branches test mType == 1, so 0
			// takes the interest-coupon endpoint and rule page, while the titles set here stay
			// those for red envelopes.
			mType = bundle.getInt("type");
			if(mType == 2){
				mTitleTxt.setText("使用加息券");
				mRightTxt.setText("加息券说明");
				mNotUseRedPackTxt.setText("不使用加息券");
			}
			showDialog(LOADING_DEFAULT);
			new GetRedListTask().execute(debtId,amount);
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();

		mRightTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				if(mType == 1){
					bundle.putString("title", "红包说明");
					bundle.putString("url", getResources().getString(R.string.redEnvelope_rule));
				}else{
					bundle.putString("title", "加息券说明");
					bundle.putString("url", getResources().getString(R.string.rate_rule));
				}
				startActivity(AgreeActivity.class, bundle);
			}
		});
		
		mListView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				mPage = 1;
				new GetRedListTask().execute(debtId,amount);
				// Hides the refresh header about half a second later, through a sleep on a
				// background thread; this is not tied to whether the fetch has returned.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... arg0) {
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					protected void onPostExecute(Void result) {
						mListView.onRefreshComplete();
					}

				}.execute();
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Subtracts one from the row position, so position 1 maps to mList index 0.
				RedEnvelopeInfo info = mList.get(position - 1);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("redEnvelopeInfo", info);
				// Id and discount go out as strings built by concatenating an empty string, next
				// to the whole object and mType, for the caller's onActivityResult.
				bundle.putString("redEnvelopeId", info.getId()+"");
				bundle.putString("money", info.getDiscount()+"");
				bundle.putInt("type", mType);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mNotUseRedPackTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Signals the no-selection choice with an empty id and noUseRed set to true, still
				// under RESULT_OK.
				bundle.putString("redEnvelopeId", "");
				bundle.putBoolean("noUseRed", true);
				bundle.putInt("type", mType);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	class GetRedListTask extends AsyncTask<Object, Void, UseRedEnvelope> {
		@Override
		protected UseRedEnvelope doInBackground(Object... params) {
			HashMap<String, Object> map_params = new HashMap<String, Object>();
			map_params.put("debtId", (String)params[0]);
			map_params.put("investAmount", (String)params[1]);
			UseRedEnvelope result = null;
			// mType is read on the background thread when the task runs. A value of 1 posts to the
			// red-envelope screen endpoint and anything else to the interest-coupon one; both
			// replies are parsed as UseRedEnvelope.
			if(mType == 1){
				result = HttpHelper.getInstance().doHttpsPost(UseRedPackActivity.this,
						"https://www.p2p-lender.example/api/user/redEnvelope/screen.do", map_params, UseRedEnvelope.class);
			}else{
				result = HttpHelper.getInstance().doHttpsPost(UseRedPackActivity.this,
						"https://www.p2p-lender.example/api/user/interestCoupon/screen.do", map_params, UseRedEnvelope.class);
			}
			return result;
		}

		protected void onPostExecute(UseRedEnvelope result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			isLoading = false;
			// Clearing before appending keeps a refresh from duplicating rows; the clear happens
			// before the result is checked.
			if (mPage == 1) {
				mList.clear();
				mAdapter.notifyDataSetChanged();
			}

			// Status 0 with a non-empty data array fills the list, so three entries appended to an
			// empty mList give three rows. An empty or null array, or a non-zero status, hides the
			// list and the not-use button and shows the no-red-pack text. The server message is
			// added only for a non-zero status.
			if (result != null) {
				if (result.getStatus() == 0) {
					if (result.getData() != null) {
						if (result.getData().length > 0) {
							mNoRedPackTxt.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							RedEnvelopeInfo[] list = result.getData();
							for(int i = 0;i < list.length;i++){
								mList.add(list[i]);
							}
							mAdapter.setData(mList,mType);
							mAdapter.notifyDataSetChanged();
						} else {
							mNoRedPackTxt.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
							mNotUseRedPackTxt.setVisibility(View.GONE);
						}
					} else {
						mNoRedPackTxt.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						mNotUseRedPackTxt.setVisibility(View.GONE);
					}
				} else {
					mNoRedPackTxt.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					mNotUseRedPackTxt.setVisibility(View.GONE);
					showMessage(result.getMessage());
				}
			} else {
				// A null result, such as a network failure, leaves the previous views as they are,
				// except that page 1 has already cleared mList and notified the adapter.
				msgPromit();
			}
		}
	}
}
