/*
 * Shows one lending project's details and guards the invest button behind login, bank-card and
 * trade-password checks. bindUI reads the launching extras and either fills the views at once from
 * a passed DebtInfo or fetches it by id through GetDebtInfoTask, which then calls popularData;
 * QueryDebtRecordTask separately fills the investor count. popularData sets the button from the
 * project's status text and starts GetUserInfoTask, which may override that state for on-sale
 * projects. The invest click chains a bank-card request, TradePasswordExistsTask and finally
 * BidInfoActivity, re-logging in with stored credentials when the server reports the user as
 * logged out. onResume and onPause time each visible period and report it through ActionAsyncTask.
 */
package com.cyvazo.qsd.ui.project;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.DebtDetail;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.DebtRecord;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.ActionAsyncTask;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.protal.RegistActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * 标的详情
 */
public class DetailActivity extends BaseActivity {

	private RelativeLayout mDescLayout; // 项目描述
	private RelativeLayout mRiskLayout; // 风险控制

	/**
	 * Set either from the "debtInfo" extra in bindUI or by GetDebtInfoTask; stays null until one
	 * of them succeeds, and the description, risk and record click handlers do nothing while it is
	 * null.
	 */
	private DebtInfo mDebtInfo; // 接收从上一页面传过来的标的对象

	private RelativeLayout mBidLayout; // 投标记录布局
	private Button mBidBtn; // 投标按钮

	private LinearLayout mRegistLayout; // 点击注册布局

	private TextView mRateTxt;// 预期收益率
	private TextView mDurationTxt;// 项目期限
	private TextView mAmountTxt; // 项目总额
	private TextView mBalanceTxt; // 剩余可投
	private TextView mRaisedTxt; // 最小投资
	private TextView mRepaymentTypeNameTxt;
	private TextView mPayTimeTxt;
	private TextView mPromoteRateTxt;
	private ProgressBar mProgressBar;
	private TextView mPercentTxt;

	private TextView mRecordNumTxt; // 投资人数

	private RelativeLayout mPercentLayout; // 百分比布局

	private TextView mDurationTxt1;// 项目期限

	private LinearLayout mPayLayout, mInfoLayout;

