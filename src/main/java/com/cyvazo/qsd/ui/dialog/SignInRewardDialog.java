/*
 * An activity styled as a dialog that shows either a plain message or a sign-in result, built from
 * the extras of the Intent that started it. populateUI finds the views, and bindUI and
 * bindListener then fill and wire them, so it has to run before both. In the reward case the text
 * of the confirm button acts as a mode flag: bindUI sets it, and the click handler compares it to
 * decide between opening MainTab and just closing. Rewards come from the first award container of
 * the SignInInfo extra and are shown through RewardAdapter after null entries are dropped.
 */
package com.cyvazo.qsd.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.SignInInfo;
import com.cyvazo.qsd.bean.SignInInfo.Award;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.List;

public class SignInRewardDialog extends BaseActivity{
	private Button mSureBtn,mCloseBtn;
	private TextView mMsgTxt;
	private TextView mMsgTitleTxt;
	private ListView mListView;
	private LinearLayout mCloseLayout;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the window do not close it, so only the close controls and the confirm
		// button can dismiss it.
		setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//隐藏状态栏
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.sign_in_reward_dialog);
		// An empty BitmapDrawable draws nothing, so the window has no background of its own and
		// only the layout's shape is visible.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		mSureBtn = (Button) findViewById(R.id.sure_btn);
		mMsgTxt = (TextView) findViewById(R.id.dialog_msg_txt);
		mMsgTitleTxt = (TextView) findViewById(R.id.dialog_title_txt);
		mListView = (ListView) findViewById(R.id.signin_reward_listview);
		mCloseLayout = (LinearLayout) findViewById(R.id.close_layout);
		mCloseBtn = (Button) findViewById(R.id.close_btn);
		
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		// With no extras at all, every view keeps its layout defaults.
		if(getIntent().getExtras()!=null){
			String mMsgid = getIntent().getExtras().getString("message");
			// A missing flag counts as false, so callers that send only "message" get the
			// plain-message branch.
			boolean isSignin = getIntent().getExtras().getBoolean("isSignin",false);
			if(isSignin){
				String count = getIntent().getExtras().getString("count");
				mMsgTitleTxt.setVisibility(View.VISIBLE);
				mMsgTxt.setText("您本月已连续签到"+count+"天，请再接再厉！");
				boolean isReward = getIntent().getExtras().getBoolean("isReward");
				// The reward branch replaces the streak text set just above, so only the reward
				// name is shown.
				if(isReward){	
					mCloseLayout.setVisibility(View.VISIBLE);
					// This exact label is what the confirm click handler matches, so changing it
					// here alone would turn the button into a plain close.
					mSureBtn.setText("立即使用");
					// The "reward" extra must be a SignInInfo whose award container array has at
					// least one element; only index 0 is read.
					SignInInfo sign = (SignInInfo) getIntent().getExtras().get("reward");
					mMsgTxt.setText("恭喜您获得"+sign.getAwardContainerList()[0].getName());
					mListView.setVisibility(View.VISIBLE);
					List<Award> list = new ArrayList<SignInInfo.Award>();
					Award[] data = sign.getAwardContainerList()[0].getActivityAwardBOList();
					// Null slots are skipped so that RewardAdapter.getView never receives a null
					// Award.
					for (int i = 0; i < data.length; i++) {
						if(data[i]!=null){
							list.add(data[i]);
						}
					}
					RewardAdapter adapter = new RewardAdapter(this, list);
					mListView.setAdapter(adapter);
				}
			}else{
				mMsgTxt.setText(mMsgid);
				// INVISIBLE hides the title but keeps its space in the layout.
				mMsgTitleTxt.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		mCloseLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCloseBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSureBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Matches the label set in bindUI; any other text, as in the plain-message and
				// non-reward cases, just closes.
				if(mSureBtn.getText().toString().equals("立即使用")){
					Intent intent = new Intent(SignInRewardDialog.this,MainTab.class);
					Bundle mbundle =new Bundle();
					// The value 1 is passed to MainTab as the "index" extra and also written under
					// the same key in preferences below.
					mbundle.putInt("index", 1);
					intent.putExtras(mbundle);
					startActivity(intent);
					finish();
					// This is the package-named preferences file, the same one the record fragment
					// reads its credentials and token from.
					SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
					Editor editor = settings.edit();
					editor.putInt("index", 1);
					editor.commit();
				}else{
					finish();	
				}
			}
		});
	}
	
	/**
	 * 奖励adapter
	 */
	public class RewardAdapter extends BaseAdapter {
		Context context;
		List<Award> list;
		public RewardAdapter(Context ctx, List<Award> items) {
			list = items;	
			context = ctx;
		}
		/**
		 * Replaces the list reference without notifying, so the caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void setData(List<Award> mList) {
			list = mList;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Row position is used as the id, so ids are not stable when the list changes.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when none is recycled; its child views are cached in a
			// ViewHolder tag so reused rows skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(SignInRewardDialog.this).inflate(R.layout.signin_reward_item,null);
				viewHolder = new ViewHolder();
				viewHolder.discount = (TextView) convertView.findViewById(R.id.reward_txt);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.signin_img);
				viewHolder.layoutBg = (RelativeLayout) convertView.findViewById(R.id.rl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Award data = list.get(position);
			viewHolder.discount.setText(data.getName());
			
			// A type message containing the red-packet word selects the red background and icon;
			// every other type gets the alternative pair.
			if(data.getTypeMsg().contains("红包")){
				viewHolder.layoutBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.redpack_listitem_bg4));
				viewHolder.icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.signin_reward_red));
			}else{
				viewHolder.layoutBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.redpack_listitem_bg5));
				viewHolder.icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.signin_reward_jxq));
			}
			
			return convertView;

		}
		 /**
		  * Per-row cache of the three child views that getView updates.
		  */
		 class ViewHolder{
	        	RelativeLayout layoutBg;
	        	TextView discount;
	        	ImageView icon;
	        }
	}
	
	}
