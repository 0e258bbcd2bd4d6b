/*
 * Stand-in for Umeng social (com.umeng.socialize), written for this project with only the members
 * its code uses. It reaches no network.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
