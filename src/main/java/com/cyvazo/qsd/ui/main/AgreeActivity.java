/*
 * Hosts a web page in a WebView and turns the links it follows into native screens. Every
 * navigation goes through HelloWebViewClient to openUrl, which checks the URL against known site
 * paths, share parameters and login or register pages. Depending on the match, it starts an
 * activity (for most account pages only when getLoginToken returns a token, and LoginActivity
 * otherwise) or loads the URL in the WebView. mLoadedUrl tracks the page currently shown and is
 * read by DemoJavaScriptInterface when the page asks for its context, so the page gets login state
 * and token only while a page on the app's own https host is loaded. Results from login (request
 * 100) and sharing (request 102) return through onActivityResult, which reloads the callback page
 * or re-runs bindUI with activityShare set.
 */
package com.cyvazo.qsd.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.GsonBuilder;
import com.cyvazo.qsd.bean.JsBean;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.more.AboutActivity;
import com.cyvazo.qsd.ui.more.ContactUsActivity;
import com.cyvazo.qsd.ui.more.FeedBackActivity;
import com.cyvazo.qsd.ui.my.InviteActivity;
import com.cyvazo.qsd.ui.my.InviteWayActivity;
import com.cyvazo.qsd.ui.my.MyInvestActivity;
import com.cyvazo.qsd.ui.my.RecordActivity;
import com.cyvazo.qsd.ui.my.RewardActivity;
import com.cyvazo.qsd.ui.my.ShareActivity;
import com.cyvazo.qsd.ui.my.UserMoneyActivity;
import com.cyvazo.qsd.ui.my.UserinfoActivity;
import com.cyvazo.qsd.ui.project.ProjectDetailActivity;
import com.cyvazo.qsd.ui.protal.AddBankActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.protal.RegistStepOneActivity;
import com.cyvazo.qsd.ui.protal.WelcomeActivity;
import com.cyvazo.qsd.ui.wallet.WalletActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

/**
 * 活动
 */
