/*
 * Builds avatar image URLs in two ways. Size variants append a size segment ("small", "middle" or
 * "big") to a given base URL. The other form is a fixed-path JPEG URL on Consts.host(), port 8081,
 * named by user id.
 */
package com.telnenix.android.school.utils;

import com.telnenix.android.school.Consts;

public class AvatarUrlUtils {

	public static final String OPTION_SMALL = "small";
	public static final String OPTION_MIDDLE = "middle";
	public static final String OPTION_LARGE = "big";

	public static String getSmallAvatarUrl(String avatarSpringUrl) {
		return getAvatarUrl(avatarSpringUrl, OPTION_SMALL);
	}

	public static String getMiddleAvatarUrl(String avatarSpringUrl) {
		return getAvatarUrl(avatarSpringUrl, OPTION_MIDDLE);
	}

	public static String getLargeAvatarUrl(String avatarSpringUrl) {
		return getAvatarUrl(avatarSpringUrl, OPTION_LARGE);
	}

	/**
	 * Adds a separator only when one is missing: "a/b" with "small" gives "a/b/small", and "a/b/"
	 * gives the same. A null base URL throws when endsWith is called.
	 */
	public static String getAvatarUrl(String avatarSpringUrl, String option) {
		if (avatarSpringUrl.endsWith("/")) {
			return new StringBuilder(avatarSpringUrl).append(option).toString();
		}
		return new StringBuilder(avatarSpringUrl).append("/").append(option)
				.toString();
	}

	/** 小头像URL */
	public static String getXXTAvatar(String userid) {
		return "http://" + Consts.host() + ":8081/classSpace/upload/header/small/"
				+ userid + ".jpg";
	}

	/**
	 * Same as getXXTAvatar, but uses the "mid" folder.
	 */
	public static String getXXTMidAvatar(String userid) {
		return "http://" + Consts.host() + ":8081/classSpace/upload/header/mid/"
				+ userid + ".jpg";
	}

}
