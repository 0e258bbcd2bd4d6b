/*
 * Stand-in for Umeng social (com.umeng.socialize), written for this project with only the members
 * its code uses: no single sign-on handler is ever registered.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
