/*
 * Runs one gesture-password screen in one of three modes, chosen from the launching intent's
 * extras. Edit checks the stored key, then takes a new drawing and a matching confirmation. Verify
 * compares a drawing with the stored key and, on a match, clears it and closes. With neither flag
 * set, the screen takes a drawing and a matching confirmation. Each finished gesture goes through
 * one listener that branches on the mode, and the cancel label either steps back one stage or
 * closes the screen. The view fields are looked up in populateUI and must be set before
 * bindListener attaches listeners to them.
 */
package com.cyvazo.qsd.ui.protal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.view.GestureLockView;
import com.eldatro.demo.R;

/**
 * 设置、修改与验证手势密码
 * 
 */
public class GestureLockActivity extends BaseActivity {
	
	private GestureLockView mGestureLockView;
	private TextView mGestureLockTxt;
	/**
	 * Only read in plain set mode: true while waiting for the first drawing, false while waiting
	 * for the confirmation.
	 */
	private boolean first=true;
	private boolean mIsEdit=false;
	private boolean mIsVerify=false;
	private TextView mCancelTxt;
	/**
	 * Only read when mIsEdit is set.
	 */
	private int status=0;//0初始，1新密码，2再次设置
	/**
	 * Holds the first accepted new drawing until it is confirmed, and is null after a reset.
	 */
	private String mNewKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.gesture_lock);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mGestureLockView=(GestureLockView)findViewById(R.id.gesture_lockview);
		mGestureLockTxt=(TextView)findViewById(R.id.set_gesture_txt);
		mCancelTxt=(TextView)findViewById(R.id.set_gesture_cancel);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		// With a stored key the prompt asks for it, but extras, when present, replace this prompt
		// below.
		if(!TextUtils.isEmpty(getGestureKey())){
			mGestureLockTxt.setText("请输入手势密码");
		}
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			// Missing flags read as false, so with no extras the screen runs in plain set mode.
			mIsEdit=extras.getBoolean("isEdit");
			mGestureLockTxt.setText("请绘制手势密码");
			mIsVerify=extras.getBoolean("isVerify");
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mGestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener(){
			@Override
			public void OnGestureFinish(String password) {
				// Edit is checked before verify, so when both flags are true the edit flow runs.
				if(mIsEdit){
					if(status==0){
						// The old key is checked against the password passed in, while the later
						// steps read the drawing from the view.
						if(getGestureKey().equals(password)){
							status=1;
							mGestureLockTxt.setText("请绘制新的手势密码");
							mGestureLockTxt.setTextColor(getResources().getColor(R.color.color666666));
						}else{
							mGestureLockTxt.setText("手势密码错误，请重新绘制");
							mGestureLockTxt.setTextColor(getResources().getColor(R.color.coloree3c2a));
						}
					}else if(status==1){
						String gestureKey = mGestureLockView.getGestureKey();
						// A drawing shorter than four characters is rejected, and status stays 1.
						if(gestureKey.length()<4){
							//设置少于4个点
							mGestureLockTxt.setText("至少连续绘制4个点");
							mGestureLockTxt.setTextColor(getResources().getColor(R.color.coloree3c2a));
						}else{
							status=2;
							mGestureLockTxt.setText("请再次绘制手势密码");
							mCancelTxt.setText("重设");
							mGestureLockTxt.setTextColor(getResources().getColor(R.color.color666666));
							first=false;
							// The first drawing is held in a separate field, so the confirm step
							// below compares the next drawing against it and the current key
							// stays until the new one is confirmed.
							mNewKey=mGestureLockView.getGestureKey();
						}
					}else{
						// Only an exact match saves the key; a mismatch keeps status 2, so the
						// user can draw again or reset.
						if(mGestureLockView.getGestureKey().equals(mNewKey)){
							setGestureKey(mNewKey);
							mGestureLockTxt.setText("手势密码设置成功");
							mGestureLockTxt.setTextColor(getResources().getColor(R.color.color666666));
							finish();
						}else{
							mGestureLockTxt.setText("与上次绘制不一致，请重新绘制");
							mGestureLockTxt.setTextColor(getResources().getColor(R.color.coloree3c2a));
						}
					}
					return;
				}
				if(mIsVerify){
					//验证手势密码
					if(getGestureKey().equals(password)){
						// A correct drawing clears the stored key with an empty string before the
						// screen closes.
						setGestureKey("");
						finish();
					}else{
						mGestureLockTxt.setText("手势密码错误，请重新绘制");
						mGestureLockTxt.setTextColor(getResources().getColor(R.color.coloree3c2a));
					}
					return;
				}
				if(first){
					String gestureKey = mGestureLockView.getGestureKey();
					if(gestureKey.length()<4){
						//设置少于4个点
						mGestureLockTxt.setText("至少连续绘制4个点");
						mGestureLockTxt.setTextColor(getResources().getColor(R.color.coloree3c2a));
					}else{
						mGestureLockTxt.setText("请再次绘制手势密码");
						mCancelTxt.setText("重设");
						mGestureLockTxt.setTextColor(getResources().getColor(R.color.color666666));
						first=false;
						// The first drawing is held in mNewKey; the else branch then compares
						// the next drawing with it, and resetting clears it.
						mNewKey=mGestureLockView.getGestureKey();
					}
				}else{
					// For example, drawings 1235 and then 1236 differ, so nothing is saved and the
					// user is asked to redraw while first stays false.
					if(mGestureLockView.getGestureKey().equals(mNewKey)){
						setGestureKey(mNewKey);
						mGestureLockTxt.setText("手势密码设置成功");
						mGestureLockTxt.setTextColor(getResources().getColor(R.color.color666666));
						finish();
					}else{
						mGestureLockTxt.setText("与上次绘制不一致，请重新绘制");
						mGestureLockTxt.setTextColor(getResources().getColor(R.color.coloree3c2a));
					}
				}
			}
			
		});
		mCancelTxt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mIsEdit){
					// In the confirm step, cancel goes back to step 1 and clears the pending new key;
					// in any other step it closes the screen.
					if(status==2){
						status=1;
						mGestureLockTxt.setText("请绘制新的手势密码");
						mGestureLockTxt.setTextColor(getResources().getColor(R.color.color666666));
						mCancelTxt.setText("取消");
						mNewKey=null;
					}else{
						finish();
					}
					return;
				}
				if(mIsVerify){
					finish();
					return;
				}
				// After a first drawing, cancel acts as reset and returns to the first step;
				// before it, cancel closes the screen.
				if(!first){
					first=true;
					//重设新密码
					mGestureLockTxt.setText("请设置手势密码");
					mGestureLockTxt.setTextColor(getResources().getColor(R.color.color666666));
					mCancelTxt.setText("取消");
					mNewKey=null;
				}else{
					//取消
					finish();
				}
			}
		});
	}
}
