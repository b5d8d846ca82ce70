/*
 * Shows one investment project ("debt") and decides what its bid button does, from the DebtInfo
 * passed in the intent or fetched from the server. populateUI looks up the views, bindUI reads the
 * intent extras and starts the server tasks, and popularData turns mDebtInfo into button state,
 * texts and visibility. bindListener wires the clicks, and any of these may run popularData again
 * once GetDebtInfoTask or a login result arrives. mDebtInfo and currentTime are shared by the
 * tasks, the listeners and mHandler, which a Timer drives once a second to run the pre-sale
 * countdown. The bid flow first tries the bank-card and trade-password state cached in the base
 * class, then asks the server.
 */
package com.cyvazo.qsd.ui.project;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.BannerInfo;
import com.cyvazo.qsd.bean.BannerPage;
import com.cyvazo.qsd.bean.DebtDetail;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.Label;
import com.cyvazo.qsd.bean.RateLadderList;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.dialog.CalculatorActivity;
import com.cyvazo.qsd.ui.main.SubjectActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.my.InviteWayActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.protal.RegistStepOneActivity;
import com.cyvazo.qsd.ui.welfare.BuyActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 项目详情
 */
public class ProjectDetailActivity extends BaseActivity {

    /**
     * Detail, risk and bid-record rows that open sub-screens; popularData disables all three once
     * the project is repaid.
     */
    private RelativeLayout mDescLayout, mRiskLayout, mBidLayout, mMoreLayout;

    private Button mBidBtn, mCouponBtn, mCalcuBtn;

    /**
     * Value labels filled by popularData; mDurationTxt1 and mTxt1 are looked up from the same view
     * id, so they are one view.
     */
    private TextView mRateTxt, mDurationTxt, mAmountTxt, mBalanceTxt, mRaisedTxt,
            mRepaymentTypeNameTxt, mPayTimeTxt, mRecordNumTxt, mPromoteRateTxt,
            mDurationTxt1,mStartTimeTxt,mCouponTxt;
    private ImageView mProjectStatusImg;
    /**
     * mTxt1 and mTxt2 are hidden for repaid and non-sale projects; mH5Txt holds the banner name,
     * and its tag holds the banner URL.
     */
    private TextView mTxt1,mTxt2,mH5Txt;

    /**
     * mInfoLayout and mProjectDetailLayout both come from R.id.ll4, so the repaid branch hides
     * that view and the other non-sale branch shows it.
     */
    private LinearLayout mPayLayout, mInfoLayout,mDurationLayout,mProjectDetailLayout;

    /**
     * The project being shown, set from the intent extra or replaced by each successful
     * GetDebtInfoTask; most listeners return early while it is null.
     */
    private DebtInfo mDebtInfo;

    /**
     * Groups thousands with no decimals, so 1234567 becomes "1,234,567".
     */
    private DecimalFormat format = new DecimalFormat("###,###");

    /**
     * Clock value in milliseconds, taken from the intent (+500), replaced by GetServerTimeTask
     * (+1000) and advanced 1000 per countdown tick; it is also forwarded to ProjectInfoActivity.
     */
    private long currentTime = 0;

    /**
     * When true, server refreshes of mDebtInfo only update the balance and the rate range, not the
     * rest of the screen.
     */
    private boolean mCheckDetail = false;

    /**
     * One Timer for the life of the activity; onDestroy cancels it, and after that it cannot
     * schedule any new task.
     */
    private Timer timer = new Timer();
    /**
     * Current countdown task; popularData cancels it before scheduling a new one, so repeated
     * calls do not stack ticks.
     */
    private TimerTask timerTask;

