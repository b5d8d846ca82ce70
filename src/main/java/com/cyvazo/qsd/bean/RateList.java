/*
 * Pairs a duration with a reward rate, both kept as Strings.
 */
package com.cyvazo.qsd.bean;

public class RateList {
	private String duration;
	private String rewardRate;

	public String getDuration() {
		return duration;
	}

	public String getRewardRate() {
		return rewardRate;
	}
}
