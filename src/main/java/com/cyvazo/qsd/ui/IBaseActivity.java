/*
 * Declares what a screen implements: hooks that fill in its views, set them up and wire their
 * listeners. It also declares accessors for the launch intent and screen orientation, a background
 * check, and factories for list, info, alert and yes/no dialogs.
 */
package com.cyvazo.qsd.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.List;

public interface IBaseActivity {

	public void populateUI();

	public void bindUI();

	public void bindListener();


	Intent getCurrentIntent();

	public <T> Dialog newListDialog(String title, List<T> list, BaseActivityHelper.DialogClickListener<T> clickListener, boolean cancelable);

	AlertDialog newInfoDialog(int titleId, int messageId);

	public boolean isPortraitMode();

	public boolean isLandscapeMode();

	public boolean isApplicationBroughtToBackground();

	public AlertDialog newAlertDialog(int titleId, int messageId);

	public AlertDialog newYesNoDialog(int messageId, int titleId, DialogInterface.OnClickListener onClickListener);

}
