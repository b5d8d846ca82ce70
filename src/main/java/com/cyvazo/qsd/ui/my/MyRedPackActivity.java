/*
 * Shows a paged list of the user's red envelopes or, when launched with a non-1 "type" extra,
 * interest coupons, filtered by the status in mStatus. bindUI starts the first fetch.
 * Pull-to-refresh, scrolling to idle and the two status tabs each start a GetRedListTask that
 * reads the shared mPage and mStatus. Its onPostExecute clears the list for page 1 and appends
 * rows for later pages. On a failed later page it steps mPage back, and on a not-logged-in reply
 * it logs in again silently.
 */
package com.cyvazo.qsd.ui.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.RedPackAdapter;
import com.cyvazo.qsd.bean.RedEnvelope;
import com.cyvazo.qsd.bean.RedEnvelopeInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.project.RedPackRuleActivity;
import com.cyvazo.qsd.ui.view.MyListView;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyRedPackActivity extends BaseActivity {

	private MyListView mListView;
	private TextView mNoData, mUsedTxt, mExpiredTxt,mRightTxt;
	
	private RedPackAdapter mAdapter;
	private List<RedEnvelopeInfo> mList = new ArrayList<>();
	/**
	 * One-based page index shared by every request; mPageTotal stays 0 until a successful reply,
	 * so no next-page load happens before that.
	 */
	private int mPage = 1;
	private int mPageTotal = 0;
	private String mStatus = "USED";
	/**
	 * Set after an idle scroll even when no page is requested, and cleared only when a
	 * GetRedListTask finishes.
	 */
	private boolean isLoading = false;
	/**
	 * 1 selects the red-envelope endpoint and wording; any other value selects the interest-coupon
	 * endpoint and wording.
	 */
	private int mType=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.my_redpack_list);
		setImmerseLayout(findViewById(R.id.common_back));
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mListView = (MyListView) findViewById(R.id.redpack_listview);
		mNoData = (TextView) findViewById(R.id.no_data);
		mUsedTxt = (TextView) findViewById(R.id.used_txt);
		mExpiredTxt = (TextView) findViewById(R.id.expired_txt);
		mRightTxt = (TextView) findViewById(R.id.right_txt);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("我的红包");
		mLeftBtn.setVisibility(View.VISIBLE);
		
		// The adapter receives mList itself, so the later clear and add calls on mList change what
		// it shows once notifyDataSetChanged runs.
		mAdapter = new RedPackAdapter(mList, this,false);
		mListView.setAdapter(mAdapter);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			// getInt returns 0 when the extra is missing, and 0 is handled like 2 for the endpoint
			// but keeps the red-envelope title.
			mType=bundle.getInt("type");
			if(mType==2)
				mTitleTxt.setText("我的加息券");
		}
		showDialog(LOADING_DEFAULT);
		new GetRedListTask().execute(mPage,mStatus);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		
		mRightTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putInt("rule", 3);
				startActivity(RedPackRuleActivity.class,bundle);
			}
		});
		
		mListView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Waits one second off the UI thread, then requests page 1 again. The refresh
				// indicator is dismissed before that reload returns.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mPage = 1;
						new GetRedListTask().execute(mPage,mStatus);
						mListView.onRefreshComplete();
					}
				}.execute();
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					/** 滑动停止且未在加载时，加载下一页 **/
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& !isLoading) {
						// With mPage 2 and mPageTotal 3, page 3 is requested; once mPage reaches
						// mPageTotal, nothing is fetched.
						if (mPage < mPageTotal) {
							mPage++;
							new GetRedListTask().execute(mPage,mStatus);
						}
						isLoading = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passes the first visible row to MyListView through its public field on every
				// scroll event.
				mListView.firstItemIndex = firstVisibleItem;
			}
		});
		mUsedTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStatus = "USED";
				popularData();
			}
		});
		mExpiredTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStatus = "EXPIRED";
				popularData();
			}
		});

	}

	/**
	 * Highlights the chosen tab and reloads from page 1. The old rows stay visible until the reply
	 * arrives and clears them.
	 */
	private void popularData() {
		mUsedTxt
				.setTextColor(getResources().getColor(R.color.color999999));
		mExpiredTxt
				.setTextColor(getResources().getColor(R.color.color999999));
		if (mStatus.equals("USED")) {
			mUsedTxt.setTextColor(getResources().getColor(
					R.color.colorff6b20));
		}else{
			mExpiredTxt.setTextColor(getResources().getColor(
					R.color.colorff6b20));
		}
		mPage = 1;
		new GetRedListTask().execute(mPage,mStatus);
	
	}

	class GetRedListTask extends AsyncTask<Object, Void, RedEnvelope> {

		@Override
		protected RedEnvelope doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The casts depend on execute being called with (Integer page, String status) in that
			// order; any other order throws ClassCastException.
			map.put("pageNumber", (Integer)params[0]);
			map.put("status", (String)params[1]);
			map.put("pageSize", "20");
			if(mType==1)
				return HttpHelper.getInstance().doHttpsPost(
						MyRedPackActivity.this, "https://www.lender.example/api/user/redEnvelope/list.do",
						map, RedEnvelope.class);
			else
				return HttpHelper.getInstance().doHttpsPost(
						MyRedPackActivity.this, "https://www.lender.example/api/user/interestCoupon/list",
						map, RedEnvelope.class);
		}

		@Override
		protected void onPostExecute(RedEnvelope result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			isLoading = false;
			// Page 1 is cleared before the result is checked, so a failed first-page load leaves
			// the list empty.
			if (mPage == 1) {
				mList.clear();
				mAdapter.notifyDataSetChanged();
			}
			boolean firstPage = mPage == 1;
			// Rolls back the page so the next idle scroll asks for the same page again: a failure
			// on page 3 sets mPage to 2, and the next scroll requests 3 again.
			if ((result == null || result.getStatus() != 0) && mPage > 1) {
				mPage--;
			}
			if (result != null) {
				if (result.getStatus()==0) {
					if(result.getData()!=null){
						mPageTotal=result.getData().getTotalPages();
						// Zero total pages picks an empty-state message from mType and mStatus and
						// hides the list.
						if(result.getData().getTotalPages()==0){
							if(mType==1){
								if (mStatus.equals("UNUSED"))
									mNoData.setText("暂无可用红包");
								else if (mStatus.equals("USED"))
									mNoData.setText("暂无已使用红包");
								else
									mNoData.setText("暂无已过期红包");
							}else{
								if (mStatus.equals("UNUSED"))
									mNoData.setText("暂无可用加息券");
								else if (mStatus.equals("USED"))
									mNoData.setText("暂无已使用加息券");
								else
									mNoData.setText("暂无已过期加息券");
							}
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}else{
							mNoData.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							RedEnvelopeInfo[] list=result.getData().getData();
							// Appends to whatever is already in mList, which for page 1 was just
							// cleared.
							for (int i = 0; i < list.length; i++) {
								mList.add(list[i]);
							}
							mAdapter.setData(mList,mType);
							mAdapter.notifyDataSetChanged();
						}
					}else{
						// A successful status with no data object shows the empty view without
						// changing the text already in it.
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}else{
					// A "not logged in" reply triggers a silent re-login with the stored
					// credentials. On success it saves the new token and reloads page 1. If either
					// credential is empty, only the no-data view is shown, and only on page 1.
					if (result.getMessage().equals(getString(R.string.user_unlogin))) {
						if (TextUtils.isEmpty(getUserName())
								|| TextUtils.isEmpty(getPwd())) {
						} else {
							new LoginAsyncTask(MyRedPackActivity.this) {
								@Override
								public void doPost(Response result) {
									if (result != null && result.getStatus().equals("0")) {
										MyRedPackActivity.this.setLoginToken(MyRedPackActivity.getToken());
										mPage = 1;
										new GetRedListTask()
												.execute(mPage, mStatus);
									}
								}
							}.execute(getUserName(), getPwd());
						}
					} else
						showMessage(result.getMessage());
					// Any non-zero status on page 1 shows the empty view, including while a
					// re-login is running; the reload it triggers swaps the views back on success.
					if (firstPage) {
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			} else {
				// A null reply only shows the generic prompt; views and mPageTotal keep their
				// previous state.
				msgPromit();
			}
		}
	}



}