public class AgreeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private WebView mWebView;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Page address from the intent's url extra, also sent as href when the share icon is tapped;
     * stays null when the intent carries no extras.
     */
    private String url;
    /**
     * Set to true after onActivityResult sees a successful share, then reported to the page by
     * getAndroidParam; nothing here sets it back to false.
     */
    private boolean activityShare = false;
    /**
     * Share type cut from the last share URL; openUrl resets it to empty for every share URL and
     * fills it only when a type parameter is present.
     */
    private String mShareType = "";
    /**
     * URL of the page shown or about to be shown, updated by every path that loads a page and by
     * onPageStarted. It is volatile because getAndroidParam reads it on the thread WebView uses
     * for JavaScript interface calls, not on the UI thread.
     */
    private volatile String mLoadedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.subject);
    }

    @Override
    public void populateUI() {
        super.populateUI();

        // The layout passed to onCreated must contain the webview and swipe_container views, or
        // these lookups return null.
        mWebView = (WebView) findViewById(R.id.webview);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void bindUI() {
        super.bindUI();

        // Default title and a visible share icon; both are replaced below when the intent carries
        // extras.
        mTitleTxt.setText("星河APP，让理财走进生活");
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightTxt.setVisibility(View.VISIBLE);


        Typeface iconfont1 = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
        mRightTxt.setTypeface(iconfont1);
        mRightTxt.setText(getResources().getString(R.string.icon_share));
        mRightTxt.setTextColor(getResources().getColor(R.color.color333333));
        mRightTxt.setTextSize(24);

        // Cache and history are cleared on every bindUI run, including the re-runs from
        // onActivityResult, so the page is fetched afresh and Back cannot return to pages from
        // before the run.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        // JavaScript must be enabled for the page to call getAndroidParam through the object
        // registered under the name JavaScriptInterface.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "JavaScriptInterface");
        mWebView.setWebViewClient(new HelloWebViewClient());
        // With extras, the page from url is loaded under the given title and the share icon is
        // hidden; without extras nothing is loaded here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("title");
            url = bundle.getString("url");
            // Set before loadUrl so that a context request from the new page is checked against
            // this URL.
            mLoadedUrl = url;
            mWebView.loadUrl(url);
            mTitleTxt.setText(title);
            mRightTxt.setVisibility(View.GONE);
        }

        mSwipeLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );

        mSwipeLayout.setDistanceToTriggerSync(100);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        mSwipeLayout.setSize(SwipeRefreshLayout.DEFAULT);

    }

    @Override
    public void bindListener() {
        super.bindListener();

        mSwipeLayout.setOnRefreshListener(this);

        mRightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the current page: the title text is embedded in the description, href is
                // url, and request code 102 lets onActivityResult detect a finished share.
                Bundle bundle = new Bundle();
                bundle.putString("title", "我发现了一个有意思的活动，快来参与。");
                bundle.putString("describe", "快来参与星河活动“" + mTitleTxt.getText().toString() + "”，赢取好礼。");
                bundle.putString("href", url);

                Intent intent = new Intent(AgreeActivity.this, InviteWayActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 102);
            }
        });
    }

    /**
     * Routes one URL. The first matching branch wins, so the order of the checks decides where
     * overlapping URLs go. Matching is by substring, so query strings and fragments still match.
     * Only the final else loads the URL in the WebView; every other branch starts an activity, and
     * a null url does nothing.
     */
    private void openUrl(WebView view, String url) {

        if (url != null) {

            if (url.contains("https://www.wealthapp.example/weixin/user/login.html")
                    || url.contains("https://www.wealthapp.example/weixin/#/user/login")) {
                if (url.contains("callback")) {

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isActive", true);
                    // The callback is everything after the first '=' in the URL: a login URL
                    // ending in ?callback=P gives P. LoginActivity hands it back under request 100
                    // for reloading.
                    String callback = url.substring(url.indexOf("=") + 1, url.length());
                    bundle.putString("callbackUrl", callback);

                    Intent intent = new Intent(AgreeActivity.this, LoginActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);

                } else {
                    startActivity(LoginActivity.class);
                }


            } else if (url.contains("title") && url.contains("describe")
                    && url.indexOf("describe", 1) - 1 >= url.indexOf("title", 1) + 6) {
                // Fields are cut at fixed offsets, which assumes the order title, describe, href,
                // img, type, each written as name=value and joined by '&'. For
                // ?title=A&describe=B&href=C&img=D, the start is indexOf title plus 6 (past
                // title=) and the end is indexOf describe minus 1 (before '&'), which gives A. The
                // guard above keeps end at or past start, so substring cannot throw.
                String title = url.substring(url.indexOf("title", 1) + 6, url.indexOf("describe", 1) - 1);
                title = MyUtils.decode1(title);

                if (url.contains("href") && url.contains("img")) {

                    // describe (plus 9 skips describe=) and href are cut the same way, and without
                    // a type parameter img runs to the end of the URL. If href or img is missing,
                    // nothing is opened and the current page stays.
                    String describe = url.substring(url.indexOf("describe", 1) + 9, url.indexOf("href", 1) - 1);
                    describe = MyUtils.decode1(describe);

                    String href = url.substring(url.indexOf("href", 1) + 5, url.indexOf("img", 1) - 1);
                    String img = url.substring(url.indexOf("img", 1) + 4, url.length());
                    img = MyUtils.decode1(img);

                    mShareType = "";

                    // With a type parameter, img is cut again to stop before its '&', and
                    // everything after type= becomes mShareType: ...&img=D&type=T gives img D and
                    // type T.
                    if (url.contains("type")) {

                        img = url.substring(url.indexOf("img", 1) + 4, url.indexOf("type", 1) - 1);
                        img = MyUtils.decode1(img);

                        mShareType = url.substring(url.indexOf("type") + 5, url.length());
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("describe", describe);
                    bundle.putString("href", href);
                    bundle.putString("img", img);


                    // Only typed shares use request 102, so only they can set activityShare when
                    // they return.
                    if (url.contains("type")) {

                        bundle.putString("type", mShareType);

                        Intent intent = new Intent(this, InviteWayActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 102);

                    } else {
                        startActivity(InviteWayActivity.class, bundle);
                    }
                }


            } else if (url.contains("https://www.wealthapp.example/weixin/project/list.html")
                    || url.contains("https://www.wealthapp.example/weixin/#/project/list")) {

                // The project list maps to tab index 1 of MainTab. FLAG_ACTIVITY_CLEAR_TOP clears
                // activities above an existing MainTab instead of stacking another one, and this
                // screen finishes.
                Intent intent = new Intent(this, MainTab.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", 1);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            } else if (url.contains("https://www.wealthapp.example/weixin/user/register.html")
                    || url.contains("https://www.wealthapp.example/weixin/#/user/registered")) {
                if (url.contains("callback")) {

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isActive", true);
                    // The callback is extracted the same way as for login, but this activity is
                    // started without a request code, so no result comes back to reload the page.
                    String callback = url.substring(url.indexOf("=") + 1, url.length());
                    bundle.putString("callbackUrl", callback);
                    bundle.putString("title", mTitleTxt.getText().toString());

                    Intent intent = new Intent(this, RegistStepOneActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    startActivity(RegistStepOneActivity.class);
                }

            } else if (url.contains("https://www.wealthapp.example/weixin/user/envelope.html")
                    || url.contains("https://www.wealthapp.example/weixin/#/user/redEnvelope")) {

                if (!TextUtils.isEmpty(getLoginToken())) {
                    Bundle bundle = new Bundle();
                    // RewardActivity gets status 1 for this URL and 2 for the interest URL below.
                    bundle.putInt("status", 1);
                    startActivity(RewardActivity.class, bundle);
                } else {
                    startActivity(LoginActivity.class);
                }


            } else if (url.contains("https://www.wealthapp.example/weixin/#/user/interest")) {
                if (!TextUtils.isEmpty(getLoginToken())) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 2);
                    startActivity(RewardActivity.class, bundle);

                } else {
                    startActivity(LoginActivity.class);
                }

            } else if (url.contains("https://www.wealthapp.example/weixin/user/invitation.html?midAutumn=true")) {
                // This branch must stay ahead of the general invitation check below, because its
                // URL also contains the general invitation page path.
                if (!TextUtils.isEmpty(getLoginToken())) {

                    startActivity(ShareActivity.class);

                } else {
                    startActivity(LoginActivity.class);
                }

            } else if (url.contains("https://www.wealthapp.example/weixin/user/invitation.html")
                    || url.endsWith("https://www.wealthapp.example/weixin/#/user/remmend/recommend")) {
                // Using endsWith keeps recommend_open URLs out of this branch, so they reach the
                // InviteWayActivity branch further down.
                if (!TextUtils.isEmpty(getLoginToken())) {

                    startActivity(InviteActivity.class);

                } else {
                    startActivity(LoginActivity.class);
                }


            } else if (url.equals("https://www.wealthapp.example/weixin/")) {

                // Only the exact site root maps to tab 0; pages under it fall through to the later
                // checks.
                Intent intent = new Intent(this, MainTab.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", 0);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();

            } else if (url.contains("https://www.wealthapp.example/weixin/user/center.html")
                    || url.contains("https://www.wealthapp.example/weixin/#/user/center")) {


                // The user center is tab 3 of MainTab, opened only with a token; otherwise login
                // opens and this screen stays.
                if (!TextUtils.isEmpty(getLoginToken())) {
                    Intent intent = new Intent(this, MainTab.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", 3);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    finish();

                } else {
                    startActivity(LoginActivity.class);
                }

            } else if (url.contains("https://www.wealthapp.example/weixin/user/myProjectList.html")
                    || url.contains("https://www.wealthapp.example/weixin/#/user/investment/list")) {
                if (!TextUtils.isEmpty(getLoginToken())) {

                    startActivity(MyInvestActivity.class);

                } else {

                    startActivity(LoginActivity.class);
                }

            } else if (url.contains("https://www.wealthapp.example/weixin/#/user/account/overview")) {
                if (!TextUtils.isEmpty(getLoginToken())) {
                    startActivity(UserMoneyActivity.class);

                } else {

                    startActivity(LoginActivity.class);
                }

            } else if (url.contains("https://www.wealthapp.example/weixin/#/user/setup/center")) {
                if (!TextUtils.isEmpty(getLoginToken())) {
                    startActivity(UserinfoActivity.class);

                } else {

                    startActivity(LoginActivity.class);
                }


            } else if (url.contains("https://www.wealthapp.example/weixin/account/recordList.html")
                    || url.contains("https://www.wealthapp.example/weixin/#/user/account/moneyRecord")) {
                if (!TextUtils.isEmpty(getLoginToken())) {
                    startActivity(RecordActivity.class);

                } else {
                    startActivity(LoginActivity.class);
                }

            } else if (url.contains("https://www.wealthapp.example/weixin/more/we.html")
                    || url.endsWith("https://www.wealthapp.example/weixin/#/user/about")) {
                // endsWith matters here: URLs under the about path, such as aboutWe, aboutContact
                // and aboutfeedback, fall through to their own branches below.
                startActivity(MoreActivity.class);

            } else if (url.contains("https://www.wealthapp.example/weixin/#/user/about/aboutWe")) {

                startActivity(AboutActivity.class);

            } else if (url.contains("https://www.wealthapp.example/weixin/user/setBank_details.html")) {
                if (!TextUtils.isEmpty(getLoginToken())) {

                    startActivity(AddBankActivity.class);

                } else {

                    startActivity(LoginActivity.class);
                }

            } else if (url.contains("https://www.wealthapp.example/weixin/project/proInfo.html?debtId=")
                    || url.contains("https://www.wealthapp.example/weixin/#/project/project_info?debtId=")) {
                // The id is the text after the first '=' up to the next '&': ?debtId=42&x=1 gives
                // 42. An empty id opens nothing, and a non-numeric one makes Long.parseLong throw
                // NumberFormatException, which is not caught here.
                String debtId = url.substring(url.indexOf("=") + 1).split("&")[0];
                if (!TextUtils.isEmpty(debtId)) {

                    Bundle bundle = new Bundle();
                    bundle.putLong("debtId", Long.parseLong(debtId));
                    startActivity(ProjectDetailActivity.class, bundle);
                }


            } else if (url.contains("https://www.wealthapp.example/weixin/user/invitation_open.html")
                    || url.contains("https://www.wealthapp.example/weixin/#/user/remmend/recommend_open")) {
                if (!TextUtils.isEmpty(getLoginToken())) {

                    startActivity(InviteWayActivity.class);

                } else {

                    startActivity(LoginActivity.class);
                }

            } else if (url.contains("https://www.wealthapp.example/weixin/daily/index.html")
                    || url.contains("https://www.wealthapp.example/weixin/#/daily/index")) {

                startActivity(WalletActivity.class);


            } else if (url.contains("https://www.wealthapp.example/weixin/#/user/about/aboutContact")) {

                startActivity(ContactUsActivity.class);

            } else if (url.contains("https://www.wealthapp.example/weixin/#/user/about/aboutfeedback")) {

                if (!TextUtils.isEmpty(getLoginToken())) {

                    startActivity(FeedBackActivity.class);

                } else {

                    startActivity(LoginActivity.class);
                }

            } else {
                // Any other URL, including pages on other hosts, loads in this WebView. mLoadedUrl
                // is updated first so that getAndroidParam checks the new page.
                mLoadedUrl = url;
                view.loadUrl(url);

            }

        }

    }

    /**
     * True only for an https URL whose host matches the app's web host, compared
     * case-insensitively; a null URL, another host or an http URL to the same host all give false.
     */
    private static boolean isAppUrl(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "www.wealthapp.example".equalsIgnoreCase(uri.getHost());
    }

    // 内部类继承自WebViewClient
    private class HelloWebViewClient extends WebViewClient {
        /**
         * Returning true always cancels the WebView's own navigation, so a link loads only when
         * openUrl reaches its fallback branch.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            openUrl(view, url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Keeps mLoadedUrl in step with loads the WebView starts itself, such as reloads and
            // redirects.
            super.onPageStarted(view, url, favicon);
            mLoadedUrl = url;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 comes from the login branch of openUrl. The returned callbackUrl is loaded
        // so the page resumes where login was requested.
        switch (requestCode) {
            case 100:
                if (data != null) {
                    String callbackUrl = data.getExtras().getString("callbackUrl");
                    mLoadedUrl = callbackUrl;
                    mWebView.loadUrl(callbackUrl);
                }

                break;
            case 101:
                if (data != null) {
                    String callbackUrl = data.getExtras().getString("callbackUrl");
                    mLoadedUrl = callbackUrl;
                    mWebView.loadUrl(callbackUrl);
                }

                break;
            case 102:

                // A finished share is reported either by a shareSuc flag in the app's own
                // preferences, which is used up by writing false back, or by RESULT_OK. Either one
                // sets activityShare and re-runs bindUI, which reloads the intent's url so the
                // page reads the new flag; if both arrive, bindUI runs twice.
                SharedPreferences sharePre = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                boolean shareSuc = sharePre.getBoolean("shareSuc", false);
                if (shareSuc) {
                    sharePre.edit().putBoolean("shareSuc", false).commit();
                    activityShare = true;
                    bindUI();
                }

                if (resultCode == RESULT_OK) {
                    activityShare = true;
                    bindUI();
                }

                break;
            default:
                break;
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and closes the screen only when there is none.
        // Because bindUI clears history, that history holds only pages visited since the last
        // bindUI run.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();// 返回前一个页面
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden after a fixed 1000 ms, whether or not the reload has finished.
        mWebView.reload();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //刷新完成后，将刷新显示取消。
                mSwipeLayout.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * Exposed to the page as JavaScriptInterface; the page can call only methods annotated with
     * JavascriptInterface.
     */
    final class DemoJavaScriptInterface {

        @JavascriptInterface
        public String getAndroidParam() {

            boolean appPage = isAppUrl(mLoadedUrl);
            String token = appPage ? getLoginToken() : null;

            boolean isLogin = false;
            if (!TextUtils.isEmpty(token)) {
                isLogin = true;
            }

            JsBean bean = new JsBean();

            bean.setUserLogin(isLogin + "");
            if (appPage) {
                bean.setxAuthToken(token);
            }
            bean.setFrom("android");
            bean.setTimestamp(System.currentTimeMillis() + "");
            bean.setTraceId(WelcomeActivity.uuid);
            if (activityShare) {
                bean.setActivityShare(activityShare + "");
            }

            // version falls back to an empty string when the package info cannot be read.
            String ver = "";
            try {
                ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            bean.setVersion(ver);

            return new GsonBuilder().create().toJson(bean);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cache and history are cleared again on destroy, so cached page data does not outlive
        // this screen.
        mWebView.clearCache(true);
        mWebView.clearHistory();


    }
}
