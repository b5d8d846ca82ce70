/*
 * Declares the contract for an elastic pull-down header: four state constants, methods to show or
 * hide its arrow, progress bar and last-update label, set its text, animate it, and expose its
 * view and height.
 */
package com.cyvazo.qsd.ui.view.pullDown;

import android.view.View;
import android.view.animation.Animation;

public interface IPullDownElastic {
	
	public static final int RELEASE_To_REFRESH = 0;
	public static final int PULL_To_REFRESH = 1;
	public static final int REFRESHING = 2;
	public static final int DONE = 3;
	
	public void showLastUpdate(int visibility);
	
	public void showProgressBar(int visibility);
	
	public void showArrow(int visibility);
	
	public void setLastUpdateText(String text);
	
	public void startAnimation(Animation anim);
	
	public void clearAnimation();
	
	public View getElasticLayout();	
	
	public void setTips(String tips);	
	
	/**
	 * state takes one of the four constants above; nothing here enforces that.
	 */
	public void changeElasticState(int state, boolean isInAnimation);	
	
	public int getElasticHeight();	
	
	
}
