/*
 * Stand-in for Umeng social (com.umeng.socialize), written for this project with only the members
 * its code uses. Sign-in services are not rebuilt: it does nothing.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
