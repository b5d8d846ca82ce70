// Stand-in for the youth banner library's click listener; no network.
package com.youth.banner.listener;

public interface OnBannerListener {
	void OnBannerClick(int position);
}
