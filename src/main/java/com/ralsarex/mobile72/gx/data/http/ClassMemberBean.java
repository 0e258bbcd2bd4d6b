package com.ralsarex.mobile72.gx.data.http;

import java.io.Serializable;

/** A member of a class as the class member lists show it; userRole 1 marks a teacher. */
public class ClassMemberBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;
    private String nickName;
    private String avatar;
    private int userRole;

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getUserRole() {
        return userRole;
    }
}
