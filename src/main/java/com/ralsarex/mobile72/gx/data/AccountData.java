package com.ralsarex.mobile72.gx.data;

import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.utils.AvatarUrlUtils;

/** The gx screens' view of the logged-in account (the app's own Account). */
public class AccountData {

    public int userType;
    /** 1 marks an account that came from another platform; the app's own accounts are 0. */
    public int origin;
    private final long userId;
    private final String userName;
    private final String loginname;

    public AccountData(Account account) {
        userId = account.getUserId();
        userName = account.getUserName();
        loginname = account.getAccountName();
        userType = account.getUserType();
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginname() {
        return loginname;
    }

    public int getUserType() {
        return userType;
    }

    public int getOrigin() {
        return origin;
    }

    /** 1: the account is the default (logged-in) one, which every AccountData is made from. */
    public int getDefaultUser() {
        return 1;
    }

    /** The account's city; the app's login names none. */
    public String getCityName() {
        return null;
    }

    public int getCityId() {
        return 0;
    }

    public String getAvatar() {
        return AvatarUrlUtils.getXXTAvatar(String.valueOf(userId));
    }
}
