/*
 * Shows a five-second countdown screen and then opens MainTab on its fourth tab (index 3), unless
 * the user leaves first. One Handler drives a Runnable that reschedules itself each second, and
 * every exit path removes it so it cannot start MainTab later. The two buttons lead to
 * InvestActivity or to MainTab at index 1. Each exit also records the R.string.a8 value through
 * setComeFrom. Each pause reports mComeFrom, that same string and the seconds since the activity
 * was built through ActionAsyncTask.
 */
package com.cyvazo.qsd.ui.project;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvazo.qsd.ui.ActionAsyncTask;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.my.InvestActivity;
import com.eldatro.demo.R;

public class SuccessActivity extends BaseActivity{
	private TextView mCountTxt;
	private Button mTouzBtn;
	private Button mProjectBtn;
	/**
	 * Set when the activity object is built; onPause turns the gap into whole seconds, so 4,700 ms
	 * reports 4.
	 */
	private long mStart = System.currentTimeMillis();
	private String mComeFrom = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.success);
	}
	@Override
	protected void onDestroy() {
		// Without this, a pending tick could still start MainTab after the screen is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	@Override
	public void populateUI() {
		super.populateUI();
		mCountTxt = (TextView)findViewById(R.id.count_txt);
		mTouzBtn = (Button)findViewById(R.id.tz_btn);
		mProjectBtn = (Button)findViewById(R.id.project_btn);
	}
	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("投资");
		// The first tick comes one second after binding; after that the runnable reposts itself.
		handler.postDelayed(runnable, 1000);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			mComeFrom = bundle.getString("comeFrom");
		}
		mComeFrom = getComeFrom();
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mLeftTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				handler.removeCallbacks(runnable);
			}
		});
		mTouzBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("comeFrom", getString(R.string.a8));
				setComeFrom(getString(R.string.a8));
				finishActivity(InvestActivity.class, bundle);
				handler.removeCallbacks(runnable);
			}
		});
		mProjectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SuccessActivity.this, MainTab.class);
			     Bundle bundle = new Bundle();
			     bundle.putInt("index", 1);
			     bundle.putString("comeFrom", getString(R.string.a8));
			     setComeFrom(getString(R.string.a8));
			     intent.putExtras(bundle);
			     intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				handler.removeCallbacks(runnable);
			}
		});
	}

	/**
	 * Ticks left, shared by the runnable: the first run shows 4秒, and the fifth run reaches 0 and
	 * navigates, about five seconds in.
	 */
	int count = 5;
	 Handler handler = new Handler();
     // Counts down once a second, then opens the main tab
     Runnable runnable = new Runnable() {  
     
        @Override  
        public void run() { 
        	// The count drops before display, so 5 itself is never shown by this code.
        	count--;
        	mCountTxt.setText(String.valueOf(count)+"秒");
        	if(count==0){
        		Intent intent = new Intent(SuccessActivity.this, MainTab.class);
    			Bundle bundle = new Bundle();
    			bundle.putInt("index", 3);
    			bundle.putString("comeFrom", getString(R.string.a8));
    			setComeFrom(getString(R.string.a8));
    			intent.putExtras(bundle);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
    			finish();
        	}else{
        		// Only a nonzero count schedules another tick, so the chain stops by itself once
        		// it navigates.
        		handler.postDelayed(this, 1000);
        	}
            
        }  
    }; 
	@Override
	public void finish() {
		super.finish();
		// Runs for every finish path, including the countdown, the buttons and the back text.
		setComeFrom(getString(R.string.a8));
	}
	@Override
	protected void onPause() {
		super.onPause();
		long end = System.currentTimeMillis();
		long times = (end-mStart)/1000;
		// Runs on every pause, not only the final one, so one visit can send several reports, each
		// measured from mStart.
		new ActionAsyncTask(this){}.execute(mComeFrom, getString(R.string.a8),String.valueOf(times));
	}
	
}
