/*
 * Plays a short success animation for an added amount, then closes itself. bindUI writes the
 * amount into the purse text, hides it and starts two chains at once. In the first, the coin falls
 * in while spinning and then hands over to the amount text. In the second, the wallet waits,
 * bounces, then shrinks the whole purse layout and finishes the activity. The steps are linked
 * only by Handler delays and one ValueAnimator, so these timings set the order: coin gone at 500
 * ms, text visible at 600 ms, wallet bounce near 750 ms, shrink near 2750 ms and finish about 500
 * ms after that.
 */
package com.cyvazo.qsd.ui.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.cyvazo.qsd.utils.ThreeDRotateAnimation;
import com.eldatro.demo.R;

@SuppressLint("NewApi")
public class PurseSucDialog extends BaseActivity{
	private ImageView mCoinIv;
	private ImageView mWalletIv;
	private TextView mPurseTxt;
	/**
	 * Container that closeWallet scales down to nothing just before the activity finishes.
	 */
	private LinearLayout mPurseLayout;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside the window dismisses it, which can cut the animation short.
		setFinishOnTouchOutside(true);
		// Android requires window features to be requested before content is added, so this stays
		// ahead of the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.dialog_purse_invest);
		// A BitmapDrawable with no bitmap draws nothing, so the window background shows through
		// around the layout.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}
	@Override
	public void populateUI() {
		super.populateUI();
		mCoinIv = (ImageView) findViewById(R.id.coin_iv);
		mWalletIv = (ImageView) findViewById(R.id.wallet_iv);
		mPurseTxt = (TextView) findViewById(R.id.purse_money_txt);
		mPurseLayout = (LinearLayout) findViewById(R.id.purse_layout);
	}
	@Override
	public void bindUI() {
		super.bindUI();
		// Without extras the text keeps its layout value; otherwise the money string goes through
		// MyUtils.getNumber before being wrapped as "增加…元".
		Bundle extras = getIntent().getExtras();
		if (extras!=null) {
			String money = extras.getString("money");
			String nMoney = MyUtils.getNumber(money);
			mPurseTxt.setText("增加"+nMoney+"元");
		}
		// Stays hidden until startCoin's 600 ms runnable reveals it, after the coin has dropped
		// in.
		mPurseTxt.setVisibility(View.INVISIBLE);
		setAnimation();
		
	}
	@Override
	public void bindListener() {
		super.bindListener();
		mWalletIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap restarts both chains, which also schedules another closeWallet and
				// finish.
				setAnimation();
				
			}
		});
	}
	
	private void setAnimation(){
		startCoin();
		setWallet();
		
	}
	/**
	 * 开启金币的动画
	 */
	private void startCoin() {
		Animation mTranslateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
		ThreeDRotateAnimation d3Animation = new ThreeDRotateAnimation();
		d3Animation.setRepeatCount(10);
		// true makes both children share the set's interpolator, and setDuration pushes the set's
		// 1000 ms onto each child.
		AnimationSet animationSet = new AnimationSet(true );
		animationSet.setDuration(1000);
		animationSet.addAnimation(d3Animation);
		animationSet.addAnimation(mTranslateAnimation);
		mCoinIv.startAnimation(animationSet);
		// At 500 ms, halfway through the coin's fall, the coin is removed from layout and the
		// amount text starts its own animation.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mCoinIv.setVisibility(View.GONE);
				startMoney();
			}
		}, 500);
		// 100 ms after that the text becomes visible, and alpha is forced to 1 so it shows fully
		// opaque.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPurseTxt.setVisibility(View.VISIBLE);
				mPurseTxt.setAlpha(1.0f);
			}
		}, 600);
		
	}

	private void startMoney(){
		// Keyframes 1 → 0.4 → 0.6 → 1 over 600 ms squeeze the text horizontally and let it spring
		// back; scaleY holds at 1, so the height never changes.
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(mPurseTxt, "scaleX", new float[]{1f,0.40f,0.60f,1.0f});  
		scaleX.setDuration(600);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(mPurseTxt, "scaleY", new float[]{1f,1f,1f,1f});  
		scaleY.setDuration(600);
		Animation moneyAnim = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
		ThreeDRotateAnimation d3Animation = new ThreeDRotateAnimation();
		d3Animation.setRepeatCount(1);
		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new LinearInterpolator());
		set.playTogether(scaleX, scaleY);
		set.start();
		
		// The anim_top_out view animation runs alongside the property animators for the same 600
		// ms.
		AnimationSet animationSet = new AnimationSet(true );
		animationSet.setDuration(600);
		animationSet.addAnimation(moneyAnim);
		mPurseTxt.startAnimation(animationSet);
	}
	
	
	private void setWallet(){
		// Used only as a timer: fraction 0.75 of 1000 ms is reached at about 750 ms.
		final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		valueAnimator.setDuration(1000);
		valueAnimator.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = animation.getAnimatedFraction();
				if (value>=0.75) {
					// Cancelling stops further updates, so startWallet runs once; otherwise every
					// later frame past 0.75 would start another bounce.
					valueAnimator.cancel();
					startWallet();
				}
				
			}
		});
		valueAnimator.start();
		
	}
	private void startWallet() {
		// X goes 1 → 1.1 → 0.9 → 1 while Y goes 1 → 0.75 → 1.25 → 1, a squash then a stretch of
		// the wallet over 600 ms.
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(mWalletIv, "scaleX", new float[]{1f,1.10f,0.90f,1.0f});
		scaleX.setDuration(600);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(mWalletIv, "scaleY", new float[]{1f,0.75f,1.25f,1.0f});
		scaleY.setDuration(600);
		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new LinearInterpolator());
		set.playTogether(scaleX, scaleY);
		set.start();
		
		// The wallet stays on screen for 2000 ms after its bounce starts, and only then is the
		// purse closed.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				closeWallet();
			}
		}, 2000);
		
		
	}
	private void closeWallet() {
		// Both axes fall 1 → 0.6 → 0.2 → 0 linearly over 600 ms, shrinking the purse to a point
		// together with the zoom_exit animation.
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(mPurseLayout, "scaleX", new float[]{1f,0.60f,0.20f,0.00f});
		scaleX.setDuration(600);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(mPurseLayout, "scaleY", new float[]{1f,0.60f,0.20f,0.00f});
		scaleY.setDuration(600);
		Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_exit);
		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new LinearInterpolator());
		set.playTogether(scaleX, scaleY);
		set.start();
		
		AnimationSet animationSet = new AnimationSet(true );
		animationSet.setDuration(600);
		animationSet.addAnimation(mAnimation);
		mPurseLayout.startAnimation(animationSet);
		// finish runs at 500 ms, before the 600 ms shrink has fully played out.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, 500);
	}

	}
