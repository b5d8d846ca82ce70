/*
 * Hosts four tab activities in a TabHost: IndexActivity, ProjectHeaderListActivity,
 * DiscoverActivity and MineActivity, in that order. onCreate sets up the shared image loader. It
 * then swaps in tab labels and icon URLs from JSON cached under "HomeTab", builds each tab
 * indicator with getView and calls updateTab. updateTab restyles selected and unselected
 * indicators on every tab change and stores the current tab under "index", which onResume
 * restores. It also drives a floating view from the "floatImg" preference. That view is shown on
 * every tab except the third, where it is hidden.
 */
package com.cyvazo.qsd.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.cyvazo.qsd.bean.BannerPage;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.view.FloatView;
import com.cyvazo.qsd.utils.CheckNetWork;
import com.eldatro.demo.R;

import java.io.File;

public class MainTab extends TabActivity {
	
	private TabHost tabHost;
	private DisplayImageOptions options;

	/**
	 * The defaults follow tab order and are replaced in onCreate only when the cached data holds
	 * exactly four entries.
	 */
	private String[] texts = new String[]{"首页","理财","发现","我的"};
	/**
	 * These stay null unless cached data supplies them. For a value with a comma, the part before
	 * the first comma is the unselected icon and the part after is the selected icon. For example,
	 * "a.png,b.png" loads b.png when selected and a.png otherwise. A non-empty value without a
	 * comma loads nothing and only changes the scale type.
	 */
	private String imgUrl1, imgUrl2, imgUrl3, imgUrl4;
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // The singleton is fetched here and configured by initImageLoader before updateTab first
        // calls displayImage through this field.
        imageLoader = ImageLoader.getInstance();
        initImageLoader();
        
