/*
 * Shows a debt's brief, repayment plan and borrower description, like the fragment version but as
 * a standalone activity. bindUI shows the top bar, reads "debtId" from the intent extras and
 * starts GetDebtInfoTask only when extras exist. The task shows a loading dialog, posts the id off
 * the main thread, removes the dialog, and then either fills the non-empty fields, shows the
 * server's message for a nonzero status, or calls msgPromit when no result came back.
 */
package com.cyvazo.qsd.ui.project;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvazo.qsd.bean.DebtDetail;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.view.CImageGetter;
import com.eldatro.demo.R;

import java.util.HashMap;

public class ProjectDescActivity extends BaseActivity {

    private TextView mBriefTxt;
    private TextView mRepaymentTxt;
    private TextView mBorrowerTxt;
    private View mTopLayout;
    private View mLine;

    /**
     * Set only when the intent carries extras; otherwise no request is made.
     */
    private String mDebtInfoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.project_desc);
    }

    @Override
    public void populateUI() {
        super.populateUI();
        mBriefTxt = (TextView) findViewById(R.id.brief_txt);
        mRepaymentTxt = (TextView) findViewById(R.id.repayment_txt);
        mBorrowerTxt = (TextView) findViewById(R.id.borrower_txt);

        // The top bar and its divider are part of the layout and are made visible in bindUI.
        mTopLayout = (View) findViewById(R.id.top_layout);
        mLine = (View) findViewById(R.id.top_layout_line);
    }

    @Override
    public void bindUI() {
        super.bindUI();
        mTitleTxt.setText("项目描述");
        mLeftBtn.setVisibility(View.VISIBLE);
        mTopLayout.setVisibility(View.VISIBLE);
        mLine.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is fetched, and the three texts keep their layout values.
        if (bundle != null) {
            mDebtInfoId = bundle.getString("debtId");
            new GetDebtInfoTask().execute();
        }
    }

    @Override
    public void bindListener() {
        super.bindListener();
    }

    class GetDebtInfoTask extends AsyncTask<Object, Void, DebtDetail> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the LOADING_DEFAULT dialog id, which onPostExecute removes with the same id.
            showDialog(LOADING_DEFAULT);
        }

        @Override
        protected DebtDetail doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("debtId", mDebtInfoId);

            DebtDetail debtDetail = HttpHelper.getInstance().doHttpsPost(ProjectDescActivity.this,
                    "https://www.lender.example/api/debt/queryDebtInfo.do", map, DebtDetail.class);

            return debtDetail;
        }

        @Override
        protected void onPostExecute(DebtDetail result) {
            super.onPostExecute(result);
            // Removed before the result is checked, so the dialog closes on every outcome.
            removeDialog(LOADING_DEFAULT);
            if (result != null) {
                if (result.getStatus() == 0) {
                    if (result.getData() != null) {
                        if (!TextUtils.isEmpty(result.getData().getBrief())) {
                            mBriefTxt.setText(Html.fromHtml(result.getData().getBrief()));
                        }

                        if (!TextUtils.isEmpty(result.getData().getRepayment())) {
                            mRepaymentTxt.setText(Html.fromHtml(result.getData().getRepayment()));
                        }


                        // TextUtils.isEmpty also returns true for null, so a missing borrower
                        // field is skipped.
                        if (!TextUtils.isEmpty(result.getData().getBorrower())) {
                            // The borrower text is the only field given CImageGetter, which loads
                            // the images in its HTML into mBorrowerTxt.
                            mBorrowerTxt.setText(Html.fromHtml(result.getData().getBorrower(),
                                    new CImageGetter(ProjectDescActivity.this, mBorrowerTxt), null));
                        }
                    }
                } else {
                    // A nonzero status shows the server's own message.
                    showMessage(result.getMessage());
                }
            } else {
                // A null result, for example when the request failed, is reported through
                // msgPromit instead.
                msgPromit();
            }
        }
    }
}