    /**
     * Promotion banner row, made visible only by popuDebtBanner when a banner is active and the
     * project is on sale.
     */
    private LinearLayout mH5Layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.project_detail);
    }

    @SuppressWarnings("deprecation")
    public void populateUI() {
        super.populateUI();
        mDescLayout = (RelativeLayout) findViewById(R.id.detail_layout);
        mRiskLayout = (RelativeLayout) findViewById(R.id.risk_layout);
        mBidLayout = (RelativeLayout) findViewById(R.id.bid_layout);
        mBidBtn = (Button) findViewById(R.id.bid_btn);

        mRateTxt = (TextView) findViewById(R.id.detail_rate_txt);
        mDurationTxt = (TextView) findViewById(R.id.detail_duration_txt);
        mAmountTxt = (TextView) findViewById(R.id.detail_amount_txt);
        mBalanceTxt = (TextView) findViewById(R.id.detail_balance_txt);
        mRaisedTxt = (TextView) findViewById(R.id.detail_rased_txt);
        mRepaymentTypeNameTxt = (TextView) findViewById(R.id.detail_repaymentTypeName_txt);
        mPayTimeTxt = (TextView) findViewById(R.id.detail_endTime_txt);
        mRecordNumTxt = (TextView) findViewById(R.id.record_num);
        mPromoteRateTxt = (TextView) findViewById(R.id.promote_rate_txt);

        mPayLayout = (LinearLayout) findViewById(R.id.ll5);
        mInfoLayout = (LinearLayout) findViewById(R.id.ll4);

        mDurationTxt1 = (TextView) findViewById(R.id.duration_txt);

        mCouponBtn = (Button) findViewById(R.id.coupon_btn);
        mCalcuBtn = (Button) findViewById(R.id.calculator_btn);

        mMoreLayout = (RelativeLayout) findViewById(R.id.more_l1);

        mStartTimeTxt = (TextView) findViewById(R.id.raise_day_txt);
        mCouponTxt = (TextView) findViewById(R.id.coupon_txt);//优惠券txt

        mDurationLayout = (LinearLayout) findViewById(R.id.duration_layout);

        mProjectStatusImg = (ImageView) findViewById(R.id.project_detail_status);

        mTxt1 = (TextView) findViewById(R.id.duration_txt);
        mTxt2 = (TextView) findViewById(R.id.duration_txt1);

        mProjectDetailLayout = (LinearLayout) findViewById(R.id.ll4);

        mH5Layout = (LinearLayout) findViewById(R.id.h5_layout);
        mH5Txt = (TextView) findViewById(R.id.h5_txt);

    }

    @SuppressWarnings("deprecation")
    public void bindUI() {
        super.bindUI();
        // Started first so its result can replace currentTime and the start-date label that the
        // lines below set from the device clock.
        new GetServerTimeTask().execute();

        // Kept disabled until popularData or the countdown decides whether bidding is open.
        mBidBtn.setEnabled(false);

        mLeftBtn.setVisibility(View.VISIBLE);
        mRightTxt.setVisibility(View.VISIBLE);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
        mRightTxt.setTypeface(iconFont);
        mRightTxt.setText(getResources().getString(R.string.icon_share));
        mRightTxt.setTextColor(getResources().getColor(R.color.color333333));
        mRightTxt.setTextSize(24F);

        // Without extras nothing is loaded: no debt fetch, no banner, and only the date label is
        // set.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            mDebtInfo = (DebtInfo) bundle.get("debtInfo");

            BannerPage mDebtBanner = (BannerPage) bundle.get("debtBanner");

            long id = bundle.getLong("debtId");

            // Passed-in time is nudged by 500 ms; a value of 0 means none was passed and is left
            // at 0 for mHandler to replace.
            currentTime = bundle.getLong("currentTime");
            mCheckDetail = bundle.getBoolean("checkDetail");
            if (currentTime != 0) {
                currentTime = currentTime + 500;
            }
            // When a full DebtInfo came with the intent, the id is taken from it; otherwise the
            // debt is fetched using the passed debtId, and the screen is filled when that reply
            // lands.
            if (mDebtInfo != null) {
                id = mDebtInfo.getId();
            } else {
                new GetDebtInfoTask().execute(id + "");
            }

            // The banner row is hidden for logged-in users until popuDebtBanner confirms an active
            // banner; for guests its layout visibility is left unchanged.
            if (!TextUtils.isEmpty(getLoginToken())){

                mH5Layout.setVisibility(View.GONE);

                // A banner passed in the extras is used directly; otherwise GetH5Task queries the
                // banner list.
                if (mDebtBanner != null){
                    popuDebtBanner(mDebtBanner);
                } else {
                    new GetH5Task().execute();
                }

            }

        }

        // Shows tomorrow's date in GMT+8 by adding 86,400,000 ms to the device clock;
        // GetServerTimeTask redoes this from server time.
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");
        cal.setTimeZone(timeZone);
        cal.setTime(new Date(System.currentTimeMillis() + 24 * 60 * 60
                * 1000));
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        mStartTimeTxt.setText(sd.format(cal.getTime()));

        // Renders the passed-in data at once, then refreshes it, because the passed copy may be
        // stale.
        if (mDebtInfo != null) {
            popularData();
            new GetDebtInfoTask().execute(mDebtInfo.getId() + "");
        }

    }

    /**
     * Derives the bid button and layout state from mStatusDesc text: repaid (还款完成), on sale (销售中)
     * or any other status; a null status falls to the last branch.
     */
    private void popularData() {
        if (mDebtInfo != null) {

            // Repaid: bidding and the three sub-screen rows are disabled, the repayment stamp is
            // shown and the countdown and calculator parts are hidden.
            if (mDebtInfo.getStatusDesc() != null && mDebtInfo.getStatusDesc().equals("还款完成")) {
                mBidBtn.setEnabled(false);
                mBidBtn.setText("已还款");
                mBidBtn.setTextColor(getResources().getColor(R.color.white));
                mBidBtn.setBackgroundDrawable(null);
                mBidBtn.setBackgroundColor(getResources().getColor(R.color.colorcccccc));

                mDescLayout.setEnabled(false);
                mRiskLayout.setEnabled(false);
                mBidLayout.setEnabled(false);

                mPayLayout.setVisibility(View.VISIBLE);
                mInfoLayout.setVisibility(View.GONE);
                mMoreLayout.setVisibility(View.GONE);
                mDurationLayout.setVisibility(View.GONE);
                mTxt1.setVisibility(View.GONE);
                mTxt2.setVisibility(View.GONE);
                mCalcuBtn.setVisibility(View.GONE);

                mProjectStatusImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.project_detail_repayment));
                mProjectStatusImg.setVisibility(View.VISIBLE);

                mH5Layout.setVisibility(View.GONE);

            } else if(mDebtInfo.getStatusDesc() != null && mDebtInfo.getStatusDesc().equals("销售中")){

                // On sale: the rows stay usable, and the button depends on whether the sale time
                // has been reached on the device clock.
                mDescLayout.setEnabled(true);
                mRiskLayout.setEnabled(true);
                mBidLayout.setEnabled(true);

                // getSaleTime is used as epoch milliseconds; this comparison uses the device
                // clock, not the server time.
                Calendar curCal = Calendar.getInstance();
                Calendar calSt = Calendar.getInstance();
                curCal.setTime(new Date());
                calSt.setTime(new Date(mDebtInfo.getSaleTime()));

                SimpleDateFormat sd2 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");

                // Sale has started, so the button opens bidding, unless isAllowInvest is "0",
                // which disables it with the newcomers-only text.
                if (curCal.compareTo(calSt) >= 0) {
                    mBidBtn.setTextColor(getResources().getColor(R.color.white));
                    mBidBtn.setBackgroundDrawable(null);
                    mBidBtn.setBackgroundColor(getResources().getColor(R.color.coloree3c2a));

                    mBidBtn.setEnabled(true);
                    mBidBtn.setText("立即投资");

                    if (mDebtInfo.getIsAllowInvest() != null && mDebtInfo.getIsAllowInvest().equals("0")){
                        mBidBtn.setEnabled(false);
                        mBidBtn.setText("仅新手可投");
                        mBidBtn.setBackgroundColor(getResources().getColor(R.color.colorcccccc));
                    }

                } else {
                    // Before the sale time the button stays grey and disabled, and the Timer
                    // starts at once so mHandler can show the remaining time and open bidding when
                    // it hits zero.
                    mBidBtn.setEnabled(false);

                    mBidBtn.setTextColor(getResources().getColor(R.color.white));
                    mBidBtn.setBackgroundDrawable(null);
                    mBidBtn.setBackgroundColor(getResources().getColor(R.color.colorcccccc));

                    // ticks the sale countdown once per second
                    if (timerTask != null) {
                        timerTask.cancel();
                    }
                    timerTask = new TimerTask() {

                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(0);
                        }
                    };
                    // Zero delay gives an immediate first tick, then one every 1000 ms on the
                    // Timer's thread; mHandler moves the work to the UI thread.
                    timer.schedule(timerTask, 0, 1000);
                }
            } else {
                // Any other status, including a null one, is shown as in performance (履约中), with
                // the detail block and status stamp visible.
                mBidBtn.setEnabled(false);
                mBidBtn.setText("履约中");
                mBidBtn.setTextColor(getResources().getColor(R.color.white));
                mBidBtn.setBackgroundDrawable(null);
                mBidBtn.setBackgroundColor(getResources().getColor(R.color.colorcccccc));

                mDurationLayout.setVisibility(View.GONE);
                mTxt1.setVisibility(View.GONE);
                mTxt2.setVisibility(View.GONE);
                mCalcuBtn.setVisibility(View.GONE);
                mProjectStatusImg.setVisibility(View.VISIBLE);
                mProjectDetailLayout.setVisibility(View.VISIBLE);
                mMoreLayout.setVisibility(View.GONE);

                mH5Layout.setVisibility(View.GONE);

            }
            // The rest of this method runs for every status.
            mTitleTxt.setText(mDebtInfo.getTitle());

            // Business type 1 shows a single transfer rate; for other types the calculator is
            // hidden and GetDebtInfoTask later writes a min-max rate range.
            if (mDebtInfo.getBusinessType() == 1) {
                mRateTxt.setText(MyUtils.getNumber(mDebtInfo.getTransferRate()
                        + "") + "");
                mPromoteRateTxt.setText("%");// 加息的单位
            } else {
                mCalcuBtn.setVisibility(View.GONE);
            }

            // Labels of type "0" feed the coupon tag; if several match, the last one in the list
            // sets the text.
            Label[] label = mDebtInfo.getLabelList();
            if (label != null && label.length > 0) {
                int labelLen = label.length;
                for (int i = 0; i < labelLen; i++) {
                    if (label[i].getType().equals("0")){
                        mCouponTxt.setVisibility(View.VISIBLE);
                        mCouponTxt.setText(label[i].getName());
                        if (mDebtInfo.getStatusDesc() != null && mDebtInfo.getStatusDesc().equals("销售中")) {
                            mCouponTxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.addrate));
                            mCouponTxt.setTextColor(getResources().getColor(R.color.coloree3c2a));
                        } else {
                            mCouponTxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.addrate1));
                            mCouponTxt.setTextColor(getResources().getColor(R.color.color666666));
                        }
                    }
                }
            }

            // getDaysLeft feeds both the short days label and the interest-period sentence below
            // it.
            mDurationTxt.setText(mDebtInfo.getDaysLeft() + "天");

            mDurationTxt1.setText("还款当日计息，共计" + mDebtInfo.getDaysLeft() + "天");

            // Amount and balance go through the "###,###" format; the unit amount and the end time
            // are shown as returned.
            mAmountTxt.setText(format.format(mDebtInfo.getAmount()) + "");
            mBalanceTxt.setText(format.format(mDebtInfo.getBalance()) + "");
            mRaisedTxt.setText(mDebtInfo.getUnitAmount() + "");
            mRepaymentTypeNameTxt.setText(mDebtInfo.getRepaymentTypeName());

            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
            mPayTimeTxt.setText(mDebtInfo.getEndTime());

        }
    }

    @SuppressWarnings("deprecation")
    public void bindListener() {
        super.bindListener();

        // The tag read here is set only by popuDebtBanner when it makes this row visible; guests
        // are sent to registration instead.
        mH5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(getLoginToken())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", mH5Txt.getText().toString());
                    bundle.putString("url", mH5Txt.getTag().toString());
                    startActivity(SubjectActivity.class, bundle);
                } else {
                    startActivity(RegistStepOneActivity.class);
                }
            }
        });

        // The detail and risk screens receive debtId as a String, while the bid-record screen
        // below receives it as a long, so each receiver must read the matching type.
        mDescLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDebtInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("debtId", mDebtInfo.getId() + "");
                startActivity(ProjectDescActivity.class, bundle);
            }
        });

        mRiskLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDebtInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("debtId", mDebtInfo.getId() + "");
                startActivity(RiskActivity.class, bundle);
            }
        });

        mBidLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDebtInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("debtId", mDebtInfo.getId());
                    startActivity(BidRecordActivity.class, bundle);
                }
            }
        });

        // Builds share text from the project; type 1 quotes the transfer rate, other types quote a
        // range from the rate ladder.
        mRightTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDebtInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", "我发现优财宝这款安全高收益的理财产品不错，推荐你购买哦~");
                if (mDebtInfo.getBusinessType() == 1){
                    bundle.putString("describe", "年化收益" + mDebtInfo.getTransferRate() + "%，理财期限" + mDebtInfo.getDaysLeft() + "天，" + mDebtInfo.getTitle() + "。优财宝，让理财走进你的生活。");
                } else {
                    // The range ends are the first and last ladder entries as stored, whereas
                    // GetDebtInfoTask scans all entries for min and max.
                    bundle.putString("describe", "年化收益" + mDebtInfo.getRateLadderList()[0].getRate() + "-" +mDebtInfo.getRateLadderList()[mDebtInfo.getRateLadderList().length-1].getRate() + "%，理财期限" + mDebtInfo.getDaysLeft() + "天，" + mDebtInfo.getTitle() + "。优财宝，让理财走进你的生活。");
                }
                bundle.putString("href", "https://www.lending-app.example/weixin/user/login.html");
                startActivity(InviteWayActivity.class, bundle);
        }
        });

        // Calculator and more-info screens get the whole DebtInfo; the more-info screen also gets
        // currentTime.
        mCalcuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (mDebtInfo != null) {
                    bundle.putSerializable("debtInfo", mDebtInfo);
                    startActivity(CalculatorActivity.class, bundle);
                }
            }
        });

        mMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (mDebtInfo != null) {
                    bundle.putSerializable("debtInfo", mDebtInfo);
                    bundle.putLong("currentTime",currentTime);
                    startActivity(ProjectInfoActivity.class, bundle);
                }
            }
        });

        mLeftTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Bid flow: a logged-out user goes to login; otherwise the bank-card status, cached or
        // fetched, picks a prompt dialog or the purchase screen. Purchase goes to
        // NewBindCardActivity for business type 1 and to BuyActivity otherwise.
        mBidBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(getLoginToken())){
                    // Cached bank-card status: "0" and "1" lead to prompts or password checks, and
                    // any other non-empty value goes straight to purchase without identity.
                    final String status = getBankCardStatus();
                    final Bundle bundle = new Bundle();
                    if (!TextUtils.isEmpty(status)) {
                        // Status "0" opens the prompt screen with dialog type 6 instead of buying.
                        if (status.equals("0")) {
                            bundle.putInt("dialogType", 6);
                            startActivity(FocusActivity.class, bundle);
                        } else if(status.equals("1")) {
                            // Cached trade-password flag: 1 means a password exists, 2 means none,
                            // and anything else means unknown, so the server is asked.
                            final int type = TradePwdExists();
                            if (type == 1){
                                bundle.putSerializable("debtInfo", mDebtInfo);
                                bundle.putBoolean("isIdentify",true);
                                if (mDebtInfo.getBusinessType() == 1){
                                    startActivity(NewBindCardActivity.class, bundle);
                                } else {
                                    startActivity(BuyActivity.class, bundle);
                                }
                            } else if (type == 2){
                                bundle.putInt("dialogType", 4);
                                startActivity(FocusActivity.class, bundle);
                            } else {
                                // Server check of the trade password; status "0" means it exists
                                // and caches 1, any other status caches 2 and shows prompt type 4.
                                new AsyncTask<Object,Void,Response>(){

                                    @Override
                                    protected Response doInBackground(Object... params) {
                                        HashMap<String,Object> map = new HashMap<String,Object>();
                                        return HttpHelper.getInstance().doHttpsPost(ProjectDetailActivity.this,"https://www.lending-app.example/api/user/safety/tradePasswordExists.do",map,Response.class);
                                    }

                                    @Override
                                    protected void onPostExecute(Response result) {
                                        super.onPostExecute(result);
                                        // The flag is first set to 3, so a null reply leaves it
                                        // unknown and opens nothing; the next tap asks again.
                                        TradePwdExists(3);
                                        if (result != null){
                                            if (result.getStatus().equals("0")){
                                                TradePwdExists(1);
                                                bundle.putSerializable("debtInfo", mDebtInfo);
                                                bundle.putBoolean("isIdentify",true);
                                                if (mDebtInfo.getBusinessType() == 1){
                                                    startActivity(NewBindCardActivity.class, bundle);
                                                } else {
                                                    startActivity(BuyActivity.class, bundle);
                                                }
                                            } else {
                                                TradePwdExists(2);
                                                bundle.putInt("dialogType", 4);
                                                startActivity(FocusActivity.class, bundle);
                                            }
                                        }
                                    }
                                }.execute();
                            }
                        } else if(status.equals("2")) {
                            // Statuses "2" and any other value buy with isIdentify false, without
                            // checking a trade password.
                            bundle.putSerializable("debtInfo", mDebtInfo);
                            bundle.putBoolean("isIdentify",false);
                            if (mDebtInfo.getBusinessType() == 1){
                                startActivity(NewBindCardActivity.class, bundle);
                            } else {
                                startActivity(BuyActivity.class, bundle);
                            }
                        } else {
                            bundle.putSerializable("debtInfo", mDebtInfo);
                            bundle.putBoolean("isIdentify",false);
                            if (mDebtInfo.getBusinessType() == 1){
                                startActivity(NewBindCardActivity.class, bundle);
                            } else {
                                startActivity(BuyActivity.class, bundle);
                            }
                        }
                    } else {
                        // No cached status: the card list is fetched under a loading dialog, and
                        // the result both fills the cache and picks the next screen.
                        showDialog(LOADING_DEFAULT);
                        new AsyncTask<String, Void, BankCard>(){

                            @Override
                            protected BankCard doInBackground(String... params) {
                                HashMap<String,Object> map = new HashMap<String,Object>();
                                return HttpHelper.getInstance().doHttpsPost(ProjectDetailActivity.this,"https://www.lending-app.example/api/member/bankCard.do",map,BankCard.class);
                            }

                            @Override
                            protected void onPostExecute(BankCard result) {
                                super.onPostExecute(result);
                                removeDialog(LOADING_DEFAULT);
                                // The cache is cleared before the reply is read, so a failed or
                                // unparsed reply leaves it empty and the next tap fetches again.
                                setBankCard("","");
                                if (result != null){
                                    if (result.getStatus() == 0){
                                        if (result.getData() != null && result.getData().length > 0){
                                            // Only the first card counts; its number and status
                                            // are cached as strings so later taps can use the
                                            // cached path above.
                                            BankCard.Data info = result.getData()[0];
                                            setBankCard(info.getCardNo(),info.getStatus() + "");
                                            Bundle bundle = new Bundle();
                                            // Same routing as the cached path, except that
                                            // statuses other than 0, 1 and 2 open nothing here.
                                            switch (info.getStatus()){
                                                case 0:
                                                    bundle.putInt("dialogType", 6);
                                                    startActivity(FocusActivity.class, bundle);
                                                    break;
                                                case 1:
                                                    final int type = TradePwdExists();
                                                    if (type == 1){
                                                        bundle.putSerializable("debtInfo", mDebtInfo);
                                                        bundle.putBoolean("isIdentify",true);
                                                        if (mDebtInfo.getBusinessType() == 1){
                                                            startActivity(NewBindCardActivity.class, bundle);
                                                        } else {
                                                            startActivity(BuyActivity.class, bundle);
                                                        }
                                                    } else if (type == 2){
                                                        bundle.putInt("dialogType", 4);
                                                        startActivity(FocusActivity.class, bundle);
                                                    } else {
                                                        // Same trade-password query as the cached branch,
                                                        // with the same 3-then-1-or-2 caching.
                                                        new AsyncTask<Object,Void,Response>(){

                                                            @Override
                                                            protected Response doInBackground(Object... params) {
                                                                HashMap<String,Object> map = new HashMap<String,Object>();
                                                                return HttpHelper.getInstance().doHttpsPost(ProjectDetailActivity.this,"https://www.lending-app.example/api/user/safety/tradePasswordExists.do",map,Response.class);
                                                            }

                                                            @Override
                                                            protected void onPostExecute(Response result) {
                                                                super.onPostExecute(result);
                                                                TradePwdExists(3);
                                                                if (result != null){
                                                                    if (result.getStatus().equals("0")){
                                                                        TradePwdExists(1);
                                                                        bundle.putSerializable("debtInfo", mDebtInfo);
                                                                        bundle.putBoolean("isIdentify",true);
                                                                        if (mDebtInfo.getBusinessType() == 1){
                                                                            startActivity(NewBindCardActivity.class, bundle);
                                                                        } else {
                                                                            startActivity(BuyActivity.class, bundle);
                                                                        }
                                                                    } else {
                                                                        TradePwdExists(2);
                                                                        bundle.putInt("dialogType", 4);
                                                                        startActivity(FocusActivity.class, bundle);
                                                                    }
                                                                }
                                                            }
                                                        }.execute();
                                                    }
                                                    break;
                                                case 2:
                                                    bundle.putSerializable("debtInfo", mDebtInfo);
                                                    bundle.putBoolean("isIdentify",false);
                                                    if (mDebtInfo.getBusinessType() == 1){
                                                        startActivity(NewBindCardActivity.class, bundle);
                                                    } else {
                                                        startActivity(BuyActivity.class, bundle);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            // An empty card list caches status "3" and opens
                                            // purchase with dialog type 3 and isIdentify false.
                                            setBankCard("","3");
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("dialogType", 3);
                                            bundle.putSerializable("debtInfo", mDebtInfo);
                                            bundle.putBoolean("isIdentify",false);
                                            if (mDebtInfo.getBusinessType() == 1){
                                                startActivity(NewBindCardActivity.class, bundle);
                                            } else {
                                                startActivity(BuyActivity.class, bundle);
                                            }
                                        }
                                    } else {
                                        // If the message matches the not-logged-in string and
                                        // credentials are stored, a silent re-login runs; with no
                                        // stored credentials nothing happens.
                                        if (result.getMessage().equals(getString(R.string.user_unlogin))){
                                            if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())){
                                                new LoginAsyncTask(ProjectDetailActivity.this) {

                                                    @Override
                                                    public void doPost(Response result) {
                                                        if (result != null){
                                                            if (result.getStatus().equals("0")){
                                                                setLoginToken(getToken());
                                                                // After a successful re-login the new token is saved
                                                                // and the click is replayed, so the whole bid flow
                                                                // runs again from the top.
                                                                mBidBtn.performClick();
                                                            } else {
                                                                showMessage(result.getMessage());
                                                            }
                                                        }
                                                    }
                                                }.execute(getUserName(),getPwd());
                                            }
                                        } else {
                                            showMessage(result.getMessage());
                                        }
                                    }
                                }
                            }
                        }.execute();
                    }
                } else {
                    // Guests log in via request code 100; onActivityResult then reloads the
                    // project and banner.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("debtInfo", mDebtInfo);
                    Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    /**
     * Created on the main thread, so ticks posted from the Timer thread run here on the UI thread
     * and may touch views.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {

            // A value of fewer than 13 digits (for example 0, when no time was passed and the
            // server task has not finished) is replaced by the device clock.
            if (new StringBuilder(String.valueOf(currentTime)).toString().length() < 13){
                currentTime = System.currentTimeMillis();
            }

            // Whole seconds left, counted from the device clock; integer division truncates, so a
            // sale 90,500 ms away shows 90 seconds.
            long time = (mDebtInfo.getSaleTime() - System.currentTimeMillis()) / 1000;

            // Once the sale time has passed, each tick reapplies the open-bid state, including the
            // newcomers-only restriction, because the timer is not cancelled here.
            if (time <= 0) {

                mBidBtn.setTextColor(getResources().getColor(R.color.white));
                mBidBtn.setBackgroundDrawable(null);
                mBidBtn.setBackgroundColor(getResources().getColor(R.color.coloree3c2a));

                mBidBtn.setEnabled(true);
                mBidBtn.setText("立即投资");

                if (mDebtInfo.getIsAllowInvest() != null && mDebtInfo.getIsAllowInvest().equals("0")){
                    mBidBtn.setEnabled(false);
                    mBidBtn.setText("仅新手可投");
                    mBidBtn.setBackgroundColor(getResources().getColor(R.color.colorcccccc));
                }
            } else {
                // Before the sale, a non-zero currentTime shows the remaining time formatted by
                // MyUtils.getTimeFromInt with an opens-later suffix.
                if (currentTime != 0){
                    mBidBtn.setText(MyUtils.getTimeFromInt(time) + "   后开售");
                } else {
                    mBidBtn.setText("开抢倒计时");
                }

                mBidBtn.setEnabled(false);
                mBidBtn.setTextColor(getResources().getColor(R.color.white));
                mBidBtn.setBackgroundDrawable(null);
                mBidBtn.setBackgroundColor(getResources().getColor(R.color.colorcccccc));
            }
            // currentTime advances one second per tick; the countdown itself is not derived from
            // it.
            currentTime = currentTime + 1000;
        }
    };



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 100:
                mBidBtn.setEnabled(false);
                if (mDebtInfo != null) {
                    popularData();
                    new GetDebtInfoTask().execute(mDebtInfo.getId() + "");
                }

                if (!TextUtils.isEmpty(getLoginToken())){

                    mH5Layout.setVisibility(View.GONE);

                    new GetH5Task().execute();

                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (timer != null){
            timer.cancel();
        }
    }

    /**
     * Fetches the latest DebtInfo for the id in params[0] and, on status 0 with data, replaces
     * mDebtInfo.
     */
    class GetDebtInfoTask extends AsyncTask<String,Void,DebtDetail> {

        @Override
        protected DebtDetail doInBackground(String... params) {
            HashMap<String,Object> map = new HashMap<String,Object>();
            map.put("debtId", params[0]);
            return HttpHelper.getInstance().doHttpsPost(ProjectDetailActivity.this,"https://www.lending-app.example/api/debt/queryDebtInfo.do",map,DebtDetail.class);
        }

        @Override
        protected void onPostExecute(DebtDetail result) {
            super.onPostExecute(result);
            // The loading dialog is removed whatever the reply; a null reply calls msgPromit and a
            // non-zero status shows the server message.
            removeDialog(LOADING_DEFAULT);
            if (result != null){
                if (result.getStatus() == 0){
                    if (result.getData() != null){
                        mDebtInfo = result.getData();
                        // popularData is skipped in check-detail mode, but the balance and the
                        // type-2 rate range below are still refreshed.
                        if (!mCheckDetail){
                            popularData();
                        }
                        mBalanceTxt.setText(format.format(mDebtInfo.getBalance()) + "");
                        if (mDebtInfo.getBusinessType() == 2){

                            // Scans every ladder rate for the min and max by numeric value while
                            // keeping their text form; rates 6, 8 and 7 give "6-8" if the ladder
                            // returns them as those strings.
                            RateLadderList[] rates = mDebtInfo.getRateLadderList();
                            String min = "";
                            String max = "";
                            if (rates != null && rates.length > 0){
                                min = rates[0].getRate() + "";
                                max = rates[0].getRate() + "";
                                String rate = "";
                                for (int i = 0; i < rates.length; i++) {
                                    rate = rates[i].getRate() + "";
                                    if (Double.parseDouble(min) > Double.parseDouble(rate)){
                                        min = rate;
                                    }
                                    if (Double.parseDouble(max) < Double.parseDouble(rate)){
                                        max = rate;
                                    }
                                }
                                mRateTxt.setText(min + "-" + max);
                                mPromoteRateTxt.setText("%");
                            }
                        }
                    }
                } else {
                    showMessage(result.getMessage());
                }
            } else {
                msgPromit();
            }
        }
    }

    /**
     * Shows the first banner only if its start time has passed, its end time has not (or equals
     * the current second as text) and the project is on sale.
     */
    private void popuDebtBanner(BannerPage result){
        if (result.getData() != null){
            if (result.getData().getData() != null && result.getData().getData().length > 0){
                BannerInfo info = result.getData().getData()[0];
                String startDate = info.getPutawayDate();
                String endDate =info.getEndDate();
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A null or empty end date leaves the row hidden; both dates are parsed as
                // "yyyy-MM-dd HH:mm:ss".
                if (endDate != null && !TextUtils.isEmpty(endDate)){
                    Calendar calEnd = Calendar.getInstance();
                    Calendar curCal = Calendar.getInstance();
                    Calendar calSt = Calendar.getInstance();
                    try {
                        calEnd.setTime(sd.parse(endDate));
                        curCal.setTime(new Date());
                        calSt.setTime(sd.parse(startDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (calSt.compareTo(curCal) <= 0){
                        if (calEnd.compareTo(curCal) >= 0 || endDate.equals(sd.format(new Date()))){
                            // If the banner arrives before mDebtInfo is loaded, the row stays
                            // hidden, because nothing calls this method again when the debt
                            // arrives.
                            if (mDebtInfo != null && mDebtInfo.getStatusDesc() != null && mDebtInfo.getStatusDesc().equals("销售中")){
                                mH5Layout.setVisibility(View.VISIBLE);
                                mH5Txt.setText(info.getName());
                                mH5Txt.setTag(info.getUrl());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * GETs the banner list; the query string travels in the "params" map entry, and a non-null
     * reply goes to popuDebtBanner.
     */
    class GetH5Task extends AsyncTask<Object,Void,BannerPage>{

        @Override
        protected BannerPage doInBackground(Object... params) {
            HashMap<String,Object> map = new HashMap<String,Object>();
            map.put("params", "?deviceType=1&status=0&businessType=1&positionType=108");
            return HttpHelper.getInstance().doHttpsGet(ProjectDetailActivity.this,"https://www.lending-app.example/api/common/queryBannerPage", map, BannerPage.class);
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(BannerPage result) {
            super.onPostExecute(result);
            if (result != null){
                popuDebtBanner(result);
            }
        }
    }

    /**
     * Reads the server clock and uses it for currentTime and for tomorrow's date in the start
     * label.
     */
    class GetServerTimeTask extends AsyncTask<Object,Void,Response>{

        @Override
        protected Response doInBackground(Object... params) {
            HashMap<String,Object> map = new HashMap<String,Object>();
            map.put("params","");
            return HttpHelper.getInstance().doHttpsGet(ProjectDetailActivity.this,"https://www.lending-app.example/api/common/getServerTime",map, Response.class);
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            // Falls back to the device clock unless the reply has status "0" and data made only of
            // digits, so a negative or decimal value is rejected.
            long mServerTime = System.currentTimeMillis();
            if (result!=null && "0".equals(result.getStatus()) && !TextUtils.isEmpty(result.getData())
                    && TextUtils.isDigitsOnly(result.getData())){
                mServerTime = Long.parseLong(result.getData());
                // The server time is stored one second ahead, while mServerTime keeps the raw
                // value for the date label. Both are used only when getData holds a decimal
                // millisecond string.
                currentTime = Long.parseLong(result.getData()) + 1000;
            } else {
                // With no usable server reply, the device clock stands in so that currentTime is
                // still a 13-digit value.
                currentTime = System.currentTimeMillis();
                msgPromit();
            }
            // Same tomorrow-in-GMT+8 calculation as in bindUI, now based on server time when
            // available.
            Calendar cal = Calendar.getInstance();
            TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");
            cal.setTimeZone(timeZone);
            cal.setTime(new Date(mServerTime + 24*60*60*1000));
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
            mStartTimeTxt.setText(sd.format(cal.getTime()));
        }
    }

    /**
     * Stand-alone version of the trade-password check: status "0" opens purchase with isIdentify
     * true, any other status opens prompt type 4; it does not cache the flag.
     */
    class TradePasswordExistsTask extends AsyncTask<Object,Void,Response>{

        @Override
        protected Response doInBackground(Object... params) {
            HashMap<String,Object> map = new HashMap<String,Object>();
            return HttpHelper.getInstance().doHttpsPost(ProjectDetailActivity.this,"https://www.lending-app.example/api/user/safety/tradePasswordExists.do",map,Response.class);
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            if (result != null){
                if (result.getStatus().equals("0")){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("debtInfo", mDebtInfo);
                    bundle.putBoolean("isIdentify",true);
                    if (mDebtInfo.getBusinessType() == 1){
                        startActivity(NewBindCardActivity.class, bundle);
                    } else {
                        startActivity(BuyActivity.class, bundle);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("dialogType", 4);
                    startActivity(FocusActivity.class, bundle);
                }
            }
        }
    }
}
