/*
 * Serializable sign-in entry holding a date, sign and award flags, and a continuous count kept as
 * text. It also holds named award groups, and each group lists its awards with a name and type
 * message.
 */
package com.cyvazo.qsd.bean;

import java.io.Serializable;

/**
 * Every nested class also implements Serializable, because serializing an entry walks its award
 * arrays and any member that is not serializable would make it fail.
 */
public class SignInInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private AwardContainer[] awardContainerList;
	private String continuousTimes;
	private int isHavaAward;
	private int isSign;
	private String signInDate;

	public AwardContainer[] getAwardContainerList() {
		return awardContainerList;
	}

	public String getContinuousTimes() {
		return continuousTimes;
	}

	public int getIsHavaAward() {
		return isHavaAward;
	}

	public int getIsSign() {
		return isSign;
	}

	public String getSignInDate() {
		return signInDate;
	}

	/**
	 * Named group of awards; getActivityAwardBOList returns the held array itself, not a copy.
	 */
	public static class AwardContainer implements Serializable {
		private static final long serialVersionUID = 1L;

		private Award[] activityAwardBOList;
		private String name;

		public Award[] getActivityAwardBOList() {
			return activityAwardBOList;
		}

		public String getName() {
			return name;
		}
	}

	public static class Award implements Serializable {
		private static final long serialVersionUID = 1L;

		private String name;
		private String typeMsg;

		public String getName() {
			return name;
		}

		public String getTypeMsg() {
			return typeMsg;
		}
	}
}