	/**
	 * Reset in onResume and read in onPause, so each report covers only the period since the
	 * screen last became visible.
	 */
	private long mStart = System.currentTimeMillis();
	private String mComeFrom = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.project_detail);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mDescLayout = (RelativeLayout) findViewById(R.id.detail_layout);
		mRiskLayout = (RelativeLayout) findViewById(R.id.risk_layout);

		mBidLayout = (RelativeLayout) findViewById(R.id.bid_layout);
		mBidBtn = (Button) findViewById(R.id.bid_btn);
		mRegistLayout = (LinearLayout) findViewById(R.id.project_regist_layout);

		mRateTxt = (TextView) findViewById(R.id.detail_rate_txt);
		mDurationTxt = (TextView) findViewById(R.id.detail_duration_txt);
		mAmountTxt = (TextView) findViewById(R.id.detail_amount_txt);
		mBalanceTxt = (TextView) findViewById(R.id.detail_balance_txt);
		mRaisedTxt = (TextView) findViewById(R.id.detail_rased_txt);
		mRepaymentTypeNameTxt = (TextView) findViewById(R.id.detail_repaymentTypeName_txt);
		mPayTimeTxt = (TextView) findViewById(R.id.detail_endTime_txt);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mPercentTxt = (TextView) findViewById(R.id.percent_txt);
		mRecordNumTxt = (TextView) findViewById(R.id.record_num);
		mPromoteRateTxt = (TextView) findViewById(R.id.promote_rate_txt);

		mPercentLayout = (RelativeLayout) findViewById(R.id.percent_layout);

		mPayLayout = (LinearLayout) findViewById(R.id.ll5);
		mInfoLayout = (LinearLayout) findViewById(R.id.ll4);

		mDurationTxt1 = (TextView) findViewById(R.id.project_detail_duration_txt);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		// This fixed title stays only until popularData replaces it with the project's own title.
		mTitleTxt.setText("车时代NO.160201-1期");

		mLeftTxt.setVisibility(View.VISIBLE);
		mLeftTxt.setText("返回");
		mLeftBtn.setVisibility(View.VISIBLE);

		// 如果未登录，注册项目按钮显示
		if (!TextUtils.isEmpty(getLoginToken())) {
			mRegistLayout.setVisibility(View.GONE);
		} else {
			mRegistLayout.setVisibility(View.VISIBLE);
		}

		// Two entry paths: a whole DebtInfo under "debtInfo" or only a long "debtId";
		// Bundle.getLong returns 0 when that key is absent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mDebtInfo = (DebtInfo) bundle.get("debtInfo");
			long id = bundle.getLong("debtId");
			// When the object was passed its own id replaces the extra, so the record query below
			// always uses the id of the project shown.
			if (mDebtInfo != null) {
				id = mDebtInfo.getId();
				popularData();
			} else {
				// The id goes in as a String because GetDebtInfoTask puts params[0] into the
				// request map unchanged.
				new GetDebtInfoTask().execute(id + "");
			}
			// 获取投资人数
			new QueryDebtRecordTask().execute(id);
		}
	}

	/**
	 * 加载借款标的信息数据
	 */
	private void popularData() {
		// Called directly from bindUI or from GetDebtInfoTask after a successful fetch; the guard
		// covers a fetch that returned no data.
		if (mDebtInfo != null) {
			// The user-info result arrives after this method has set the button below, so it can
			// overwrite that state.
			new GetUserInfoTask().execute();
			mTitleTxt.setText(mDebtInfo.getTitle());
			mRateTxt.setText(MyUtils.getNumber(mDebtInfo.getTransferRate()
					+ ""));
			// With a promotion the main field shows the rate minus the promotion and the badge
			// shows the promotion: transfer rate 10 and promotion 2 give 8 and "+2%", both passed
			// through MyUtils.getNumber.
			if (mDebtInfo.getPromotionRate() != 0) {
				mRateTxt.setText(MyUtils.getNumber((mDebtInfo.getTransferRate()
						- mDebtInfo.getPromotionRate())
						+ ""));
				mPromoteRateTxt.setVisibility(View.VISIBLE);
				mPromoteRateTxt.setText("+"
						+ MyUtils.getNumber(mDebtInfo.getPromotionRate() + "")
						+ "%");
			}

			mDurationTxt.setText(mDebtInfo.getDaysLeft() + "");
			mAmountTxt.setText("项目总额" + mDebtInfo.getAmount() + "元");
			mBalanceTxt.setText("可投金额" + mDebtInfo.getBalance() + "元");
			mRaisedTxt.setText(mDebtInfo.getUnitAmount() + "元");
			mRepaymentTypeNameTxt.setText(mDebtInfo.getRepaymentTypeName());
			mProgressBar.setProgress(mDebtInfo.getPercent());
			mPercentTxt.setText(mDebtInfo.getPercent() + "%");
			new SimpleDateFormat("yyyy-MM-dd");

			mPayTimeTxt.setText(mDebtInfo.getEndTime());
			// Default label; only the on-sale branch below switches it to the financing-term
			// wording.
			mDurationTxt1.setText("项目周期");
			// 还款完成
			if (mDebtInfo.getStatusDesc().equals("还款完成")) {
				mBidBtn.setEnabled(false);
				mBidBtn.setText("已还款");
				mBidBtn.setTextColor(getResources().getColor(R.color.white));
				mBidBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.wanjie));
				mDescLayout.setEnabled(false);
				mRiskLayout.setEnabled(false);
				mBidLayout.setEnabled(false);
				mPayLayout.setVisibility(View.VISIBLE);
				mInfoLayout.setVisibility(View.GONE);
			} else if (mDebtInfo.getStatusDesc().equals("销售中")) {
				// 理财期限
				mDurationTxt1.setText("理财期限");
				mBidBtn.setEnabled(true);
				mBidBtn.setText("立即投资");
				mBidBtn.setTextColor(getResources().getColor(R.color.white));
				mBidBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.save_btn_selected));
				mDescLayout.setEnabled(true);
				mRiskLayout.setEnabled(true);
				mBidLayout.setEnabled(true);
			} else {
				mBidBtn.setEnabled(false);
				mBidBtn.setText("履约中");
				mBidBtn.setTextColor(getResources().getColor(R.color.white));
				mBidBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_orange));
			}

			// 按屏幕分辨率和进度计算百分比标签的左边距
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			int per = mDebtInfo.getPercent();
			int left;
			// Pixel left margins for the percent label, chosen by exact screen size (1080x1920,
			// 800x1280, 720x1280) with a coarser table for any other size. Each table maps the
			// percent into buckets: 0 gives a small negative margin and 1–10 gives 0. Example on
			// 1080x1920 with 45%: the tests below 41 fail and "per < 46" matches, so left is 310.
			if (screenWidth == 1080 && screenHeight == 1920) {
				if (per == 0) {
					left = -15;
				} else if (per < 11 && per > 0) {
					left = 0;
				} else if (per < 21) {
					left = 60;
				} else if (per < 26) {
					left = 120;
				} else if (per < 31) {
					left = 160;
				} else if (per < 35) {
					left = 200;
				} else if (per < 41) {
					left = 260;
				} else if (per < 46) {
					left = 310;
				} else if (per < 51) {
					left = 360;
				} else if (per < 56) {
					left = 410;
				} else if (per < 61) {
					left = 460;
				} else if (per < 66) {
					left = 510;
				} else if (per < 71) {
					left = 560;
				} else if (per < 76) {
					left = 610;
				} else if (per < 81) {
					left = 660;
				} else if (per < 86) {
					left = 710;
				} else if (per < 91) {
					left = 760;
				} else if (per < 96) {
					left = 810;
				} else {
					left = 860;
				}
			} else if (screenWidth == 800 && screenHeight == 1280) {
				if (per == 0) {
					left = -10;
				} else if (per < 11 && per > 0) {
					left = 0;
				} else if (per < 21) {
					left = 50;
				} else if (per < 31) {
					left = 120;
				} else if (per < 35) {
					left = 150;
				} else if (per < 41) {
					left = 200;
				} else if (per < 51) {
					left = 250;
				} else if (per < 56) {
					left = 300;
				} else if (per < 61) {
					left = 350;
				} else if (per < 71) {
					left = 400;
				} else if (per < 76) {
					left = 450;
				} else if (per < 81) {
					left = 480;
				} else if (per < 86) {
					left = 500;
				} else if (per < 91) {
					left = 550;
				} else if (per < 96) {
					left = 600;
				} else {
					left = 630;
				}
			} else if (screenWidth == 720 && screenHeight == 1280) {
				if (per == 0) {
					left = -10;
				} else if (per < 11 && per > 0) {
					left = 0;
				} else if (per < 21) {
					left = 60;
				} else if (per < 26) {
					left = 120;
				} else if (per < 35) {
					left = 150;
				} else if (per < 41) {
					left = 200;
				} else if (per < 51) {
					left = 250;
				} else if (per < 61) {
					left = 320;
				} else if (per < 66) {
					left = 350;
				} else if (per < 71) {
					left = 390;
				} else if (per < 75) {
					left = 430;
				} else if (per < 81) {
					left = 460;
				} else if (per < 91) {
					left = 500;
				} else if (per < 95) {
					left = 540;
				} else {
					left = 560;
				}
			} else {
				if (per == 0) {
					left = -10;
				} else if (per < 11 && per > 0) {
					left = 0;
				} else if (per < 21) {
					left = 30;
				} else if (per < 31) {
					left = 70;
				} else if (per < 41) {
					left = 120;
				} else if (per < 51) {
					left = 170;
				} else if (per < 61) {
					left = 220;
				} else if (per < 71) {
					left = 270;
				} else if (per < 81) {
					left = 320;
				} else if (per < 91) {
					left = 370;
				} else {
					left = 400;
				}
			}
			// The new params carry no alignment rules, so this left margin alone places the label
			// inside its parent.
			params.setMargins(left, 0, 0, 0);
			mPercentLayout.setLayoutParams(params);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Captured on every resume so the onPause report names the screen the user came from for
		// this visit.
		mComeFrom = getComeFrom();
		mStart = System.currentTimeMillis();
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mLeftTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each navigation handler records this screen via setComeFrom before starting the next
		// activity. This one and the risk handler pass debtId as a String, while the record
		// handler below passes it as a long.
		mDescLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDebtInfo != null) {
					Bundle bundle = new Bundle();
					bundle.putString("debtId", mDebtInfo.getId() + "");
					bundle.putString("comeFrom", getString(R.string.a3));
					setComeFrom(getString(R.string.a3));
					startActivity(ProjectDescActivity.class, bundle);
				}
			}
		});

		mRiskLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDebtInfo != null) {
					Bundle bundle = new Bundle();
					bundle.putString("debtId", mDebtInfo.getId() + "");
					bundle.putString("comeFrom", getString(R.string.a3));
					setComeFrom(getString(R.string.a3));
					startActivity(RiskActivity.class, bundle);
				}
			}
		});
		mBidLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDebtInfo != null) {
					Bundle bundle = new Bundle();
					bundle.putLong("debtId", mDebtInfo.getId());
					bundle.putString("comeFrom", getString(R.string.a3));
					setComeFrom(getString(R.string.a3));
					startActivity(BidRecordActivity.class, bundle);
				}
			}
		});
		// Logged in: check the bank card first. Not logged in: go to the login screen.
		mBidBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getLoginToken())) {
					showDialog(LOADING_DEFAULT);
					// 验证是否设置银行卡
					new AsyncTask<String, Void, BankCard>() {
						@Override
						protected BankCard doInBackground(String... params) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							HttpHelper httpHelp = HttpHelper.getInstance();
							return httpHelp.doHttpsPost(DetailActivity.this,
									"https://www.lending.example/api/member/bankCard.do", map, BankCard.class);
						}

						@Override
						protected void onPostExecute(BankCard result) {
							super.onPostExecute(result);
							// Removed before any branch so the loading dialog also closes when the
							// request returns null.
							removeDialog(LOADING_DEFAULT);
							if (result != null) {
								if (result.getStatus() == 0) {
									if (result.getData() != null
											&& result.getData().length > 0) {
										BankCard.Data info = result.getData()[0];
										Bundle bundle = new Bundle();
										switch (info.getStatus()) {
										case 0:
											bundle.putInt("dialogType", 6);
											startActivity(FocusActivity.class,
													bundle);
											break;
										case 1:
											// 验证是否设置交易密码
											new TradePasswordExistsTask()
													.execute();
											break;
										case 2:
											bundle.putInt("dialogType", 5);
											startActivity(FocusActivity.class,
													bundle);
											break;
										default:
											break;
										}
									} else {
										Bundle bundle = new Bundle();
										bundle.putInt("dialogType", 3);// 设置银行卡
										startActivity(FocusActivity.class,
												bundle);
									}
								} else {
									// A logged-out message triggers a silent re-login only when
									// both a stored user name and a stored password exist;
									// otherwise nothing further happens.
									if (result.getMessage().equals(
											getString(R.string.user_unlogin))) {
										if (!TextUtils.isEmpty(getUserName())
												&& !TextUtils.isEmpty(getPwd())) {
											new LoginAsyncTask(
													DetailActivity.this) {
												@Override
												public void doPost(
														Response result) {
													if (result != null) {
														if (result.getStatus()
																.equals("0")) {
															// After storing the new token, performClick re-runs
															// this whole handler, so the bank-card check repeats
															// with a valid session.
															setLoginToken(getToken());
															mBidBtn.performClick();
														} else {
															showMessage(result
																	.getMessage());
														}
													}
												}
											}.execute(getUserName(), getPwd());
										}
									} else {
										showMessage(result.getMessage());
									}
								}
							}
						}
					}.execute();
				} else {
					// Opens the login screen with isBid set and the current mDebtInfo, which may
					// still be null if the fetch has not yet finished.
					Bundle bundle = new Bundle();
					bundle.putBoolean("isBid", true);
					bundle.putSerializable("debtInfo", mDebtInfo);
					bundle.putString("comeFrom", getString(R.string.a3));
					setComeFrom(getString(R.string.a3));
					startActivity(LoginActivity.class, bundle);
				}
			}
		});
		mRegistLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("comeFrom", getString(R.string.a3));
				setComeFrom(getString(R.string.a3));
				startActivity(RegistActivity.class, bundle);
			}
		});
	}

	/**
	 * 获取标的信息
	 */
	class GetDebtInfoTask extends AsyncTask<String, Void, DebtDetail> {
		/**
		 * Fetches the project by id behind the loading dialog. Data with status 0 becomes
		 * mDebtInfo and fills the screen; a non-zero status shows the server message; a null
		 * result calls msgPromit.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected DebtDetail doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("debtId", params[0]);
			HttpHelper httpHelp = HttpHelper.getInstance();
			return httpHelp.doHttpsPost(DetailActivity.this,
					"https://www.lending.example/api/debt/queryDebtInfo.do", map, DebtDetail.class);
		}

		@Override
		protected void onPostExecute(DebtDetail result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				if (result.getStatus() == 0) {
					if (result.getData() != null) {
						mDebtInfo = result.getData();
						popularData();
					}
				} else {
					showMessage(result.getMessage());
				}
			} else {
				msgPromit();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		setComeFrom(getString(R.string.a3));
	}

	/**
	 * 查询投标记录
	 */
	class QueryDebtRecordTask extends AsyncTask<Object, Void, DebtRecord> {
		/**
		 * Requests only the first page of 20 records and uses just the total count. It shows no
		 * dialog, and any failure leaves the count text unchanged.
		 */
		@Override
		protected DebtRecord doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("debtId", (Long) params[0]);
			map.put("pageNumber", 1);
			map.put("pageSize", "20");
			HttpHelper httpHelp = HttpHelper.getInstance();
			return httpHelp.doHttpsPost(DetailActivity.this,
					"https://www.lending.example/api/debt/queryDebtInvestPage.do", map, DebtRecord.class);
		}

		@Override
		protected void onPostExecute(DebtRecord result) {
			super.onPostExecute(result);
			if (result != null && result.getStatus() == 0
					&& result.getData() != null) {
				mRecordNumTxt.setText(result.getData().getTotalCount() + "人");
			}
		}
	}

	/**
	 * 获取用户信息
	 */
	class GetUserInfoTask extends AsyncTask<Void, Void, User> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected User doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			HttpHelper httpHelp = HttpHelper.getInstance();
			return httpHelp.doHttpsPost(DetailActivity.this,
					"https://www.lending.example/api/user/queryUserInfo.do", map, User.class);
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				// Unlike BankCard, whose status is an int, User and Response compare their status
				// as the string "0".
				if (result.getStatus().equals("0")) {
					User.Data data = result.getData();
					// 非新手用户且项目销售中
					if (data.getIsNew().equals("0")
							&& mDebtInfo.getStatusDesc().equals("销售中")) {
						mBidBtn.setEnabled(true);
						mBidBtn.setText("立即投资");
						mBidBtn.setTextColor(getResources().getColor(
								R.color.white));
						mBidBtn.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.save_btn_selected));
						mDescLayout.setEnabled(true);
						mRiskLayout.setEnabled(true);
						mBidLayout.setEnabled(true);

						if (mDebtInfo.getCategoryDesc().equals("新手项目")) {
							// 新手项目，非新手用户不可投资
							mBidBtn.setEnabled(false);
							mBidBtn.setText("仅新手可投");
							mBidBtn.setTextColor(getResources().getColor(
									R.color.white));
							mBidBtn.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.btn_orange));
						}
					}
				}
			}
		}
	}

	/**
	 * 验证是否设置交易密码
	 */
	class TradePasswordExistsTask extends AsyncTask<Object, Void, Response> {
		/**
		 * Status "0" continues to BidInfoActivity with the project. Any other status opens
		 * FocusActivity with dialogType 4. A null result does nothing.
		 */
		@Override
		protected Response doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			HttpHelper httpHelp = HttpHelper.getInstance();
			return httpHelp.doHttpsPost(DetailActivity.this,
					"https://www.lending.example/api/user/safety/tradePasswordExists.do", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("debtInfo", mDebtInfo);
					bundle.putString("comeFrom", getString(R.string.a3));
					setComeFrom(getString(R.string.a3));
					startActivity(BidInfoActivity.class, bundle);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("dialogType", 4);// 设置交易密码
					startActivity(FocusActivity.class, bundle);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		long end = System.currentTimeMillis();
		long duration = (end - mStart) / 1000;
		new ActionAsyncTask(DetailActivity.this) {
		}.execute(mComeFrom, getString(R.string.a3), duration + "");
	}
}
