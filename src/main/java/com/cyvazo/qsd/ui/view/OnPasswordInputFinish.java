/*
 * Single no-argument callback, inputFinish, for implementers to receive notification.
 */
package com.cyvazo.qsd.ui.view;

public interface OnPasswordInputFinish {
	void inputFinish();
}