        // These options are used for every tab icon load; memory and disk caching let repeated tab
        // switches reuse the downloaded images.
        options = new DisplayImageOptions.Builder()
        .showStubImage(0)
        .showImageForEmptyUri(0)
        .showImageOnFail(0)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
        // An empty string, which DiscoverActivity writes on its double-back exit, keeps the
        // default labels and leaves the URLs null.
        String s = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE).getString("HomeTab", "");
		if (!TextUtils.isEmpty(s)) {
			Gson g = new Gson();
			BannerPage bp = g.fromJson(s, BannerPage.class);
			// Exactly four entries are required because the four tabs are fixed; with three
			// entries, for example, labels stay default and no icon URLs are set.
			if (bp != null && bp.getData() != null && bp.getData().getData() != null && bp.getData().getData().length > 0 && bp.getData().getData().length == 4) {
				texts = new String[bp.getData().getData().length];
				texts[0] = bp.getData().getData()[0].getName();
				texts[1] = bp.getData().getData()[1].getName();
				texts[2] = bp.getData().getData()[2].getName();
				texts[3] = bp.getData().getData()[3].getName();
				imgUrl1 = bp.getData().getData()[0].getImg();
				imgUrl2 = bp.getData().getData()[1].getImg();
				imgUrl3 = bp.getData().getData()[2].getImg();
				imgUrl4 = bp.getData().getData()[3].getImg();
			}
		}
        tabHost = getTabHost();
        TabSpec spec;
        Intent intent;
        
        // One empty Bundle is shared as extras by all four intents, so the tab activities receive
        // no data through it.
        Bundle bundle = new Bundle();
        // 设置链接目的Activity的Intent
        intent = new Intent().setClass(this, IndexActivity.class);
        // 携带Bundle
        intent.putExtras(bundle);
        new TabView(this, R.string.icon_main_index,"首页",0);  
        // 设置TabHost对象tabHost的内容从对象spec获取
        spec = tabHost.newTabSpec("home").setIndicator(getView(0)).setContent(intent);
        
        // 添加一个表签窗口
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, ProjectHeaderListActivity.class);
        intent.putExtras(bundle);
        new TabView(this, R.string.icon_main_project,"理财",1);  
        spec = tabHost.newTabSpec("licai").setIndicator(getView(1)).setContent(intent);
        tabHost.addTab(spec);
        
       //discover
        intent = new Intent().setClass(this, DiscoverActivity.class);
        intent.putExtras(bundle);
        new TabView(this, R.string.icon_main_user,"发现",2);  
        spec = tabHost.newTabSpec("more").setIndicator(getView(2)).setContent(intent);
        tabHost.addTab(spec);
      
       //mine
        intent = new Intent().setClass(this, MineActivity.class);
        intent.putExtras(bundle);
        new TabView(this, R.string.icon_main_more,"财富",3);  
        spec = tabHost.newTabSpec("mine").setIndicator(getView(3)).setContent(intent);
        tabHost.addTab(spec);
        
        // Styles the initial tab before any change event. It also writes the current tab, 0 at
        // this point, to "index".
        updateTab(tabHost);

        // Each change restyles all indicators, updates the floating view and persists the new
        // index.
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
	        public void onTabChanged(String tabId) {
	        	updateTab(tabHost);
	        }
        });
    }

    @Override
    protected void onResume() {
    	super.onResume();
       // Because updateTab in onCreate has just stored 0, the first resume after creation reads 0.
       // A different value takes effect when another screen writes "index" while this activity is
       // paused.
       int index = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("index", 0);
        tabHost.setCurrentTab(index);
    }
    void hideFloat(){
    	if (floatView != null) {
			floatView.hideFloatView();
		}
    }
    
    void removeFloat(){
    	if (floatView != null) {
			floatView.removeFloatView();
		}
    }
    /**
     * Creates the floating view lazily on the first call with a non-empty "floatImg". After that,
     * it shows or hides the existing view as that preference changes. With an empty value and no
     * view yet, it does nothing.
     */
    void showFloat(){
    	if (floatView != null) {
    		String url = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("floatImg", "");
			if (!TextUtils.isEmpty(url)) {
				floatView.showFloatView();
			}else{
				floatView.hideFloatView();
			}
			
		}else {
			String url = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("floatImg", "");
			if (!TextUtils.isEmpty(url)) {
				floatView = new FloatView(this);
				floatView.createFloatView(url, 250);
				floatView.showFloatView();
			}
		}
    }
   public ImageLoader imageLoader;
	private FloatView floatView;
    
    /**
     * Switching through TabHost fires the change listener, so the indicators are restyled and the
     * index is stored as with a user tap.
     */
    void setCurrentTab(int index){
    	tabHost.setCurrentTab(index);
    }
    private void updateTab(TabHost tabHost) {
		// The selected tab's indicator is found at the same TabWidget child index, because tabs
		// were added in position order.
		int curr = tabHost.getCurrentTab();  
		
		//选中的标签
		View curr_view = tabHost.getTabWidget().getChildAt(curr);
	    TextView curr_textView = (TextView) curr_view.findViewById(R.id.text);
	    curr_textView.setTextColor(getResources().getColor(R.color.coloree3c2a));
	    TextView curr_textView1 = (TextView) curr_view.findViewById(R.id.text1);
	    curr_textView1.setTextColor(getResources().getColor(R.color.coloree3c2a));
	    ImageView icon1 = (ImageView) curr_view.findViewById(R.id.icon1);
	    // The selected icon-font size is 21, and tabs 1 and 2 override it to 22 below.
	    curr_textView1.setTextSize(21);
	    // Called before the switch so case 2 can hide the view again; the floating view therefore
	    // stays hidden on the third tab.
	    showFloat();
	    switch (curr) {
		    case 0:  
		    	curr_textView1.setText(getResources().getString(R.string.icon_main_index1));
		    	// The network check runs on every restyle. Offline, the bundled selected-state
		    	// drawable is used even when a URL exists.
		    	if (TextUtils.isEmpty(imgUrl1) || !CheckNetWork.detect(this)) {
		    		imageLoader.displayImage("", icon1, options);
					icon1.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_shouye_down));
				}else {
					// The selected state loads the part after the first comma.
					if (imgUrl1.contains(",")) {
						icon1.setBackgroundDrawable(null);
						imageLoader.displayImage(imgUrl1.split(",")[1], icon1, options);
					} 
		    		icon1.setScaleType(ScaleType.CENTER_CROP);
				}
		        break;  
		    case 1:  
		    	curr_textView1.setTextSize(22);
		    	curr_textView1.setText(getResources().getString(R.string.icon_main_project1));
		    	if (TextUtils.isEmpty(imgUrl2) || !CheckNetWork.detect(this)) {
					imageLoader.displayImage("", icon1, options);
					icon1.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_licai_down));
				}else {
					if (imgUrl2.contains(",")) {
						icon1.setBackgroundDrawable(null);
						imageLoader.displayImage(imgUrl2.split(",")[1], icon1, options);
					} 
		    		icon1.setScaleType(ScaleType.CENTER_CROP);
				}
		        break;  
		    case 2:  
		    	hideFloat();
		    	curr_textView1.setTextSize(22);
		    	curr_textView1.setText(getResources().getString(R.string.icon_main_user1));
		    	if (TextUtils.isEmpty(imgUrl3) || !CheckNetWork.detect(this)) {
		    		imageLoader.displayImage("", icon1, options);
					icon1.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_faxian_down));
				}else {
					if (imgUrl3.contains(",")) {
						icon1.setBackgroundDrawable(null);
						imageLoader.displayImage(imgUrl3.split(",")[1], icon1, options);
					} 
		    		icon1.setScaleType(ScaleType.CENTER_CROP);
				}
		        break;  
		        
		    case 3:  
		    	curr_textView1.setText(getResources().getString(R.string.icon_main_more1));
		    	if (TextUtils.isEmpty(imgUrl4) || !CheckNetWork.detect(this)) {
		    		imageLoader.displayImage("", icon1, options);
					icon1.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_wo_down));
				}else {
					if (imgUrl4.contains(",")) {
						icon1.setBackgroundDrawable(null);
						imageLoader.displayImage(imgUrl4.split(",")[1], icon1, options);
					} 
		    		icon1.setScaleType(ScaleType.CENTER_CROP);
				}
		        break;
	    }
	    
	    // Every indicator except the current one gets grey text, size 21 (22 for tabs 1 and 2) and
	    // its unselected icon, taken from the part before the first comma.
	    for(int i=0; i <  tabHost.getTabWidget().getChildCount(); i++) {       
	       if (i != curr) {
	    	   //未选中
	    	   View v = tabHost.getTabWidget().getChildAt(i);  
		       TextView t = (TextView) v.findViewById(R.id.text);
		       t.setTextColor(getResources().getColor(R.color.color999999));
		       TextView t1 = (TextView) v.findViewById(R.id.text1);
		       t1.setTextColor(getResources().getColor(R.color.color999999));
		       t1.setTextSize(21);
		       ImageView icon11 = (ImageView) v.findViewById(R.id.icon1);
			   
			   switch (i) {
				    case 0:  
				    	t1.setText(getResources().getString(R.string.icon_main_index));
				    	if (TextUtils.isEmpty(imgUrl1) || !CheckNetWork.detect(this)) {
				    		imageLoader.displayImage("", icon11, options);
							icon11.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_shouye_up));
						}else {
							if (imgUrl1.contains(",")) {
								icon11.setBackgroundDrawable(null);
								imageLoader.displayImage(imgUrl1.split(",")[0], icon11, options);
							} 
				    		icon11.setScaleType(ScaleType.CENTER_CROP);
						}
				        break;  
				        
				    case 1:  
				    	t1.setTextSize(22);
				    	t1.setText(getResources().getString(R.string.icon_main_project));
				    	
				    	if (TextUtils.isEmpty(imgUrl2) || !CheckNetWork.detect(this)) {
				    		imageLoader.displayImage("", icon11, options);
							icon11.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_licai_up));
						}else {
							if (imgUrl2.contains(",")) {
								icon11.setBackgroundDrawable(null);
								imageLoader.displayImage(imgUrl2.split(",")[0], icon11, options);
							} 
				    		icon11.setScaleType(ScaleType.CENTER_CROP);
						}
				        break;  
				        
				    case 2:  
				    	t1.setTextSize(22);
				    	t1.setText(getResources().getString(R.string.icon_main_user));
				    	if (TextUtils.isEmpty(imgUrl3) || !CheckNetWork.detect(this)) {
				    		imageLoader.displayImage("", icon11, options);
							icon11.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_faxian_up));
						}else {
							if (imgUrl3.contains(",")) {
								icon11.setBackgroundDrawable(null);
								imageLoader.displayImage(imgUrl3.split(",")[0], icon11, options);
							} 
				    		icon11.setScaleType(ScaleType.CENTER_CROP);
						}
				        break;
				        
				    case 3:  
				    	t1.setText(getResources().getString(R.string.icon_main_more));
				    	if (TextUtils.isEmpty(imgUrl4) || !CheckNetWork.detect(this)) {
				    		imageLoader.displayImage("", icon11, options);
							icon11.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_wo_up));
						}else {
							if (imgUrl4.contains(",")) {
								icon11.setBackgroundDrawable(null);
								imageLoader.displayImage(imgUrl4.split(",")[0], icon11, options);
							} 
				    		icon11.setScaleType(ScaleType.CENTER_CROP);
						}
				        break;
			   }   
	       }   
	    }
	    
	    // Runs on every restyle, so "index" always matches the tab last shown.
	    SharedPreferences.Editor editor = getSharedPreferences(this.getPackageName(), Activity.MODE_PRIVATE).edit();
		editor.putInt("index", tabHost.getCurrentTab()).commit();
	}  
    
    /**
     * Inflates one indicator: icon-font text plus an optional label. An empty label, such as a
     * blank name from the cached data, hides the label view. The typeface is loaded from assets on
     * each call.
     */
    private View getView(int i) {
    	View view = View.inflate(this, R.layout.tabcontent, null);
    	ImageView image = (ImageView) view.findViewById(R.id.image);
    	ImageView iconFont = (ImageView) view.findViewById(R.id.icon1);
    	TextView textView = (TextView) view.findViewById(R.id.text);
    	TextView iconFont1 = (TextView) view.findViewById(R.id.text1);
    	
    	Typeface iconfont = Typeface.createFromAsset(MainTab.this.getAssets(), "iconfont/iconfont1.ttf");
		iconFont1.setTypeface(iconfont);
		textView.setText(texts[i]);
		if (!TextUtils.isEmpty(texts[i])) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(texts[i]);
		} else {
			textView.setVisibility(View.GONE);
		}
		iconFont1.setTextSize(21);
		image.setVisibility(View.GONE);
    	switch (i) {
		    case 0:  
		    	iconFont1.setText(getResources().getString(R.string.icon_main_index));
		        break;
		        
		    case 1:  
		    	iconFont1.setTextSize(21);
		    	iconFont1.setText(getResources().getString(R.string.icon_main_project));
		        break;
		        
		    case 2:  
		    	iconFont1.setTextSize(21);
		    	iconFont1.setText(getResources().getString(R.string.icon_main_user));
		        break;
		        
		    case 3:  
		    	iconFont1.setText(getResources().getString(R.string.icon_main_more));
		        break;
    	}
		return  view;
    }
    
    /**
     * Builds a vertical layout of an icon-font TextView above a small grey label. The label's top
     * padding depends on BaseActivity.screenWidth.
     */
    private class TabView extends LinearLayout{  
        TextView iv1;
        TextView tv;  
        
        public TabView(Context c, int drawable, String label, int i){  
            super(c);  
            setGravity(Gravity.CENTER);  
            iv1 = new TextView(c);
            Typeface iconfont = Typeface.createFromAsset(MainTab.this.getAssets(), "iconfont/iconfont1.ttf");
            iv1.setTypeface(iconfont);
            iv1.setText(drawable);
            iv1.setGravity(Gravity.CENTER);
            iv1.setPadding(0, 12, 0, 0);
            iv1.setBackgroundColor(Color.TRANSPARENT);
            
            iv1.setTextColor(getResources().getColor(R.color.color999999));
            iv1.setTextSize(16);
            iv1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,0));
            iv1.setId(17+i);
            tv = new TextView(c);
            tv.setText(label);
            tv.setGravity(Gravity.CENTER);
            // Widths under 1000 get 1 px of top padding; all others get 7 px.
            if(BaseActivity.screenWidth < 1000){
            	tv.setPadding(0, 1, 0, 0);
            } else {
            	tv.setPadding(0, 7, 0, 0);
            }
            tv.setBackgroundColor(Color.TRANSPARENT);
           
            tv.setTextColor(getResources().getColor(R.color.color999999));
            tv.setTextSize(11);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,0));
            tv.setId(16+i);
            
            setOrientation(LinearLayout.VERTICAL);  
            addView(iv1);
            addView(tv);  
  	    
        }  
    } 
    
    
	/**
	 * Removes the floating view, if one was created, when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (floatView != null) {
			floatView.removeFloatView();
		}
		
	}
	
	/**
	 * 初始化图片加载工具
	 */
	private void initImageLoader() {
		// Images are cached on disk under BaseActivity.IMAGE_CACHE_PATH in the app's own cache
		// directory, with no size limit.
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				BaseActivity.IMAGE_CACHE_PATH);
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build();

		// The memory cache is an LRU of 12 * 1024 * 1024 = 12,582,912 bytes. Loader threads run at
		// NORM_PRIORITY - 2 = 3. LIFO order serves the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))// 设置内存的大小
				.memoryCacheSize(12 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir)) // 自定义缓存文件路径
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO) // 自定义线程队列的运行顺序
				.build();

		// Must run before any displayImage call; onCreate calls it before the first updateTab.
		ImageLoader.getInstance().init(config);
	}

}
