/*
 * Shows a list of investment offers under pinned group headers, with an optional wallet group
 * first and an optional announcement row. QueryDebtListTask fetches debt blocks, the wallet rate,
 * a banner, sold-out and completed counts and news in the background. It caches them as JSON in
 * the app's SharedPreferences and hands them to popular. popular rebuilds the parallel groupList
 * and childList and sets a new MyexpandableListAdapter, and loadData replays the cache the same
 * way. The shared flags mShowWallet, mShowNewDebt, mNewSort and mFlag steer how popular filters
 * items and how the adapter draws headers and rows. onResume decides when to refetch, and a
 * broadcast receiver and the back key handle refresh and exit.
 */
package com.cyvazo.qsd.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.cyvazo.qsd.bean.BannerInfo;
import com.cyvazo.qsd.bean.BannerPage;
import com.cyvazo.qsd.bean.Debt;
import com.cyvazo.qsd.bean.DebtBlock;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.Group;
import com.cyvazo.qsd.bean.Label;
import com.cyvazo.qsd.bean.News;
import com.cyvazo.qsd.bean.NewsInfo;
import com.cyvazo.qsd.bean.RateLadderList;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.SevenRate;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.more.HelpDetailActivity;
import com.cyvazo.qsd.ui.project.PastFinancialActivity;
import com.cyvazo.qsd.ui.project.ProjectDetailActivity;
import com.cyvazo.qsd.ui.view.PinnedHeaderExpandableListView;
import com.cyvazo.qsd.ui.view.TimeCount;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout1;
import com.cyvazo.qsd.ui.wallet.WalletActivity;
import com.cyvazo.qsd.utils.CheckNetWork;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组折叠效果
 */
public class ProjectHeaderListActivity extends BaseActivity implements PinnedHeaderExpandableListView.OnHeaderUpdateListener {

