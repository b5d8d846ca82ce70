/*
 * Shows a page in a WebView under a native title bar and turns chosen link clicks into native
 * screens. Each navigation goes through HelloWebViewClient to openUrl, which tests the URL against
 * fixed paths in order and then starts a screen, stores share data in fields, or loads the URL in
 * place. The share fields are filled from the launch URL in bindUI and from share links. The share
 * button reads them, and so does the page through the injected DemoJavaScriptInterface. Purchase
 * links fetch the debt and pass it to jumpToBuy, which routes by the cached bank card and trade
 * password state and asks the server when that state is unknown. Login and share screens report
 * back through onActivityResult by request code.
 */
package com.cyvazo.qsd.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.DebtDetail;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.JsBean;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.active.PosterShareActivity;
import com.cyvazo.qsd.ui.more.AboutActivity;
import com.cyvazo.qsd.ui.more.ContactUsActivity;
import com.cyvazo.qsd.ui.more.FeedBackActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.my.ChargeActivity;
import com.cyvazo.qsd.ui.my.InviteActivity;
import com.cyvazo.qsd.ui.my.InviteWayActivity;
import com.cyvazo.qsd.ui.my.MoneyDetailActivity;
import com.cyvazo.qsd.ui.my.MyInvestActivity;
import com.cyvazo.qsd.ui.my.MyRewardActivity;
import com.cyvazo.qsd.ui.my.ShareActivity;
import com.cyvazo.qsd.ui.my.UserMoneyActivity;
import com.cyvazo.qsd.ui.my.WithdrawActivity;
import com.cyvazo.qsd.ui.project.NewBindCardActivity;
import com.cyvazo.qsd.ui.project.ProjectDetailActivity;
import com.cyvazo.qsd.ui.protal.AddBankActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.protal.RegistStepOneActivity;
import com.cyvazo.qsd.ui.protal.WelcomeActivity;
import com.cyvazo.qsd.ui.wallet.WalletActivity;
import com.cyvazo.qsd.ui.welfare.BuyActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 首页活动
 */
