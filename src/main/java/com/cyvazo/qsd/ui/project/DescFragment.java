/*
 * Shows a debt's brief, repayment plan and borrower description as formatted HTML in three
 * TextViews, with a progress dialog while they load. onViewCreated finds the views, shows the
 * dialog, reads the id from the arguments and starts GetDebtInfoTask. The task posts the id off
 * the main thread. On the main thread it closes the dialog and fills each field the server
 * returned non-empty.
 */
package com.cyvazo.qsd.ui.project;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvazo.qsd.bean.DebtDetail;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.view.CImageGetter;
import com.cyvazo.qsd.ui.view.ProgressBarDialog;
import com.eldatro.demo.R;

import java.util.HashMap;

public class DescFragment extends Fragment {
    private TextView mBriefTxt;
    private TextView mRepaymentTxt;
    private TextView mBorrowerTxt;
    /**
     * Created and shown in onViewCreated before the task starts, so onPostExecute always has a
     * dialog to dismiss.
     */
    private Dialog mDialog;
    private String mDebtInfoId;

    /**
     * The id goes into the arguments, and each DescFragment reads its own id from them when its
     * view is created.
     */
    public static Fragment instance(String debtInfoId) {
        DescFragment fragment = new DescFragment();
        Bundle bundle = new Bundle();

        // The key "debtId" must match the read in onViewCreated.
        bundle.putString("debtId", debtInfoId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.project_desc, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBriefTxt = (TextView) view.findViewById(R.id.brief_txt);
        mRepaymentTxt = (TextView) view.findViewById(R.id.repayment_txt);
        mBorrowerTxt = (TextView) view.findViewById(R.id.borrower_txt);

        // Shown before execute() so it covers the whole request.
        mDialog = showDialog();
        mDialog.show();
        mDebtInfoId = getArguments().getString("debtId");
        new GetDebtInfoTask().execute();
    }


    private Dialog showDialog() {
        // Builds the dialog with the activity as context and the full-screen dialog style.
        return ProgressBarDialog.createDialog(getActivity(), R.style.dialog_fullscreen, "加载中...",
          true);
    }


    class GetDebtInfoTask extends AsyncTask<Object, Void, DebtDetail> {

        @Override
        protected DebtDetail doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The request body has this single parameter.
            map.put("debtId", mDebtInfoId);

            DebtDetail debtDetail = HttpHelper.getInstance().doHttpsPost(getActivity(),
                    "https://www.lender.example/api/debt/queryDebtInfo.do", map, DebtDetail.class);

            return debtDetail;
        }

        @Override
        protected void onPostExecute(DebtDetail result) {
            super.onPostExecute(result);
            // getActivity() is null once the fragment has been detached. Returning here skips the
            // view updates and the CImageGetter, which needs the activity.
            if (getActivity() == null) {
                return;
            }
            // Dismissed before the result is checked so it closes on failure too (unless the screen
            // was left, see above); failures show no message.
            mDialog.dismiss();
            // When any of these checks fails, all three texts keep their layout values.
            if (result != null && result.getStatus() == 0 && result.getData() != null) {
                if (!TextUtils.isEmpty(result.getData().getBrief())) {
                    // Html.fromHtml keeps the formatting as spans instead of removing the markup.
                    mBriefTxt.setText(Html.fromHtml(result.getData().getBrief()));
                }

                if (!TextUtils.isEmpty(result.getData().getRepayment())) {
                    mRepaymentTxt.setText(Html.fromHtml(result.getData().getRepayment()));
                }

                if (result.getData().getBorrower() != null
                        && !TextUtils.isEmpty(result.getData().getBorrower())) {
                    // The borrower HTML is the only field given an image getter; CImageGetter
                    // supplies drawables for its image tags and is tied to mBorrowerTxt.
                    mBorrowerTxt.setText(Html.fromHtml(result.getData().getBorrower(),
                            new CImageGetter(getActivity(), mBorrowerTxt), null));
                }
            }
        }
    }
}