    /**
     * groupList and childList are parallel. Entry i of childList holds the rows drawn under group
     * i of groupList. popular replaces both together, and the adapter reads them by the same
     * index.
     */
    private ArrayList<Group> groupList;
    private ArrayList<List<DebtInfo>> childList;
    private PinnedHeaderExpandableListView expandableListView;
    private MyexpandableListAdapter adapter;
    /**
     * Set on each getGroupView call to the holder of the row being bound. The header click
     * listener reads it when the tap happens.
     */
    GroupHolder groupHolder;
    /**
     * sell and complete hold the first page of sold-out and completed debts. They are written by
     * QueryDebtListTask on its worker thread and read by the adapter for the summary text that
     * shows both total counts.
     */
    private Debt sell;
    private Debt complete;
    public ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Starts as an empty NewsInfo and is replaced by the first news item from cached or fetched
     * news. Group 0 shows the announcement row only when this title is not empty.
     */
    private NewsInfo mNewsInfo = new NewsInfo();
    /**
     * True for two seconds after a first back press. A second back press inside that window exits.
     */
    boolean logout;
    /**
     * True when group 0 is the wallet group. The adapter then draws group 0's header and child row
     * in wallet style. It keeps its value when a banner response lacks data.
     */
    private boolean mShowWallet = false;
    private boolean mShowNewDebt = false;//最新理财标是否展开
    /**
     * Set to true by popular when the last debt block has id "1". It switches the id "1" header
     * from re-filtering to plain expand and collapse. popular never sets it back to false; only
     * onResume and the projectHide broadcast reset it.
     */
    private boolean mNewSort = false;
    /**
     * Used only in mNewSort mode. It records whether the id "1" group was opened by a header tap.
     * While it is false, the header shows the summary counts.
     */
    private boolean mFlag = false;
    private PullToRefreshLayout1 mContentLayout;
    private LinearLayout mNoWifiLayout;
    private LinearLayout mPhoneLayout;
    private ImageView mNoWifiImg;
    private TextView mNoWifiTxt1;
    private TextView mNoWifiTxt2;
    private Button mNoWifiReflushBtn;
    private TextView mPhoneTxt;
    protected BroadcastReceiver mReceiver;
    /**
     * Set to true just before the detail or past-list page opens, so the next onResume skips the
     * reload. onResume clears it after its check.
     */
    private boolean mCheckDetail = false;
    /**
     * Server time in milliseconds, or the local clock when the server call fails. It is written
     * only by GetServerTimeTask and stays 0 until that task completes. Countdowns use it as their
     * start time.
     */
    private long time_Current = 0;
    /**
     * Last banner returned by GetH5Task, passed to the detail page. A null response keeps the
     * earlier value.
     */
    private BannerPage mDebtBanner;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.project_header_list);
    }

    @Override
    public void populateUI() {
        super.populateUI();
        expandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.expandablelist);
        mNoWifiLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        mContentLayout = (PullToRefreshLayout1) findViewById(R.id.sticky_content);
        mPhoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        mNoWifiImg = (ImageView) findViewById(R.id.no_wifi_img);
        mNoWifiTxt1 = (TextView) findViewById(R.id.no_wifi_txt1);
        mNoWifiTxt2 = (TextView) findViewById(R.id.no_wifi_txt2);
        mNoWifiReflushBtn = (Button) findViewById(R.id.no_wifi_reflush);
        mPhoneTxt = (TextView) findViewById(R.id.phone_txt);
    }

    @Override
    public void bindUI() {
        super.bindUI();
        mTitleTxt.setText("精选理财");

        mLeftBtn.setEnabled(false);
        mLeftLayout.setEnabled(false);
        
        // The loading dialog stays up until popular or QueryDebtListTask removes it. If no cache
        // exists, it stays until the network request started in onResume finishes.
        showDialog(LOADING_DEFAULT);

        // Draws cached data right away, so the list appears before any network reply.
        loadData();
        SharedPreferences settings = getSharedPreferences(getPackageName(),
                Activity.MODE_PRIVATE);
        // A saved phone number replaces the text in the phone row. Otherwise the default shown
        // here is used.
        String telphone = settings.getString("telphone", "400-000-0000");
        if (!TextUtils.isEmpty(telphone)) {
            mPhoneTxt.setText(telphone);
        }
    }

    /**
     * Rebuilds the list from the four JSON strings that QueryDebtListTask.onPostExecute stores. It
     * does nothing when the DebtBlock cache is empty, as on first launch or after the back-key
     * exit clears it. Header taps also call it to re-filter without a network trip.
     */
    private void loadData() {
        SharedPreferences settings = getSharedPreferences(getPackageName(),
    			Activity.MODE_PRIVATE);
    	String temp = settings.getString("DebtBlock", "");
    	String tempRate = settings.getString("SevenRate", "");
    	String tempWalletBanner = settings.getString("walletBanner", "");
    	String tempNews = settings.getString("news", "");
    	
    	if (!TextUtils.isEmpty(temp)) {
    		Gson gson = new Gson();
    		// Each cached part is parsed on its own. A part saved from a null object comes back as
    		// null, and the branches below handle that.
    		DebtBlock map = gson.fromJson(temp, DebtBlock.class);
    		SevenRate rate = gson.fromJson(tempRate, SevenRate.class);
    		BannerPage banner = gson.fromJson(tempWalletBanner, BannerPage.class);
    		News news = gson.fromJson(tempNews, News.class);

    		// Only the first news item is kept, and only when the news status is 0.
    		if (news != null) {
    			if (news.getStatus() == 0) {
    				if (news.getData() != null) {
        				NewsInfo[] newsList = news.getData().getData();
        				if (newsList != null && newsList.length > 0) {
        					mNewsInfo = newsList[0];
        				}
        			}
    			}
    		}
    		
    		// The banner decides the wallet group. An active first banner (status 0) shows the
    		// wallet and sets mShowWallet. An inactive or empty banner hides both. A missing
    		// banner, or banner data, keeps the earlier wallet state held in mShowWallet.
    		if (map != null) {
    			if (banner != null) {
    				if (banner.getData() != null) {
    					if (banner.getData().getData() != null && banner.getData().getData().length > 0) {
    						BannerInfo bannerInfo = banner.getData().getData()[0];
    						if (bannerInfo.getStatus() == 0) {
    							mShowWallet = true;
    							popular(map, rate, true);
    						} else {
    							mShowWallet = false;
    							popular(map, rate, false);
    						}
    					} else {
    						mShowWallet = false;
    						popular(map, rate, false);
    					}
    				} else {
    					popular(map, rate, mShowWallet);
    				}
    			} else {
    				popular(map, rate, mShowWallet);
    			}
    		}
    	}
    }

    @Override
    public void onResume() {
        super.onResume();
        // projectListReflush lets another screen force a reload even when the user is returning
        // from a detail page.
        boolean isReflush = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE).getBoolean("projectListReflush", false);
        // Reloads on the first resume and whenever the user did not come back from a detail or
        // past-list page. The view flags are reset so the rebuilt list starts in its default
        // filtered state.
        if (!mCheckDetail || isReflush) {
        	mShowNewDebt = false;
        	mNewSort = false;
        	mFlag = false;
        	new QueryDebtListTask().execute(true);
        	
        	// The flag is cleared right after the task starts, so one request uses it up.
        	getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE).edit().putBoolean("projectListReflush", false).commit();
        }
        // The receiver is built and registered once. Later resumes reuse it until onDestroy
        // unregisters it.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @SuppressLint("NewApi")
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // projectHide triggers a full reload plus the float icon. User info is also
                    // fetched, but only when a login token is present.
                    if (action.equals("com.cyvazo.qsd.projectHide")) {
                        mShowNewDebt = false;
                        mNewSort = false;
                        mFlag = false;
                        new QueryDebtListTask().execute();
                        new GetFloatIconTask().execute();
                        if (!TextUtils.isEmpty(getLoginToken())) {
                            new GetUserInfoTask().execute();
                        }
                    }
                    // projectRefresh only redraws from the data already held and sends no request.
                    if (action.equals("com.cyvazo.qsd.projectRefresh")) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            };

            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("com.cyvazo.qsd.projectHide");
            mFilter.addAction("com.cyvazo.qsd.projectRefresh");
            registerReceiver(mReceiver, mFilter);
        }
        // Cleared after the check, so only the return right after a detail visit is skipped.
        mCheckDetail = false;
    }

    @Override
    public void bindListener() {
        super.bindListener();

        mPhoneLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("dialogType", 10);
                startActivity(FocusActivity.class, b);
            }
        });
        mNoWifiReflushBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The server time is fetched next to the list so countdowns start from server
                // time. The two tasks run independently, and either may finish first.
                showDialog(LOADING_DEFAULT);
                new GetServerTimeTask().execute();
                new QueryDebtListTask().execute(); 
            }
        });

        // Returning true consumes group clicks, so the list never expands or collapses a group on
        // its own. Only popular and the header click handler change expansion.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Request code 1000 with RESULT_OK switches the hosting tab to index 1. The parent
        // activity must be a MainTab.
        case 1000:
        	if (resultCode == RESULT_OK) {
        		((MainTab) getParent()).setCurrentTab(1);
        	}
        break;
        }
    }

    /**
     * Configures the global ImageLoader with a 12 MB LRU memory cache and an unlimited disc cache
     * under IMAGE_CACHE_PATH in the app's storage. LIFO order loads the most recent requests
     * first. Every new adapter calls this from its constructor.
     */
    private void initImageLoader() {
        File cacheDir = StorageUtils.getOwnCacheDirectory(
                getApplicationContext(), IMAGE_CACHE_PATH);

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new LruMemoryCache(12 * 1024 * 1024))
                .memoryCacheSize(12 * 1024 * 1024)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
    }

    @Override
    public View getPinnedHeader() {
        // Inflates the same layout as the group rows, so the pinned header matches them.
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.project_header, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        // Needs adapter to be set already. popular creates it.
        Group firstVisibleGroup = (Group) adapter.getGroup(firstVisibleGroupPos);
        RelativeLayout layout = (RelativeLayout) headerView.findViewById(R.id.header_layout);
        LinearLayout layout1 = (LinearLayout) headerView.findViewById(R.id.header_layout1);
        TextView textView = (TextView) headerView.findViewById(R.id.header_txt);
        TextView iconView = (TextView) headerView.findViewById(R.id.icon_header);
        textView.setText(firstVisibleGroup.getTitle());
        iconView.setText(firstVisibleGroup.getIcon());
        // The icon text is drawn with a font loaded from assets, so Group.getIcon is expected to
        // hold glyph text for that font.
        Typeface name = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
        iconView.setTypeface(name);
        layout1.setPadding(0, -5, 0, 0);
        // The header is white when group 0 is first visible and its view sits at top 0, or is not
        // laid out yet. It is grey once group 0 scrolls partway, and grey for any other group.
        if (firstVisibleGroupPos == 0) {
            View header = expandableListView.getChildAt(firstVisibleGroupPos);
            if (header != null) {
                if (header.getTop() == 0) {
                    layout.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    layout.setBackgroundColor(getResources().getColor(R.color.colorf6f6f6));
                }
            } else {
                layout.setBackgroundColor(getResources().getColor(R.color.white));
            }
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.colorf6f6f6));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after unregistering avoids a second unregister.
        if (mReceiver != null) {
            this.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. Other keys go to the base class.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On the second press inside the window, all cached list JSON and related keys are
                // cleared before finish. The next launch's loadData then finds no DebtBlock and
                // waits for the network.
                if (logout) {
                    SharedPreferences settings = getSharedPreferences(getPackageName(),
                            Activity.MODE_PRIVATE);
                    Editor editor = settings.edit();
                    editor.putString("DebtBlock", "");
                    editor.putString("SevenRate", "");
                    editor.putString("walletBanner", "");
                    editor.putString("news", "");
                    editor.putString("HomeDebt", "");
                    editor.putString("Account", "");
                    editor.putString("HomeTab", "");
                    editor.putInt("index", 0);
                    editor.commit();
                    finish();
                } else {
                    logout = true;
                    Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();

                    // run1 resets logout after 2000 ms, which closes the exit window.
                    handler1.postDelayed(run1, 2000);
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }

        return flag;
    }

    /**
     * Created while the activity is built on the main thread, so run1 runs on the main thread.
     */
    Handler handler1 = new Handler();
    Runnable run1 = new Runnable() {
        @Override
        public void run() {
            logout = false;
        }
    };

    /*********************************
     * 查询项目滚动列表
     *********************************/
    class QueryDebtListTask extends AsyncTask<Object, Void, DebtBlock> {
        /**
         * These fields carry the side results from doInBackground to onPostExecute. Each task
         * instance starts with them null, so news stays null when announcements are off.
         */
        SevenRate rate;
        BannerPage banner;
        News news;
        @Override
        protected DebtBlock doInBackground(Object... params) {
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("status", "PUBLISH");
            
            Map<String, Object> map2 = new HashMap<String, Object>();
            // A page size of 1 is enough, because only getTotalCount from these pages feeds the
            // summary text.
            map2.put("pageNumber", 1);
            map2.put("status", "SELLOUT");
            map2.put("pageSize", "1");
            sell = HttpHelper.getInstance().doHttpsPost(ProjectHeaderListActivity.this,
                    "https://www.finance-app.example/api/debt/queryDebtPage.do", map2,
                    Debt.class);

            Map<String, Object> map3 = new HashMap<String, Object>();
            map3.put("pageNumber", 1);
            map3.put("status", "COMPLETED");
            map3.put("pageSize", "1");
            complete = HttpHelper.getInstance().doHttpsPost(ProjectHeaderListActivity.this,
                    "https://www.finance-app.example/api/debt/queryDebtPage.do", map3,
                    Debt.class);
            
            Map<String, Object> map4 = new HashMap<String, Object>();
            // Asks for rates over two days. popular reads entry 0, or entry 1 when entry 0 is
            // null.
            map4.put("days", "2");
            rate = HttpHelper.getInstance().doHttpsPost(ProjectHeaderListActivity.this,
                    "https://www.finance-app.example/api/wallet/rateList.do", map4,
                    SevenRate.class);
            
            Map<String, Object> map5 = new HashMap<String, Object>();
            // For GET requests the query string is passed under the params key. The first banner
            // at this position decides whether the wallet group appears.
            map5.put("params", "?deviceType=1&status=0&businessType=5&positionType=106");
            banner = HttpHelper.getInstance().doHttpsGet(ProjectHeaderListActivity.this,
            		"https://www.finance-app.example/api/common/queryBannerPage", map5,
                    BannerPage.class);

            //请求公告
            SharedPreferences settings = getSharedPreferences(getPackageName(),
            		Activity.MODE_PRIVATE);
            // The announcement is requested only while showEmergMes is on. The close button on the
            // announcement row turns it off.
            if (settings.getBoolean("showEmergMes", false)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("pageNumber", "1");
                map.put("category", "PROVISIONAL_NOTICE");
                map.put("pageSize", "1");

                news = HttpHelper.getInstance().doHttpsPost(ProjectHeaderListActivity.this,
                        "https://www.finance-app.example/api/common/queryNewsPage.do", map,
                        News.class);
            }

            // The debt blocks are fetched last. A null result here selects the error view in
            // onPostExecute.
            DebtBlock result = HttpHelper.getInstance().doHttpsPost(ProjectHeaderListActivity.this,
                    "https://www.finance-app.example/api/debt/queryBlockTO.do", map1,
                    DebtBlock.class);
            return result;
        }

        @Override
        protected void onPostExecute(DebtBlock result) {
            super.onPostExecute(result);
            // The dialog is removed on both the success and the failure path.
            removeDialog(LOADING_DEFAULT);
            // The cache is written only when the block request succeeds. Gson writes a null part
            // as the JSON text null, which loadData later parses back to null.
            if (result != null) {
            	SharedPreferences settings = getSharedPreferences(getPackageName(),
            			Activity.MODE_PRIVATE);
            	Editor editor = settings.edit();
            	Gson json = new Gson();
            	editor.putString("DebtBlock", json.toJson(result).toString());
            	editor.putString("SevenRate", json.toJson(rate).toString());
            	editor.putString("walletBanner", json.toJson(banner).toString());
            	editor.putString("news", json.toJson(news).toString());
            	editor.commit();
            } else {
            	// The error page picks its picture and text from a network check. With a
            	// connection the server message is shown; without one, the network message is
            	// shown.
            	mContentLayout.setVisibility(View.GONE);
            	mNoWifiLayout.setVisibility(View.VISIBLE);
            	mPhoneLayout.setVisibility(View.VISIBLE);
            	boolean isOk = CheckNetWork.detect(ProjectHeaderListActivity.this);
            	if (isOk) {
            		showServerErr();
            		mNoWifiImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_server));
            		mNoWifiTxt1.setText("页面打不开？别担心，钱还在。");
            		mNoWifiTxt2.setText("服务器可能需要休息一下，等5分钟再来看看！");
            	} else {
            		showNetworkErr();
            		mNoWifiImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_network));
            		mNoWifiTxt1.setText("检查一下网络，");
            		mNoWifiTxt2.setText("我们不想就这样与你擦肩而过。");
            	}
            }

            // News is applied even when the block request failed, so the announcement text can
            // still update.
            if (news != null) {
    			if (news.getStatus() == 0) {
    				if (news.getData() != null) {
        				NewsInfo[] newsList = news.getData().getData();
        				if (newsList != null && newsList.length > 0) {
        					mNewsInfo = newsList[0];
        				}
        			}
    			}
    		}
            // The wallet rule here matches loadData. An active first banner turns the wallet group
            // on. An inactive banner or an empty list turns it off. A missing banner or missing
            // data keeps the earlier wallet state held in mShowWallet.
            if (banner != null) {
            	if (banner.getData() != null) {
        			if (banner.getData().getData() != null && banner.getData().getData().length > 0) {
        				BannerInfo bannerInfo = banner.getData().getData()[0];
        				if (bannerInfo.getStatus() == 0) {
            				mShowWallet = true;
            				popular(result, rate, true);
            			} else {
            				mShowWallet = false;
            				popular(result, rate, false);
            			}
        			} else {
        				mShowWallet = false;
        				popular(result, rate, false);
        			}
        		} else {
        			popular(result, rate, mShowWallet);
        		}
            } else {
            	popular(result, rate, mShowWallet);
            }
            
        }
    }

	/**
	 * Turns one block response into groups and rows. With a wallet on and two blocks, groupList
	 * becomes [wallet, block0, block1] and childList becomes [[walletRow], items0, items1]. A null
	 * result shows the error view instead.
	 */
	private void popular(DebtBlock result, SevenRate rate, boolean isOk) {
    	if (result != null) {
    		removeDialog(LOADING_DEFAULT);
    		// Fresh lists are built on every call. The adapter built below reads only these new
    		// lists.
    		childList = new ArrayList<List<DebtInfo>>();
    		ArrayList<DebtInfo> childTemp0 = new ArrayList<DebtInfo>();
            ArrayList<DebtInfo> childTemp2 = new ArrayList<DebtInfo>();

            DebtInfo[] array;
            groupList = new ArrayList<Group>();
            // The wallet group is added first, so it always sits at index 0.
            if (isOk) {
            	Group group0 = new Group();
                group0.setTitle("活期理财");
                group0.setIcon(getResources().getString(R.string.icon_hqlc));
                groupList.add(group0);
            }

            // When the status is not 0, no block groups are added and the visibility of the
            // content views is left as it was.
            if (result.getStatus() == 0) {
                mContentLayout.setVisibility(View.VISIBLE);
                mNoWifiLayout.setVisibility(View.GONE);
                mPhoneLayout.setVisibility(View.GONE);
                if (result.getData() != null && result.getData().length > 0) {
                    // Each block yields one group and one child list, added in the same order.
                    for (int i = 0, len = result.getData().length; i < len; i++) {
                    	array = result.getData()[i].getDebtList();

                        Group group1 = new Group();
                        group1.setTitle(result.getData()[i].getName());
                        group1.setIcon(result.getData()[i].getImgUrl());
                        group1.setId(result.getData()[i].getId());
                        groupList.add(group1);

                        ArrayList<DebtInfo> childTemp = new ArrayList<DebtInfo>();
                        // If the last block has id "1", every item is kept, the group is flagged
                        // and mNewSort is set. Otherwise, with mShowNewDebt false, items whose
                        // isAllowInvest is "0" are dropped but flag the group. With mShowNewDebt
                        // true, those items are kept and still flag the group. For example, item A
                        // with "0" and item B with "1" give only B, then A and B. An empty debt
                        // list leaves the group unflagged.
                        for (int j = 0, count = array.length; j < count; j++) {
                            //最新理财标
                            if (result.getData()[len - 1].getId().equals("1")) {
                                group1.setShowNewImg(true);
                                mNewSort = true;
                                childTemp.add(array[j]);
                            } else {
                                if (mShowNewDebt) {
                                    childTemp.add(array[j]);
                                    if (array[j].getIsAllowInvest() != null && array[j].getIsAllowInvest().equals("0")) {
                                        group1.setShowNewImg(true);
                                    }
                                } else {
                                    if (array[j].getIsAllowInvest() != null && array[j].getIsAllowInvest().equals("0")) {
                                        group1.setShowNewImg(true);
                                    } else {
                                        childTemp.add(array[j]);
                                    }
                                }
                            }
                        }
                        childList.add(childTemp);
                    }
                } 
        	}
            
            if (sell != null) {
    			if (sell.getStatus() == 0 && sell.getData() != null) {
    				if (sell.getData().getTotalPages() != 0) {
    					array = sell.getData().getData();
                        for (int j = 0, count = array.length; j < count; j++) {
                            childTemp2.add(array[j]);
                        }
    				}
    			}
            }

            if (complete != null) {
    			if (complete.getStatus() == 0 && complete.getData() != null) {
    				if (complete.getData().getTotalPages() != 0) {
    					array = complete.getData().getData();
                        for (int j = 0, count = array.length; j < count; j++) {
                            childTemp2.add(array[j]);
                        }
    				}
    			}
            }
            
            // The wallet row list is added only when the wallet group was added (isOk). If rate is
            // missing or its status is not 0, the list at index 0 stays empty.
            if (isOk) {
                // The wallet row is built only when the rate status is 0 and data exists. Rate "0"
                // becomes 0, and "4.5" is parsed to 4.5. A promotion rate that is null, "0" or
                // "0.0" becomes 0. Entry 1 is read only when entry 0 is null.
                if (rate != null && rate.getStatus() == 0 && rate.getData() != null && rate.getData().length > 0) {
                	DebtInfo d = new DebtInfo();
        			if (rate.getData()[0] != null) {
        				if (!rate.getData()[0].getRate().equals("0")) {
            				d.setTransferRate(Double.parseDouble(rate.getData()[0].getRate()));
            			} else {
            				d.setTransferRate(0);
            			}
            			if (rate.getData()[0].getPromotionRate() != null && 
            					!rate.getData()[0].getPromotionRate().equals("0") &&
            					!rate.getData()[0].getPromotionRate().equals("0.0")) {
        					d.setPromotionRate(Double.parseDouble(rate.getData()[0].getPromotionRate()));
        				} else {
        					d.setPromotionRate(0);
        				}
        			} else {
        				if (rate.getData()[1] != null) {
            				if (!rate.getData()[1].getRate().equals("0")) {
                				d.setTransferRate(Double.parseDouble(rate.getData()[1].getRate()));
                			} else {
                				d.setTransferRate(0);
                			}
            				if (rate.getData()[1].getPromotionRate() != null && 
                					!rate.getData()[1].getPromotionRate().equals("0") &&
                					!rate.getData()[1].getPromotionRate().equals("0.0")) {
            					d.setPromotionRate(Double.parseDouble(rate.getData()[1].getPromotionRate()));
            				} else {
            					d.setPromotionRate(0);
            				}
            			}
        			}
                	childTemp0.add(d);
                }
                // Inserting at index 0 lines the wallet rows up with the wallet group, which also
                // sits at index 0.
                childList.add(0, childTemp0);
            }

            // A new adapter starts with every group collapsed, so the loop below opens them again.
            adapter = new MyexpandableListAdapter(this);
            expandableListView.setAdapter(adapter);

            // The count is read once before the loop. Every group is expanded, but in mNewSort
            // mode the last group is collapsed right away, so it starts closed with its summary
            // text showing.
            int groupCount = expandableListView.getCount();
            for (int i = 0; i < groupCount; i++) {
                expandableListView.expandGroup(i);
                if (mNewSort && i == groupCount - 1) {
                    expandableListView.collapseGroup(i);
                }
            }
		} else {
			// A null result gets the same error view as a failed request in QueryDebtListTask.
			mContentLayout.setVisibility(View.GONE);
	    	mNoWifiLayout.setVisibility(View.VISIBLE);
	    	mPhoneLayout.setVisibility(View.VISIBLE);
	    	boolean isOk1 = CheckNetWork.detect(ProjectHeaderListActivity.this);
	    	if (isOk1) {
	    		showServerErr();
	    		mNoWifiImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_server));
	    		mNoWifiTxt1.setText("页面打不开？别担心，钱还在。");
	    		mNoWifiTxt2.setText("服务器可能需要休息一下，等5分钟再来看看！");
	    	} else {
	    		showNetworkErr();
	    		mNoWifiImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_network));
	    		mNoWifiTxt1.setText("检查一下网络，");
	    		mNoWifiTxt2.setText("我们不想就这样与你擦肩而过。");
	    	}
		}
    }
    
    class GetH5Task extends AsyncTask<Object, Void, BannerPage> {

    	@Override
    	protected BannerPage doInBackground(Object... params) {
    		Map<String, Object> map3 = new HashMap<String, Object>();
            map3.put("params", "?deviceType=1&status=0&businessType=1&positionType=108");
            return HttpHelper.getInstance().doHttpsGet(ProjectHeaderListActivity.this,
            		"https://www.finance-app.example/api/common/queryBannerPage", map3,
                    BannerPage.class);
    	}

    	@Override
    	protected void onPostExecute(BannerPage result) {
    		super.onPostExecute(result);
    		if (result != null) {
    			mDebtBanner = result;
    		}
    	}

    }

    class MyexpandableListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private LayoutInflater inflater;
        Boolean flag = true;

        /**
         * Besides its own state, the constructor sets the activity's imageLoader and options and
         * configures the global loader again. RGB_565 uses two bytes per pixel instead of four.
         */
        public MyexpandableListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance();
            initImageLoader();
            options = new DisplayImageOptions.Builder()
                    .showStubImage(0)
                    .showImageForEmptyUri(0)
                    .showImageOnFail(0).cacheInMemory(true)
                    .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY).build();

        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns 0 when childList is null. Otherwise it requires childList to have an entry
            // for every group.
            return childList != null ? childList.get(groupPosition).size() : 0;

        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions. Every rebuild creates a new adapter, so positions do not change
            // while one adapter is in use.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = inflater.inflate(R.layout.project_header, null);
                groupHolder.textView = (TextView) convertView.findViewById(R.id.header_txt);
                groupHolder.iconView = (TextView) convertView.findViewById(R.id.icon_header);
                groupHolder.layout = (RelativeLayout) convertView.findViewById(R.id.header_layout);
                groupHolder.line = convertView.findViewById(R.id.line);
                groupHolder.mesLayout = (RelativeLayout) convertView.findViewById(R.id.top_mes_layout);
                groupHolder.closeBtn = (Button) convertView.findViewById(R.id.close_mes_btn);
                groupHolder.mMesContent = (TextView) convertView.findViewById(R.id.mes_content);
                groupHolder.mesImg = (ImageView) convertView.findViewById(R.id.img_header);
                groupHolder.newshowImg = (ImageView) convertView.findViewById(R.id.newshow_img);
                groupHolder.moreTxt = (TextView) convertView.findViewById(R.id.more_project_txt);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            // The line, announcement row and top margin are reset before the group-0 changes, so a
            // view recycled from group 0 loses them.
            groupHolder.line.setVisibility(View.VISIBLE);
            Typeface name = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
            groupHolder.iconView.setTypeface(name);
            groupHolder.mesLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) groupHolder.layout.getLayoutParams();
            lp.setMargins(0, 20, 0, 0);
            groupHolder.layout.setLayoutParams(lp);
            // Group 0 gets a negative top margin: -4 when screenWidth is below 1500 and -8
            // otherwise. Every other group gets 20.
            if (groupPosition == 0) {
            	if (screenWidth < 1500) {
            		lp.setMargins(0, -4, 0, 0);
            	} else {
            		lp.setMargins(0, -8, 0, 0);
            	}
                groupHolder.layout.setLayoutParams(lp);
                if (mShowWallet) {
                    groupHolder.line.setVisibility(View.GONE);
                }
                SharedPreferences settings = getSharedPreferences(getPackageName(),
                		Activity.MODE_PRIVATE);
                // The announcement row appears only on group 0, while showEmergMes is on and the
                // title is not empty.
                if (settings.getBoolean("showEmergMes", false) 
                		&& mNewsInfo != null && !TextUtils.isEmpty(mNewsInfo.getTitle())) {
                	groupHolder.mesLayout.setVisibility(View.VISIBLE);
                    groupHolder.mMesContent.setText("【公告】" + mNewsInfo.getTitle());
                }
            }
            // The wallet group shows a font glyph. Other groups hide the glyph and load their icon
            // URL into the image view.
            if (groupPosition == 0 && mShowWallet) {
            	groupHolder.iconView.setText(getResources().getString(R.string.icon_hqlc));
            	groupHolder.mesImg.setVisibility(View.GONE);
            	groupHolder.iconView.setVisibility(View.VISIBLE);
            } else {
            	if (((Group) getGroup(groupPosition)).getIcon() != null
                		&& !TextUtils.isEmpty(((Group) getGroup(groupPosition)).getIcon())) {
            		imageLoader.displayImage(((Group) getGroup(groupPosition)).getIcon(),
                            groupHolder.mesImg, options);
            	}
                groupHolder.mesImg.setScaleType(ImageView.ScaleType.FIT_XY);
                groupHolder.iconView.setVisibility(View.GONE);
                groupHolder.mesImg.setVisibility(View.VISIBLE);
            }
            
            groupHolder.textView.setText(((Group) getGroup(groupPosition)).getTitle());
            groupHolder.layout.setBackgroundColor(getResources().getColor(R.color.white));

            // Closing turns off showEmergMes and redraws, which hides the row. Later
            // QueryDebtListTask runs then skip the news request.
            groupHolder.closeBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE).edit().putBoolean("showEmergMes", false).commit();
                    notifyDataSetChanged();
                }
            });

            // Opens the help detail page for the current mNewsInfo, passing type 3, the title and
            // the id.
            groupHolder.mesLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putInt("type", 3);
                    b.putString("title", mNewsInfo.getTitle());
                    b.putInt("id", mNewsInfo.getId());
                    startActivity(HelpDetailActivity.class, b);
                }
            });

            // The toggle image is shown only for group id "1" after popular flagged it. In normal
            // mode it shows zhankai_icon while mShowNewDebt is false and shouqi_icon while it is
            // true. In mNewSort mode only the click handler sets the drawable.
            groupHolder.newshowImg.setVisibility(View.GONE);
            if (((Group) getGroup(groupPosition)).getId() != null 
            		&& ((Group) getGroup(groupPosition)).getId().equals("1") 
            		&& ((Group) getGroup(groupPosition)).isShowNewImg()) {
                groupHolder.newshowImg.setVisibility(View.VISIBLE);
                if (!mNewSort) {
                	if (!mShowNewDebt) {
                        groupHolder.newshowImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.zhankai_icon));
                    } else {
                    	groupHolder.newshowImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shouqi_icon));
                    }
                }

            }
            groupHolder.moreTxt.setVisibility(View.GONE);
            // In mNewSort mode the id "1" header shows the summary counts while the group is
            // collapsed. The text stays empty when either count response is missing.
            if (mNewSort && ((Group) getGroup(groupPosition)).getId() != null
                    && ((Group) getGroup(groupPosition)).getId().equals("1") && !mFlag) {
                groupHolder.moreTxt.setVisibility(View.VISIBLE);
                if (sell == null || complete == null || sell.getData() == null || complete.getData() == null) {
                	groupHolder.moreTxt.setText("");
                } else {
                	groupHolder.moreTxt.setText("履约中" + sell.getData().getTotalCount() + "个" +
                    		"，" + "已还款" + complete.getData().getTotalCount() + "个");
                }
            }

            // Only group id "1" reacts to taps. In normal mode a tap flips mShowNewDebt and
            // rebuilds through loadData, so popular filters the items again from the cache with no
            // request. In mNewSort mode a tap flips mFlag and opens or closes the group directly.
            groupHolder.layout.setOnClickListener(new OnClickListener() {
                @SuppressLint("NewApi")
				@Override
                public void onClick(View v) {
                    if (((Group) getGroup(groupPosition)).getId() != null 
                    		&& ((Group) getGroup(groupPosition)).getId().equals("1")) {
                        if (!mNewSort) {
                            if (!mShowNewDebt) {
                                mShowNewDebt = true;
                                groupHolder.newshowImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shouqi_icon));
                            } else {
                                mShowNewDebt = false;
                                groupHolder.newshowImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.zhankai_icon));
                            }

                            // If the cache is empty, loadData does nothing, so only the icon
                            // changes.
                            loadData();
                        } else {
                            if (mFlag) {
                                mFlag = false;
                                expandableListView.collapseGroup(groupPosition);
                                groupHolder.newshowImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.zhankai_icon));
                                groupHolder.moreTxt.setVisibility(View.VISIBLE);
                            } else {
                                mFlag = true;
                                expandableListView.expandGroup(groupPosition);
                                groupHolder.newshowImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shouqi_icon));
                                groupHolder.moreTxt.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
            
            // Setting mCheckDetail keeps the list from reloading when the user comes back from the
            // past list.
            groupHolder.moreTxt.setOnClickListener(new OnClickListener() {
                       	
            	@Override
                public void onClick(View v) {
                	mCheckDetail = true;
                    Intent myIntent = new Intent(context,PastFinancialActivity.class); 
                    startActivity(myIntent); 

                }
            });

            return convertView;
        }

        @Override
        public View getChildView(final int position, final int childPosition, boolean isLastChild, 
                             View convertView, ViewGroup parent) {
            // The info is read before the view is reused, so the listeners below capture the item
            // for this position.
            final DebtInfo info = (DebtInfo) getChild(position, childPosition);
            final ChildHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ProjectHeaderListActivity.this).inflate(R.layout.project_publish_list_item, null);
                viewHolder = new ChildHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.project_name);
                viewHolder.rate = (TextView) convertView.findViewById(R.id.transfer_rate);
               	viewHolder.rateOther = (TextView) convertView.findViewById(R.id.transfer_rate1);
                viewHolder.rateOther1 = (TextView) convertView.findViewById(R.id.transfer_rate2);
                viewHolder.rateOther2 = (TextView) convertView.findViewById(R.id.transfer_rate3);
                viewHolder.duration = (TextView) convertView.findViewById(R.id.duration);
                viewHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.list_progress_bar);
                viewHolder.sellIcon = (Button) convertView.findViewById(R.id.sell_icon);
                viewHolder.durationTxt = (TextView) convertView.findViewById(R.id.project_duration_txt);
                viewHolder.banlance = (TextView) convertView.findViewById(R.id.banlance);
                viewHolder.banlanceItem = (RelativeLayout) convertView.findViewById(R.id.banlance_item);
                viewHolder.line1 = convertView.findViewById(R.id.line2);
                viewHolder.line = convertView.findViewById(R.id.line);
                viewHolder.moreLayout = (LinearLayout) convertView.findViewById(R.id.more_layout);
                viewHolder.moreTxt = (TextView) convertView.findViewById(R.id.more_project_txt);
                viewHolder.couponLabel = (TextView) convertView.findViewById(R.id.coupon_txt);
                viewHolder.customerLabel = (TextView) convertView.findViewById(R.id.customer_txt);
                viewHolder.tagImg = (ImageView) convertView.findViewById(R.id.tag_img);
                viewHolder.countTimeLayout = (LinearLayout) convertView.findViewById(R.id.count_time_layout);
                viewHolder.countTxt = (TextView) convertView.findViewById(R.id.count_txt);
                viewHolder.mWalletLayout = (LinearLayout) convertView.findViewById(R.id.new_layout);
                viewHolder.mListItemLayout = (RelativeLayout) convertView.findViewById(R.id.rl);
                viewHolder.walletRate = (TextView) convertView.findViewById(R.id.rate_txt);
                viewHolder.walletRate1 = (TextView) convertView.findViewById(R.id.promote_rate_txt);
                viewHolder.TimeCount = (TimeCount) convertView.findViewById(R.id.clock);
                convertView.setTag(viewHolder);
                // The TimeCount tag is set again on every bind, because a recycled view may have
                // shown another item.
                viewHolder.TimeCount.setTag(info);
            } else {
                viewHolder = (ChildHolder) convertView.getTag();
                viewHolder.TimeCount.setTag(info);
            }

            // The row under the wallet group shows the wallet rate with a "%" sign. A tap opens
            // the wallet page.
            if (position == 0 && mShowWallet) {
            	viewHolder.mWalletLayout.setVisibility(View.VISIBLE);
            	viewHolder.mListItemLayout.setVisibility(View.GONE);
            	viewHolder.walletRate.setText(MyUtils.getNumber(info.getTransferRate() + "") + "");
            	viewHolder.walletRate1.setVisibility(View.VISIBLE);
            	viewHolder.walletRate1.setText("%");
            	
            	convertView.setOnClickListener(new OnClickListener() {
            		
            		@Override
            		public void onClick(View v) {
            			Intent intent = new Intent(context, WalletActivity.class);
            			startActivity(intent);
            		}
            	});
            	
            } else {
            	viewHolder.mWalletLayout.setVisibility(View.GONE);
            	viewHolder.mListItemLayout.setVisibility(View.VISIBLE);
            	
            	// line1 is managed only when screenWidth is below 1000, where it shows for the
            	// first child only. On wider screens it keeps whatever the view already had.
            	if (screenWidth < 1000) {
                	if (childPosition == 0) {
                    	viewHolder.line1.setVisibility(View.VISIBLE);
                    } else {
                    	viewHolder.line1.setVisibility(View.GONE);
                    }
                }

            	viewHolder.moreLayout.setVisibility(View.GONE);
                // The summary footer appears only under the last row of the last group.
                if (childPosition == childList.get(position).size() - 1) {
                   if (position == groupList.size() - 1) {
                	   viewHolder.moreLayout.setVisibility(View.VISIBLE);
                	   if (sell == null || complete == null || sell.getData() == null || complete.getData() == null) {
                           viewHolder.moreTxt.setText("");
                       } else {
                       	viewHolder.moreTxt.setText("履约中" + sell.getData().getTotalCount() + "个" +
                           		"，" + "已还款" + complete.getData().getTotalCount() + "个");
                       }
                   }
                }

                viewHolder.name.setText(info.getTitle());
                
                // businessType 1 shows one fixed rate. Other types show the first and last ladder
                // rates, so rates 6, 7 and 8 display "6-8".
                if (info.getBusinessType() == 1) {
                	viewHolder.rate.setText(MyUtils.getNumber(info.getTransferRate() + "") + "");
                	viewHolder.rateOther.setVisibility(View.VISIBLE);
                	viewHolder.rateOther.setText("%");
                	viewHolder.rateOther1.setVisibility(View.GONE);
                	viewHolder.rateOther2.setVisibility(View.GONE);
                	viewHolder.rate.setVisibility(View.VISIBLE);
                } else {
                	RateLadderList[] list = info.getRateLadderList();
                    if (list != null && list.length > 0) {
                    	viewHolder.rateOther1.setText(list[0].getRate() + "-" + list[list.length - 1].getRate());
                    }
                    viewHolder.rate.setVisibility(View.INVISIBLE);
                    viewHolder.rate.setText("");
                    viewHolder.rateOther.setVisibility(View.GONE);
                    viewHolder.rateOther1.setVisibility(View.VISIBLE);
                	viewHolder.rateOther2.setVisibility(View.VISIBLE);
                }
                
                viewHolder.duration.setText(info.getDaysLeft() + "");
                // A balance of 10000 or more is shown in units of 10000 with the 万 suffix, so
                // 25000 becomes 2.5 before formatting. A balance of 8000 gives 0.8 and is shown as
                // the raw 8000.
                float banlance = (float) (info.getBalance() / 10000.0);
                if (banlance >= 1) {
                	viewHolder.banlance.setText(MyUtils.getNumber(banlance + "") + "万");
                } else {
                	viewHolder.banlance.setText(info.getBalance() + "");
                }
                viewHolder.progressbar.setProgress(info.getPercent());

                // All label views are hidden first, so a recycled row does not keep the labels of
                // an earlier item. When two labels share a type, the later one wins.
                viewHolder.sellIcon.setVisibility(View.GONE);
                viewHolder.couponLabel.setVisibility(View.GONE);
                viewHolder.customerLabel.setVisibility(View.GONE);
                viewHolder.tagImg.setVisibility(View.GONE);
                Label[] label = info.getLabelList();
                if (label != null && label.length > 0) {
                	for (int i = 0, len = label.length; i < len; i++) {
                		if (label[i] != null) {
                			// Type "0" fills the coupon label, "2" fills the customer label, and
                			// "1" picks a tag image by name. Each uses a grey style when the item
                			// is not on sale.
                			if (label[i].getType().equals("0")) {
                            	viewHolder.couponLabel.setVisibility(View.VISIBLE);
                            	viewHolder.couponLabel.setText(label[i].getName());
                            	// A null getStatusDesc counts as not on sale here.
                            	if ("销售中".equals(info.getStatusDesc())) {
            						viewHolder.couponLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.addrate));
            						viewHolder.couponLabel.setTextColor(getResources().getColor(R.color.coloree3c2a));
                            	} else {
                            		viewHolder.couponLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.addrate1));
                            		viewHolder.couponLabel.setTextColor(getResources().getColor(R.color.color666666));
                            	}
                            } else if (label[i].getType().equals("2")) {
                            	viewHolder.customerLabel.setVisibility(View.VISIBLE);
                            	viewHolder.customerLabel.setText(label[i].getName());
                            	if ("销售中".equals(info.getStatusDesc())) {
                            		viewHolder.customerLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.addincomered));
                            	} else {
                            		viewHolder.customerLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.addincomeblack));
                            	}
                            }  else if (label[i].getType().equals("1")){
                            	if ("销售中".equals(info.getStatusDesc())) {
                            		viewHolder.tagImg.setVisibility(View.VISIBLE);
                            		if (label[i].getName().equals("新手")) {
                                        viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_1));
                                    } else if (label[i].getName().equals("爆款")) {
                                    	viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_2));
                                    } else if (label[i].getName().equals("返现")) {
                                    	viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_3));
                                    } else if (label[i].getName().equals("福利")) {
                                    	viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_4));
                                    } else if (label[i].getName().equals("活动")) {
                                    	viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_5));
                                    } else if (label[i].getName().equals("推荐")) {
                                    	viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_6));
                                    } else if (label[i].getName().equals("限量")) {
                                    	viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_7));
                                    } else if (label[i].getName().equals("限时")) {
                                    	viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_8));
                                    }
                            	} else {
                            		viewHolder.tagImg.setVisibility(View.VISIBLE);
                            		if (label[i].getName().equals("新手")) {
                                        viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_1_gray));
                                    } else if (label[i].getName().equals("爆款")) {
                                    	viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_2_gray));
                                    } else if (label[i].getName().equals("返现")) {
                                    	viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_3_gray));
                                    } else if (label[i].getName().equals("福利")) {
                                    	viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_4_gray));
                                    } else if (label[i].getName().equals("活动")) {
                                    	viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_5_gray));
                                    } else if (label[i].getName().equals("推荐")) {
                                    	viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_6_gray));
                                    } else if (label[i].getName().equals("限量")) {
                                    	viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_7_gray));
                                    } else if (label[i].getName().equals("限时")) {
                                    	viewHolder.tagImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_8_gray));
                                    }
                            	}
                            }
                        }
                    }
                }

                // Styling, the divider and the countdown are set only for items that are on sale.
                // Other statuses put a reused view back as the layout first had it.
                if (info.getStatusDesc() != null) {
                    if (info.getStatusDesc().equals("销售中")) {
                    	viewHolder.progressbar.setVisibility(View.VISIBLE);
                        viewHolder.durationTxt.setText("理财期限");
                        viewHolder.rate.setTextColor(getResources().getColor(R.color.coloree3c2a));
                        viewHolder.rateOther.setTextColor(getResources().getColor(R.color.coloree3c2a));
                        viewHolder.duration.setTextColor(getResources().getColor(R.color.color333333));
                        viewHolder.name.setTextColor(getResources().getColor(R.color.color333333));
                        if (isLastChild) {
                        	viewHolder.line.setVisibility(View.GONE);
                        } else {
                        	viewHolder.line.setVisibility(View.VISIBLE);
                        }
                        // Compares the current time with the sale time. If the sale has started,
                        // the balance shows. If the sale time is later, for example one hour
                        // ahead, the balance hides and the countdown runs from time_Current to the
                        // sale time.
                        Calendar curCal = Calendar.getInstance();
                        Calendar calSt = Calendar.getInstance();
                        curCal.setTime(new Date());
                        calSt.setTime(new Date(info.getSaleTime()));

                        int a = curCal.compareTo(calSt);
                        if (a >= 0) {
                        	viewHolder.countTimeLayout.setVisibility(View.GONE);
                        	viewHolder.banlanceItem.setVisibility(View.VISIBLE);
                        } else {
                        	viewHolder.banlanceItem.setVisibility(View.GONE);
                        	viewHolder.countTimeLayout.setVisibility(View.VISIBLE);
                        	viewHolder.TimeCount.setTimeEnd(time_Current, info.getSaleTime());
                        }
                    } else {
                    	viewHolder.progressbar.setVisibility(View.GONE);
                    	viewHolder.durationTxt.setText("");
                    	viewHolder.line.setVisibility(View.VISIBLE);
                    	viewHolder.countTimeLayout.setVisibility(View.GONE);
                    	viewHolder.banlanceItem.setVisibility(View.GONE);
                    }

                }
                
                // A final copy lets the click listener read the countdown's current time as
                // currentTime.
                final ChildHolder holder = viewHolder;
                convertView.setOnClickListener(new OnClickListener() {

                	@Override
                	public void onClick(View v) {
                		// Marks the detail visit so the return skips the reload. It also starts a
                		// new banner fetch that updates mDebtBanner.
                		mCheckDetail = true;
                		new GetH5Task().execute();
                		Bundle b = new Bundle();
                		b.putSerializable("debtInfo", info);
                		b.putSerializable("debtBanner", mDebtBanner);
                		b.putLong("currentTime", holder.TimeCount.getTime());
                		b.putBoolean("checkDetail", true);
                		Intent myIntent = new Intent(ProjectHeaderListActivity.this, ProjectDetailActivity.class); 
                		myIntent.putExtras(b);
                		startActivity(myIntent); 
                	}
                });
                
                // The footer tap also sets mCheckDetail before it opens the past list.
                viewHolder.moreLayout.setOnClickListener(new OnClickListener() {
                	
                	@Override
                	public void onClick(View v) {
                		mCheckDetail = true;
                		Intent myIntent = new Intent(context, PastFinancialActivity.class); 
                		startActivity(myIntent);
                	}
                });
                
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets taps reach the rows' own click listeners.
            return true;
        }
    }

    /**
     * Stored in the group view's tag, so a recycled view skips the findViewById calls.
     */
    class GroupHolder {
        TextView textView;
        TextView iconView;
        RelativeLayout layout;
        RelativeLayout mesLayout;
        TextView mMesContent;
        ImageView mesImg;
        View line;
        ImageView newshowImg;
        Button closeBtn;
        TextView moreTxt;
    }

    /**
     * Stored in the child view's tag. TimeCount also keeps the current DebtInfo as its own tag.
     */
    class ChildHolder {
        TextView name;
        TextView rate;
        TextView rateOther;
        TextView rateOther1;
        TextView rateOther2;
        TextView duration;
        ProgressBar progressbar;
        Button sellIcon;
        TextView durationTxt;
        TextView banlance;
        RelativeLayout banlanceItem;
        View line;
        LinearLayout moreLayout;
        TextView moreTxt;
        TextView couponLabel;
        TextView customerLabel;
        ImageView tagImg;
        LinearLayout countTimeLayout;
        TextView countTxt;
        View line1;
        LinearLayout mWalletLayout;
        RelativeLayout mListItemLayout;
        TextView walletRate;
        TextView walletRate1;
        TimeCount TimeCount;
    }
    
    class GetServerTimeTask extends AsyncTask<Object, Void, Response> {
    	
    	@Override
    	protected Response doInBackground(Object... params) {
    		Map<String, Object> map3 = new HashMap<String, Object>();
    		map3.put("params", "");
    		Response result = HttpHelper.getInstance().doHttpsGet(ProjectHeaderListActivity.this,
            		"https://www.finance-app.example/api/common/getServerTime", map3,
                    Response.class);
    		return result;
    	}
    	
    	@Override
    	protected void onPostExecute(Response result) {
    		super.onPostExecute(result);
    		if (result != null) {
    			// The data field is expected to be a decimal count of milliseconds.
    			time_Current = Long.parseLong(result.getData());
    		} else {
    			// A failed request falls back to the device clock, so countdowns still get a start
    			// time.
    			time_Current = System.currentTimeMillis();
    		}
    	}
    	
    }
    
    /*********************************
     * 查询首页悬浮图标
     *********************************/
    class GetFloatIconTask extends AsyncTask<Object, Void, BannerPage> {
    	@Override
        protected BannerPage doInBackground(Object... params) {
    		Map<String, Object> map = new HashMap<String, Object>();
        	// Asks for the first banner at position 101 to use as the float icon.
        	map.put("params", "?deviceType=1&status=0&businessType=4&positionType=101");
            return HttpHelper.getInstance().doHttpsGet(ProjectHeaderListActivity.this,
                    "https://www.finance-app.example/api/common/queryBannerPage", map,
                    BannerPage.class);
        }

        @Override
        protected void onPostExecute(BannerPage result) {
            super.onPostExecute(result);
            // The float keys are cleared first, so old float data never outlives a new response.
            // If the first banner is null, the keys stay cleared and the parent is not called.
            SharedPreferences settings = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
            Editor editor = settings.edit();
            editor.putString("floatUrl", "");
            editor.putString("floatImg", "");
            editor.putString("floatTitle", "");
            editor.commit();
            if (result != null) {
            	if (result.getData() != null) {
        			if (result.getData().getData() != null && result.getData().getData().length > 0) {
        				BannerInfo banner = result.getData().getData()[0];
        				if (banner != null) {
        					editor.putString("floatUrl", banner.getUrl());
                            editor.putString("floatImg", banner.getImg());
                            editor.putString("floatTitle", banner.getName());
                            editor.commit();
                            ((MainTab) getParent()).showFloat();
        				}
        			} else {
        				((MainTab) getParent()).removeFloat();
        			} 
        		} else {
        			((MainTab) getParent()).removeFloat();
        		}
            } else {
            	((MainTab) getParent()).removeFloat();
            }
        }
    }
    
    /*********************************
     * 查询用户信息
     *********************************/
	class GetUserInfoTask extends AsyncTask<Void, Void, User> {
		@Override
		protected User doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Sends an empty parameter map.
			return HttpHelper.getInstance().doHttpsPost(ProjectHeaderListActivity.this,
					"https://www.finance-app.example/api/user/queryUserInfo.do", map, User.class);

		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			if (result != null) {
				// User status is compared as the string "0", unlike the numeric status of the list
				// responses.
				if (result.getStatus().equals("0")) {
					User.Data data = result.getData();
					mIsInvestedNewsWeek = data.getIsInvestedNewsWeek();
					mIsInvestedNewsMonth = data.getIsInvestedNewsMonth();
				} else {
					// When the server answers with the not-logged-in message and a stored user
					// name and password exist, the app logs in again. On success it stores the new
					// token and reruns the list and user-info requests.
					if (result.getMessage().equals(getString(R.string.user_unlogin))) {
						if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(ProjectHeaderListActivity.this) {

								@Override
								public void doPost(Response res) {
									if (res != null && res.getStatus().equals("0")) {
										String token = getToken();
										setLoginToken(token);
										new QueryDebtListTask().execute();
										new GetUserInfoTask().execute();
									}
								}
							}.execute(getUserName(), getPwd());
						}
					}
				}
			}
		}
	}

    /*********************************
     * 查询公告
     *********************************/
    class QueryNewsListTask extends AsyncTask<Integer, Void, News> {
        @Override
        protected News doInBackground(Integer... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("pageNumber", "1");
            map.put("category", "PROVISIONAL_NOTICE");
            map.put("pageSize", "1");
            return HttpHelper.getInstance().doHttpsPost(ProjectHeaderListActivity.this,
                    "https://www.finance-app.example/api/common/queryNewsPage.do", map,
                    News.class);
        }

        @Override
        protected void onPostExecute(News result) {
            super.onPostExecute(result);
            // mNewsInfo is reset before the result is checked, so a failed or empty response
            // clears the old announcement and hides the row.
            mNewsInfo = new NewsInfo();
            if (result != null && result.getStatus() == 0 && result.getData() != null) {
                NewsInfo[] newsList = result.getData().getData();
                if (newsList != null && newsList.length > 0) {
                    mNewsInfo = newsList[0];
                }
            }
        }
    }
}