public class SubjectActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in populateUI; every later method assumes it is already there.
     */
    private WebView mWebView;
    /**
     * Launch URL from the intent extras. bindUI loads it, and the share button uses it as the href
     * when no href was parsed.
     */
    private String url;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Share fields read by the share button. bindUI fills them from the launch URL and share=false
     * links refill them; the share=true branch of openUrl uses same-named locals and leaves these
     * untouched.
     */
    private String mShareTitle;
    private String mShareDesc;
    private String mShareHref;
    private String mShareImg;

    /**
     * Set only by share=true links and not cleared elsewhere, so a value from an earlier link
     * stays in effect. A non-empty value sends sharing to PosterShareActivity and is also reported
     * to the page.
     */
    private String mSharingType;//分享区域
    /**
     * Set from the location parameter of share=true links, passed to PosterShareActivity as
     * showShareWay and reported to the page by getAndroidParam.
     */
    private String mLocation;//展示分享位置

    /**
     * Becomes true once onActivityResult sees a successful share, and nothing here sets it back;
     * getAndroidParam then adds it to the JSON for the page.
     */
    private boolean activityShare = false;
    /**
     * Value of a share link's type parameter, reset to empty at each share=true link that has href
     * and img, then passed on as the type extra.
     */
    private String mShareType = "";

    /**
     * Host that, together with the https scheme, must match before getAndroidParam includes the
     * login token.
     */
    private static final String APP_HOST = "www.wallet-app.example";
    /**
     * Address of the page now loading. It is written in onPageStarted on the UI thread and read by
     * getAndroidParam, which the WebView calls on its own JavaScript thread; volatile makes the
     * latest write visible there.
     */
    private volatile String mPageUrl;

    /**
     * Passes the subject layout to the base class's onCreated; the views this activity uses are
     * looked up in populateUI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.subject);
    }

    /**
     * Looks up the WebView and the swipe container. bindUI and bindListener use both, so these
     * lookups must run first.
     */
    @Override
    public void populateUI() {
        super.populateUI();
        mWebView = (WebView) findViewById(R.id.webview);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    }

    /**
     * Sets up the title bar, the WebView and the refresh spinner, then loads the launch URL.
     * onActivityResult runs it again after a successful share. Each run therefore clears the cache
     * and history, injects the JavaScript interface again, reloads the launch URL and re-reads its
     * share fields.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public void bindUI() {
        super.bindUI();
        mTitleTxt.setText("钱时代APP，让理财走进生活");
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightTxt.setVisibility(View.VISIBLE);
        // The share button is a glyph from a bundled icon font, so the typeface has to be set
        // before the icon string can show as an icon.
        Typeface iconTypeFace = Typeface.createFromAsset(this.getAssets(), "iconfont/iconfont1.ttf");
        mRightTxt.setTypeface(iconTypeFace);
        mRightTxt.setText(getResources().getString(R.string.icon_share));
        mRightTxt.setTextColor(getResources().getColor(R.color.color333333));
        mRightTxt.setTextSize(24);
        // Cache and history are dropped so the page loads fresh and back navigation cannot reach
        // pages from an earlier run of bindUI.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.getSettings().setJavaScriptEnabled(true);//开启JavaScript
        // Pages reach getAndroidParam and clearAndroidCache under the name JavaScriptInterface;
        // this only works because JavaScript is enabled on the line above.
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "JavaScriptInterface");     //注入JS接口
        // Without extras no page is loaded and the title bar keeps the default text set above.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("title");
            url = bundle.getString("url");
            mWebView.loadUrl(url);
            if (url.contains("title") && url.contains("describe")
                    && url.indexOf("describe", 1) - 1 >= url.indexOf("title", 1) + 6) {
                // The share fields are cut out of the launch URL by position. Each "+ n" skips the
                // key plus its "=", and each "- 1" drops the "&" before the next key. For
                // "...?title=A&describe=B&href=C&img=D&share=x", indexOf("title", 1) + 6 lands on
                // "A" and indexOf("describe", 1) - 1 ends just before "&describe". The keys must
                // arrive in this order; with describe before title nothing is read.
                mShareTitle = url.substring(url.indexOf("title", 1) + 6, url.indexOf("describe", 1) - 1);
                // Title, description and image are decoded with MyUtils.decode1; the href is kept
                // exactly as sliced.
                mShareTitle = MyUtils.decode1(mShareTitle);
                // "describe=" is nine characters, and the slice stops just before "&href".
                mShareDesc = url.substring(url.indexOf("describe", 1) + 9, url.indexOf("href", 1) - 1);
                mShareDesc = MyUtils.decode1(mShareDesc);
                // "href=" is five characters, and the slice stops just before "&img".
                mShareHref = url.substring(url.indexOf("href", 1) + 5, url.indexOf("img", 1) - 1);
                // The image runs up to the last "share" in the URL, minus the "&" before it. The
                // launch URL must therefore carry a share parameter after img.
                mShareImg = url.substring(url.indexOf("img", 1) + 4, url.lastIndexOf("share") - 1);
                mShareImg = MyUtils.decode1(mShareImg);
            }

            // Replaces the default title with the one from the extras. The share button's default
            // description is built from whatever this title text is at click time.
            mTitleTxt.setText(title);
        }

        // Installed after loadUrl, so every later navigation, including link clicks on the first
        // page, goes through openUrl.
        mWebView.setWebViewClient(new HelloWebViewClient());
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The user must pull 100 pixels before onRefresh fires.
        mSwipeLayout.setDistanceToTriggerSync(100);
        mSwipeLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    /**
     * Routes every navigation the WebView offers to openUrl and records the address of each page
     * that starts loading. Returning true tells the WebView not to load the URL itself. Only
     * openUrl's final branch, which calls loadUrl, moves the page.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            openUrl(view, url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mPageUrl = url;
        }
    }

    /**
     * True only when the address parses to the https scheme and its host equals APP_HOST, ignoring
     * case. A null address, plain http, another host or a subdomain all give false. For example, a
     * page on APP_HOST over https gives true, and the same path over http gives false.
     */
    private static boolean isAppPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        return "https".equalsIgnoreCase(uri.getScheme()) && APP_HOST.equalsIgnoreCase(uri.getHost());
    }

    /**
     * Wires pull-to-refresh, the share glyph and the back controls. The handlers read the fields
     * filled by bindUI and openUrl when they are clicked, not when they are wired.
     */
    @Override
    public void bindListener() {
        super.bindListener();
        mSwipeLayout.setOnRefreshListener(this);
        //点击分享
        mRightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share extra falls back to a default when its field is empty: a fixed title,
                // a description built from the current title text, and the launch URL as href. img
                // is left out entirely when it is unknown.
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(mShareTitle)) {
                    bundle.putString("title", mShareTitle);
                } else {
                    bundle.putString("title", "我发现了一个让你赚到手软的活动，点击就有好运！");
                }
                if (!TextUtils.isEmpty(mShareDesc)) {
                    bundle.putString("describe", mShareDesc);
                } else {
                    bundle.putString("describe", "钱时代“" + mTitleTxt.getText().toString() + "”活动正在火热进行中，点一点好礼等你拿，让你单车变摩托。");
                }
                if (!TextUtils.isEmpty(mShareHref)) {
                    bundle.putString("href", mShareHref);
                } else {
                    bundle.putString("href", url);
                }
                if (!TextUtils.isEmpty(mShareImg)) {
                    bundle.putString("img", mShareImg);
                }
                Intent intent = new Intent(SubjectActivity.this, InviteWayActivity.class);
                intent.putExtras(bundle);
                // Request code 102 makes onActivityResult check for a share success when
                // InviteWayActivity returns.
                startActivityForResult(intent, 102);
            }
        });

        //点击返回
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks back through the WebView's history first and finishes the activity only
                // when none is left, matching the hardware back key in onKeyDown.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        // 顶部左边的点击扩大
        mLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wider left layout forwards its clicks to the back button, so both share one
                // handler.
                mLeftBtn.performClick();
            }
        });
    }

    //webView跳转规则
    private void openUrl(final WebView view, String url) {
        // Decides what a navigation does. Branches are tested top to bottom and the first match
        // wins. Most are substring tests, so an earlier, broader pattern would catch a URL meant
        // for a later one. Any URL with share=true that is not a login or project-list link is
        // handled as a share, while share=false is only tested after the named routes. A URL that
        // matches nothing is loaded in the WebView, and a null URL does nothing. Routes that need
        // a login check getLoginToken and open LoginActivity when it is empty.
        if (url != null) {
            if (url.contains("https://www.wallet-app.example/weixin/user/login.html") || url.contains("https://www.wallet-app.example/weixin/#/user/login")) {
                // The callback is everything after the first "=" in the URL, so callback must be
                // the first query parameter: for login.html?callback=X the page X is kept. Under
                // request code 100, onActivityResult loads that page when login returns data.
                if (url.contains("callback")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isActive", true);
                    String callback = url.substring(url.indexOf("=") + 1, url.length());
                    bundle.putString("callbackUrl", callback);
                    Intent intent = new Intent(SubjectActivity.this, LoginActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                } else {
                    // Without a callback the login screen is not started for a result, so the web
                    // page does not change afterwards.
                    startActivity(LoginActivity.class);
                }
            } else if (url.contains("https://www.wallet-app.example/weixin/project/list.html") || url.contains("https://www.wallet-app.example/weixin/#/project/list")) {
                // Opens the main tab screen on tab 1 and finishes this activity. The index goes
                // into the extras twice with the same key and value. It is also saved under index
                // in the app's private preferences, and commit writes it at once.
                Intent intent = new Intent(SubjectActivity.this, MainTab.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", 1);
                intent.putExtras(bundle);
                intent.putExtra("index", 1);
                startActivity(intent);
                finish();
                SharedPreferences shareUsers = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                shareUsers.edit().putInt("index", 1).commit();
            } else if (url.contains("share=true")) {
                // Handles a share link such as ?share=true&title=T&describe=D&href=H&img=I. The
                // title slice starts six past "title" and ends before "&describe". Title,
                // description, href and image are locals that shadow the fields, so the share
                // button's fields stay as they were.
                String mShareTitle = url.substring(url.indexOf("title", 1) + 6, url.indexOf("describe", 1) - 1);
                mShareTitle = MyUtils.decode1(mShareTitle);
                // Without both href and img nothing opens. shouldOverrideUrlLoading has already
                // returned true, so the page also stays where it is.
                if (url.contains("href") && url.contains("img")) {
                    String mShareDesc = url.substring(url.indexOf("describe", 1) + 9, url.indexOf("href", 1) - 1);
                    mShareDesc = MyUtils.decode1(mShareDesc);
                    String mShareHref = url.substring(url.indexOf("href", 1) + 5, url.indexOf("img", 1) - 1);
                    // The image first runs to the end of the URL; the type check below narrows it
                    // when a type parameter follows.
                    String mShareImg = url.substring(url.indexOf("img", 1) + 4, url.length());
                    mShareImg = MyUtils.decode1(mShareImg);

                    // Cleared at each share link so an old type is not reused. mSharingType and
                    // mLocation below are not cleared, so earlier values remain when a new link
                    // omits them.
                    mShareType = "";
                    if (url.contains("type")) {
                        // With &img=I&type=P the image ends before "&type" and the type is
                        // everything after "type=", here P. The test is case-sensitive, so
                        // "sharingType" alone does not match it.
                        mShareImg = url.substring(url.indexOf("img", 1) + 4, url.indexOf("type", 1) - 1);
                        mShareImg = MyUtils.decode1(mShareImg);
                        mShareType = url.substring(url.indexOf("type") + 5, url.length());
                    }

                    // "sharingType=" is twelve characters and "location=" is nine. For
                    // &sharingType=2&location=L the sharing type is 2 and the location is L.
                    // Without location, the sharing type runs to the end of the URL.
                    if (url.contains("sharingType")) {//分享区域
                        if (url.contains("location")) {//展示分享位置
                            mSharingType = url.substring(url.indexOf("sharingType", 1) + 12, url.indexOf("location", 1) - 1);
                            mLocation = url.substring(url.indexOf("location", 1) + 9, url.length());
                        } else {
                            mSharingType = url.substring(url.indexOf("sharingType", 1) + 12, url.length());
                        }
                    } else {
                        if (url.contains("location")) {
                            mLocation = url.substring(url.indexOf("location", 1) + 9, url.length());
                        }
                    }


                    Bundle bundle = new Bundle();
                    bundle.putString("title", mShareTitle);
                    bundle.putString("describe", mShareDesc);
                    bundle.putString("href", mShareHref);
                    bundle.putString("img", mShareImg);
                    // A non-empty sharing type opens PosterShareActivity, with shareImg set only
                    // for type 2; otherwise InviteWayActivity opens. Both use request code 102, so
                    // the share result is checked on return.
                    if (!TextUtils.isEmpty(mSharingType)) {//分享区域启动分享截图界面
                        if (mSharingType.equals("2")) {//分享图片
                            bundle.putBoolean("shareImg", true);
                        }
                        bundle.putString("showShareWay", mLocation);
                        bundle.putString("type", mShareType);
                        Intent intent = new Intent(SubjectActivity.this, PosterShareActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 102);
                    } else {
                        bundle.putString("type", mShareType);
                        Intent intent = new Intent(SubjectActivity.this, InviteWayActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 102);
                    }
                }
            } else if (url.contains("https://www.wallet-app.example/weixin/user/register.html") || url.contains("https://www.wallet-app.example/weixin/#/user/registered")) {//注册
                // Same callback rule as login: the text after the first "=" is kept, and the
                // current title is passed along. The register screen is not started for a result,
                // so onActivityResult reloads nothing for it.
                if (url.contains("callback")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isActive", true);
                    String callback = url.substring(url.indexOf("=") + 1, url.length());
                    bundle.putString("callbackUrl", callback);
                    bundle.putString("title", mTitleTxt.getText().toString());
                    Intent intent = new Intent(SubjectActivity.this, RegistStepOneActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    startActivity(RegistStepOneActivity.class);
                }
            } else if (url.contains("https://www.wallet-app.example/weixin/user/envelope.html") || url.contains("https://www.wallet-app.example/weixin/#/user/redEnvelope")) {//我的红包链接
                // Logged-in users get their reward list and others are sent to login. The
                // interest-coupon branch below opens the same screen with isCoupon set.
                if (!TextUtils.isEmpty(getLoginToken())) {
                    startActivity(MyRewardActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
            } else if (url.contains("https://www.wallet-app.example/weixin/#/user/interest")) {//我的加息券链接
                if (!TextUtils.isEmpty(getLoginToken())) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCoupon", true);
                    startActivity(MyRewardActivity.class, bundle);
                } else {
                    startActivity(LoginActivity.class);
                }
            } else if (url.contains("https://www.wallet-app.example/weixin/user/invitation.html?midAutumn=true")) {//中秋邀请活动
                // This branch must come before the general invitation branch, because its URL also
                // contains the general invitation path. Swapping them would send this link to
                // InviteActivity.
                if (!TextUtils.isEmpty(getLoginToken())) {
                    startActivity(ShareActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
            } else if (url.contains("https://www.wallet-app.example/weixin/user/invitation.html") || url.endsWith("https://www.wallet-app.example/weixin/#/user/remmend/recommend")) {//我的邀请
                // The hash route is matched with endsWith. A recommend URL with anything after it,
                // such as the recommend_open route, falls through to later branches.
                if (!TextUtils.isEmpty(getLoginToken())) {
                    startActivity(InviteActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
            } else if (url.equals("https://www.wallet-app.example/weixin/")) {//首页
                // Only the exact site root matches here, because it is compared with equals. It
                // opens tab 0, finishes this activity and saves 0 under index.
                Intent intent = new Intent(SubjectActivity.this, MainTab.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", 0);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                SharedPreferences shareUsers = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                shareUsers.edit().putInt("index", 0).commit();
            } else if (url.contains("https://www.wallet-app.example/weixin/user/center.html") || url.contains("https://www.wallet-app.example/weixin/#/user/center")) {
                // Opens tab 3 only when logged in, finishing this activity and saving 3 under
                // index; otherwise login opens and this page stays.
                if (!TextUtils.isEmpty(getLoginToken())) {
                    Intent intent = new Intent(SubjectActivity.this, MainTab.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", 3);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("index", 3).commit();
                } else {
                    startActivity(LoginActivity.class);
                }
                //投资记录
            } else if (url.contains("https://www.wallet-app.example/weixin/user/myProjectList.html") || url.contains("https://www.wallet-app.example/weixin/#/user/investment/list")) {
                if (!TextUtils.isEmpty(getLoginToken())) {
                    startActivity(MyInvestActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
                //资产总览
            } else if (url.contains("https://www.wallet-app.example/weixin/#/user/account/overview")) {
                if (!TextUtils.isEmpty(getLoginToken())) {
                    startActivity(UserMoneyActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
                //关于
            } else if (url.contains("https://www.wallet-app.example/weixin/#/user/setup/center")) {
                // The setup-center route and the aboutWe route both open AboutActivity.
                startActivity(AboutActivity.class);
                //资金记录
            } else if (url.contains("https://www.wallet-app.example/weixin/account/recordList.html") || url.contains("https://www.wallet-app.example/weixin/#/user/account/moneyRecord")) {
                // Passes status 1 to MoneyDetailActivity.
                if (!TextUtils.isEmpty(getLoginToken())) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 1);
                    startActivity(MoneyDetailActivity.class, bundle);
                } else {
                    startActivity(LoginActivity.class);
                }
                //关于我们
            } else if (url.contains("https://www.wallet-app.example/weixin/#/user/about/aboutWe")) {
                startActivity(AboutActivity.class);
                //更多
            } else if (url.contains("https://www.wallet-app.example/weixin/more/we.html") || url.endsWith("https://www.wallet-app.example/weixin/#/user/about")) {
                startActivity(MoreActivity.class);
                //添加银行卡
            } else if (url.contains("https://www.wallet-app.example/weixin/user/setBank_details.html")) {
                if (!TextUtils.isEmpty(getLoginToken())) {
                    startActivity(AddBankActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
            } else if (url.contains("https://www.wallet-app.example/weixin/project/proInfo.html?debtId=") || url.contains("https://www.wallet-app.example/weixin/#/project/project_info?debtId=")) {
                // The debt id is the text after the first "=" up to the next "&", and must parse
                // as a long.
                String debtId = url.substring(url.indexOf("=") + 1).split("&")[0];
                // An empty id opens nothing, and the page stays because the URL was not loaded.
                // For proInfo.html?debtId=42&from=x the id is 42.
                if (!TextUtils.isEmpty(debtId)) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("debtId", Long.parseLong(debtId));
                    startActivity(ProjectDetailActivity.class, bundle);
                }
            } else if (url.contains("https://www.wallet-app.example/weixin/user/invitation_open.html") || url.contains("https://www.wallet-app.example/weixin/#/user/remmend/recommend_open")) {
                if (!TextUtils.isEmpty(getLoginToken())) {
                    startActivity(InviteWayActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
            } else if (url.contains("https://www.wallet-app.example/weixin/daily/index.html") || url.contains("https://www.wallet-app.example/weixin/#/daily/index")) {
                startActivity(WalletActivity.class);
            } else if (url.contains("https://www.wallet-app.example/weixin/#/user/about/aboutContact")) {
                startActivity(ContactUsActivity.class);
            } else if (url.contains("https://www.wallet-app.example/weixin/#/user/about/aboutfeedback")) {
                if (!TextUtils.isEmpty(getLoginToken())) {
                    startActivity(FeedBackActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
            } else if (url.contains("share=false")) {//获取title，describe，img
                // Refreshes the share button's fields from a share=false link, using the same
                // slicing as bindUI. Nothing opens and the WebView does not navigate.
                if (url.contains("title") && url.contains("describe")
                        && url.indexOf("describe", 1) - 1 >= url.indexOf("title", 1) + 6) {
                    mShareTitle = url.substring(url.indexOf("title", 1) + 6, url.indexOf("describe", 1) - 1);
                    mShareTitle = MyUtils.decode1(mShareTitle);
                    mShareDesc = url.substring(url.indexOf("describe", 1) + 9, url.indexOf("href", 1) - 1);
                    mShareDesc = MyUtils.decode1(mShareDesc);
                    mShareHref = url.substring(url.indexOf("href", 1) + 5, url.indexOf("img", 1) - 1);
                    mShareImg = url.substring(url.indexOf("img", 1) + 4, url.lastIndexOf("share") - 1);
                    mShareImg = MyUtils.decode1(mShareImg);
                }
            } else if (url.contains("https://www.wallet-app.example/weixin/#/user/account/topUp")) {//充值
                if (!TextUtils.isEmpty(getLoginToken())) {
                    startActivity(ChargeActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
                //提现
            } else if (url.contains("https://www.wallet-app.example/weixin/#/user/account/withdrawal")) {
                if (!TextUtils.isEmpty(getLoginToken())) {
                    startActivity(WithdrawActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
            } else if (url.contains("https://www.wallet-app.example/weixin/#/project/project_welfare?debtId=") || url.contains("https://www.wallet-app.example/weixin/#/project/project_WelfareNews?debtId=")) {
                if (!TextUtils.isEmpty(getLoginToken())) {

                    // The id is passed on as text. GetDebtInfoTask sends it to the server, and a
                    // usable answer leads to jumpToBuy. The input and news routes below follow the
                    // same flow.
                    String debtId = url.substring(url.indexOf("=") + 1).split("&")[0];
                    if (!TextUtils.isEmpty(debtId)) {
                        new GetDebtInfoTask().execute(debtId);
                    }
                } else {
                    startActivity(LoginActivity.class);
                }
            } else if (url.contains("https://www.wallet-app.example/weixin/#/project/project_input?debtId=") || url.contains("https://www.wallet-app.example/weixin/#/project/project_news?debtId=")) {
                if (!TextUtils.isEmpty(getLoginToken())) {
                    String debtId = url.substring(url.indexOf("=") + 1).split("&")[0];
                    if (!TextUtils.isEmpty(debtId)) {
                        new GetDebtInfoTask().execute(debtId);
                    }
                } else {
                    startActivity(LoginActivity.class);
                }
            } else {
                // Unmatched URLs, including other hosts, load in place. This also fires
                // onPageStarted and updates mPageUrl.
                view.loadUrl(url);
            }

        }
    }

    /**
     * Fetches one debt by id off the UI thread and hands it to jumpToBuy on the UI thread. A null
     * reply, a non-zero status or missing data ends the flow without a message.
     */
    class GetDebtInfoTask extends AsyncTask<String, Void, DebtDetail> {
        @Override
        protected DebtDetail doInBackground(String... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("debtId", params[0]);
            return HttpHelper.getInstance().doHttpsPost(SubjectActivity.this, "https://www.wallet-app.example/api/debt/queryDebtInfo.do", map, DebtDetail.class);
        }

        @Override
        protected void onPostExecute(DebtDetail result) {
            super.onPostExecute(result);
            if (result != null && result.getStatus() == 0 && result.getData() != null) {
                jumpToBuy(result.getData());
            }
        }
    }

    /**
     * Requests 100 and 101 load the callbackUrl returned by the finished screen, and nothing
     * happens when no data comes back. Request 102 counts a share as successful when the shareSuc
     * preference is set or when the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String callbackUrl = bundle.getString("callbackUrl");
                    mWebView.loadUrl(callbackUrl);
                }
                break;
            case 101:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String callbackUrl = bundle.getString("callbackUrl");
                    mWebView.loadUrl(callbackUrl);
                }
                break;
            case 102:
                // shareSuc is set back to false before acting on it, so one success is not counted
                // again on a later return. The two checks are independent: a set flag together
                // with RESULT_OK runs bindUI and logs the sharesuccess event through MobclickAgent
                // twice.
                SharedPreferences sharePre = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                boolean shareSuc = sharePre.getBoolean("shareSuc", false);
                if (shareSuc) {
                    sharePre.edit().putBoolean("shareSuc", false).commit();
                    activityShare = true;
                    // Running bindUI again reloads the launch URL, so the page can read
                    // activityShare as true through getAndroidParam.
                    bindUI();
                    MobclickAgent.onEvent(this, "sharesuccess");
                }
                if (resultCode == RESULT_OK) {//activity回来，分享成功
                    activityShare = true;
                    bindUI();
                    MobclickAgent.onEvent(this, "sharesuccess");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Volume keys return false so they are not consumed here. Back moves through the WebView
     * history while there is any; otherwise, and for all other keys, the base class decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            result = false;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;

    }

    /**
     * Reloads the page and hides the spinner after a fixed 1000 ms, whether or not the page has
     * finished loading.
     */
    @Override
    public void onRefresh() {
        mWebView.reload();
        // A Handler created here is bound to the UI thread's looper, so the spinner is hidden on
        // the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the WebView's cache and history when the activity is destroyed.
        mWebView.clearCache(true);
        mWebView.clearHistory();
    }


    /**
     * Methods the page can call as JavaScriptInterface. The WebView invokes them on a background
     * thread rather than the UI thread, so anything that touches the WebView is posted with
     * runOnUiThread.
     */
    final class DemoJavaScriptInterface {
        /**
         * Builds a JSON description of the session for the page. userLogin is the text true or
         * false, and the login token is added only when the current page passes isAppPage.
         * activityShare, sharingType and location are added only when set. The timestamp is the
         * current time in milliseconds as text, and the trace id comes from WelcomeActivity.uuid.
         * The version is the installed versionName, or empty if the package lookup fails.
         */
        @JavascriptInterface
        public String getAndroidParam() {
            boolean isLogin = false;
            if (!TextUtils.isEmpty(getLoginToken())) {
                isLogin = true;
            }
            JsBean bean = new JsBean();
            bean.setUserLogin(isLogin + "");
            // mPageUrl holds the page that most recently started loading, so this check follows
            // the page now shown, not the launch URL.
            if (isAppPage(mPageUrl)) {
                bean.setxAuthToken(getLoginToken());
            }
            bean.setFrom("android");
            bean.setTimestamp(System.currentTimeMillis() + "");
            bean.setTraceId(WelcomeActivity.uuid);
            if (activityShare) {
                bean.setActivityShare(activityShare + "");//是否活动分享成功(true=成功)
            }
            if (!TextUtils.isEmpty(mSharingType)) {
                bean.setSharingType(mSharingType);
            }
            if (!TextUtils.isEmpty(mLocation)) {
                bean.setLocation(mLocation);
            }
            String ver = "";
            try
            {
                ver = SubjectActivity.this.getPackageManager()
                        .getPackageInfo(SubjectActivity.this.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            bean.setVersion(ver);

            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(bean);
            return json;
        }

        /**
         * Lets the page wipe the WebView's cache and history and reload itself. The work is posted
         * to the UI thread because WebView methods must be called there.
         */
        @JavascriptInterface
        public void clearAndroidCache() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.clearCache(true);
                    mWebView.clearHistory();
                    mWebView.reload();
                }
            });
        }
    }

    /**
     * Chooses where a purchase of the given debt goes, based on the cached bank card status and
     * trade password state. Status 0 opens FocusActivity with dialog 6, and status 1 needs a trade
     * password. Status 2, or any other cached text, goes straight to buying with isIdentify false.
     * Business type 1 always opens NewBindCardActivity instead of BuyActivity. When no status is
     * cached it is fetched from the server first. Without a login token only the login screen
     * opens.
     */
    private void jumpToBuy(DebtInfo mDebtInfo) {
        if (!TextUtils.isEmpty(getLoginToken())) {
            if (mDebtInfo != null) {

                // An empty status means nothing is cached yet, and the else branch below fetches
                // it.
                String status = getBankCardStatus();
                Bundle bundle = new Bundle();

                if (!TextUtils.isEmpty(status)) {
                    if (status.equals("0")) {
                        bundle.putInt("dialogType", 6);
                        startActivity(FocusActivity.class, bundle);
                    } else if (status.equals("1")) {

                        // TradePwdExists() returns the cached password state. 1 opens the buy flow
                        // with isIdentify true, 2 shows FocusActivity with dialog 4, and any other
                        // value triggers a server check.
                        int pwdStatus = TradePwdExists();
                        if (pwdStatus == 1) {
                            bundle.putSerializable("debtInfo", mDebtInfo);
                            bundle.putBoolean("isIdentify", true);
                            if (mDebtInfo.getBusinessType() == 1) {
                                startActivity(NewBindCardActivity.class, bundle);
                            } else {
                                startActivity(BuyActivity.class, bundle);
                            }
                        } else if (pwdStatus == 2) {
                            bundle.putInt("dialogType", 4);
                            startActivity(FocusActivity.class, bundle);
                        } else {
                            // bundle and mDebtInfo are captured by the task and used when the
                            // reply arrives on the UI thread.
                            new AsyncTask<Object, Void, Response>() {

                                @Override
                                protected Response doInBackground(Object... params) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    return HttpHelper.getInstance().doHttpsPost(SubjectActivity.this, "https://www.wallet-app.example/api/user/safety/tradePasswordExists.do", map, Response.class);
                                }

                                @Override
                                protected void onPostExecute(Response result) {
                                    super.onPostExecute(result);
                                    // The state is set to 3 before the reply is examined. A null
                                    // reply leaves it at 3, which matches neither 1 nor 2, so the
                                    // next purchase asks the server again. Status "0" stores 1 and
                                    // continues to buying; any other status stores 2 and shows
                                    // dialog 4.
                                    TradePwdExists(3);
                                    if (result != null) {
                                        if (result.getStatus().equals("0")) {
                                            TradePwdExists(1);
                                            bundle.putSerializable("debtInfo", mDebtInfo);
                                            bundle.putBoolean("isIdentify", true);
                                            if (mDebtInfo.getBusinessType() == 1) {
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

                    } else if (status.equals("2")) {
                        bundle.putSerializable("debtInfo", mDebtInfo);
                        bundle.putBoolean("isIdentify", false);
                        if (mDebtInfo.getBusinessType() == 1) {
                            startActivity(NewBindCardActivity.class, bundle);
                        } else {
                            startActivity(BuyActivity.class, bundle);
                        }
                    } else {
                        bundle.putSerializable("debtInfo", mDebtInfo);
                        bundle.putBoolean("isIdentify", false);
                        if (mDebtInfo.getBusinessType() == 1) {
                            startActivity(NewBindCardActivity.class, bundle);
                        } else {
                            startActivity(BuyActivity.class, bundle);
                        }
                    }
                } else {
                    // Shows the loading dialog during the bank card request; onPostExecute removes
                    // it whatever the reply.
                    showDialog(LOADING_DEFAULT);
                    new AsyncTask<String, Void, BankCard>() {

                        @Override
                        protected BankCard doInBackground(String... params) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            return HttpHelper.getInstance().doHttpsPost(SubjectActivity.this, "https://www.wallet-app.example/api/member/bankCard.do", map, BankCard.class);
                        }

                        @Override
                        protected void onPostExecute(BankCard result) {
                            super.onPostExecute(result);
                            removeDialog(LOADING_DEFAULT);
                            // The cached card is cleared first. If the request fails or the reply
                            // is unusable, the status stays empty and the next purchase queries
                            // again.
                            setBankCard("", "");
                            if (result != null) {
                                if (result.getStatus() == 0) {
                                    if (result.getData() != null && result.getData().length > 0) {
                                        // Only the first card in the reply is used. Its number,
                                        // and its numeric status as text, are cached so later
                                        // calls skip this request.
                                        BankCard.Data info = result.getData()[0];
                                        setBankCard(info.getCardNo(), info.getStatus() + "");
                                        Bundle bundle = new Bundle();
                                        // Same routing as the cached path for statuses 0, 1 and 2;
                                        // any other card status opens nothing.
                                        switch (info.getStatus()) {
                                            case 0:
                                                bundle.putInt("dialogType", 6);
                                                startActivity(FocusActivity.class, bundle);
                                                break;
                                            case 1:
                                                int pwdStatus = TradePwdExists();
                                                if (pwdStatus == 1) {
                                                    bundle.putSerializable("debtInfo", mDebtInfo);
                                                    bundle.putBoolean("isIdentify", true);
                                                    if (mDebtInfo.getBusinessType() == 1) {
                                                        startActivity(NewBindCardActivity.class, bundle);
                                                    } else {
                                                        startActivity(BuyActivity.class, bundle);
                                                    }
                                                } else if (pwdStatus == 2) {
                                                    bundle.putInt("dialogType", 4);
                                                    startActivity(FocusActivity.class, bundle);
                                                } else {
                                                    new AsyncTask<Object, Void, Response>() {

                                                        @Override
                                                        protected Response doInBackground(Object... params) {
                                                            HashMap<String, Object> map = new HashMap<String, Object>();
                                                            return HttpHelper.getInstance().doHttpsPost(SubjectActivity.this, "https://www.wallet-app.example/api/user/safety/tradePasswordExists.do", map, Response.class);
                                                        }

                                                        @Override
                                                        protected void onPostExecute(Response result) {
                                                            super.onPostExecute(result);
                                                            // As in the cached path, 3 marks the password state
                                                            // unknown until the reply sets 1 or 2.
                                                            TradePwdExists(3);
                                                            if (result != null) {
                                                                if (result.getStatus().equals("0")) {
                                                                    TradePwdExists(1);
                                                                    bundle.putSerializable("debtInfo", mDebtInfo);
                                                                    bundle.putBoolean("isIdentify", true);
                                                                    if (mDebtInfo.getBusinessType() == 1) {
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
                                                bundle.putBoolean("isIdentify", false);
                                                if (mDebtInfo.getBusinessType() == 1) {
                                                    startActivity(NewBindCardActivity.class, bundle);
                                                } else {
                                                    startActivity(BuyActivity.class, bundle);
                                                }
                                                break;
                                        }
                                    } else {
                                        // With no card, status 3 is cached, and the cached path
                                        // later treats it like any other status and sends the user
                                        // straight to buying. Here the bundle also carries
                                        // dialogType 3 to the buy screen.
                                        setBankCard("", "3");
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("dialogType", 3);
                                        bundle.putSerializable("debtInfo", mDebtInfo);
                                        bundle.putBoolean("isIdentify", false);
                                        if (mDebtInfo.getBusinessType() == 1) {
                                            startActivity(NewBindCardActivity.class, bundle);
                                        } else {
                                            startActivity(BuyActivity.class, bundle);
                                        }
                                    }
                                } else if (result.getMessage().equals(getString(R.string.user_unlogin))) {
                                    // This runs when the reply message equals the user_unlogin
                                    // string and a user name and password are stored. They are
                                    // used to log in again in the background, and on success the
                                    // token from getToken is saved as the login token. The
                                    // purchase itself is not retried here.
                                    if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {
                                        new LoginAsyncTask(SubjectActivity.this) {
                                            @Override
                                            public void doPost(Response result) {
                                                if (result != null) {
                                                    if (result.getStatus().equals("0")) {
                                                        setLoginToken(SubjectActivity.getToken());
                                                    } else {
                                                        showMessage(result.getMessage());
                                                    }
                                                }
                                            }

                                        }.execute(getUserName(), getPwd());
                                    }
                                } else {
                                    // Any other failure shows the server's message.
                                    showMessage(result.getMessage());
                                }
                            }
                        }

                    }.execute();
                }

            }
        } else {
            // Without a login token nothing is requested and the login screen opens.
            startActivity(LoginActivity.class);
        }
    }
}
