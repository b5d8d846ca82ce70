/*
 * Shows the about text: binding sets the title and starts a task that requests the ABOUTUS news
 * category, then puts the returned content into the text view; the left text closes the screen.
 */
package com.cyvazo.qsd.ui.more;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cyvazo.qsd.bean.AboutUs;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

import java.util.HashMap;

public class AboutActivity extends BaseActivity {

    private TextView mAboutTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.about);
    }

    @Override
    public void populateUI() {
        super.populateUI();
        mAboutTxt = (TextView) findViewById(R.id.about_txt);
    }

    @Override
    public void bindUI() {
        super.bindUI();
        mTitleTxt.setText("关于示例金融");
        mLeftBtn.setVisibility(View.VISIBLE);
        new QueryNewsListTask().execute();
    }

    @Override
    public void bindListener() {
        super.bindListener();
        mLeftTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
    }

    /**
     * One-shot fetch started from bindUI; the loading dialog covers the whole request.
     */
    class QueryNewsListTask extends AsyncTask<Integer, Void, AboutUs> {

        @Override
        protected void onPreExecute() {
            showDialog(LOADING_DEFAULT);
            super.onPreExecute();
        }

        @Override
        protected AboutUs doInBackground(Integer... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("category", "ABOUTUS");
            AboutUs result = HttpHelper.getInstance().doHttpsPost(AboutActivity.this, "https://www.lending.example/api/common/queryNewsPage.do", map, AboutUs.class);
            return result;
        }

        @Override
        protected void onPostExecute(AboutUs result) {
            super.onPostExecute(result);
            removeDialog(LOADING_DEFAULT);
            if (result != null) {
                if (result.getStatus() == 0) {
                    // Both nested data levels are checked so an empty reply leaves the text
                    // unchanged; a non-zero status likewise shows nothing.
                    if (result.getData() != null && result.getData().getData() != null) {
                        // HTML is reduced to plain text and trimmed, then eight spaces are
                        // prefixed as a first-line indent.
                        mAboutTxt.setText("        " + Html.fromHtml(result.getData().getData().getContent()).toString().trim());
                    }
                }
            } else {
                // Only a null result, such as a failed request, triggers the generic prompt.
                msgPromit();
            }


        }
    }
}
