/*
 * Builds avatar image URLs by appending a user or group id to fixed host prefixes taken from
 * Consts.
 */
package com.ralsarex.mobile72.gx.utils;

import com.ralsarex.mobile72.gx.Consts;

public class AvatarUrlUtils {
    public static String getAvatarUrl(long userId) {
        return Consts.HOST_AVATAR + userId;
    }
    public static String getGroupUrl(long groupId) {
        return Consts.HOST_GROUP_AVATAR + groupId;
    }
}
