/*
 * Stand-in for Umeng social (com.umeng.socialize), written for this project with only the members
 * its code uses. It reaches no network.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

    private final SocializeConfig mConfig = new SocializeConfig();

    public SocializeConfig getConfig() {
        return mConfig;
    }
}
