/*
 * Static helpers: a check whether another package's activity is on top of the current task, and
 * builders for a one-button message dialog, a tappable list dialog and a two-button confirm
 * dialog. The builders only create dialogs; callers decide when to show them.
 */
package com.cyvazo.qsd.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * BaseActivity 用到的对话框构建和前后台判断。
 */
public class BaseActivityHelper {

	/**
	 * Receives the tapped row's index and the element at that index in the list given to
	 * newListDialog.
	 */
	public interface DialogClickListener<T> {
		void onClick(int position, T item);
	}

	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top running task is inspected; a null or empty result makes the method return
		// false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			// True only when the top activity belongs to a different package; a null top activity
			// also yields false.
			if (topActivity != null
					&& !topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static AlertDialog newMessageDialog(Context context, String title,
			String message, int iconId) {
		return new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setIcon(iconId)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	public static <T> Dialog newListDialog(Context context, String title,
			final List<T> listItems, final DialogClickListener<T> listener,
			final boolean closeOnSelect) {
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<T>(context,
				android.R.layout.simple_list_item_1, listItems));
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title).setView(listView).create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismissal happens before the listener runs, so the listener sees the dialog
				// already closed.
				if (closeOnSelect) {
					dialog.dismiss();
				}
				listener.onClick(position, listItems.get(position));
			}
		});
		return dialog;
	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument,
	 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static AlertDialog newYesNoDialog(Context context, String title,
			String message, int iconId,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setIcon(iconId)
				.setPositiveButton("确定", listener)
				.setNegativeButton("取消", listener).create();
	}
}
