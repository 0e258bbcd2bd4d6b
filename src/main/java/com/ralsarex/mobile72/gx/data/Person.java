package com.ralsarex.mobile72.gx.data;

/** A person chosen or shown on a gx screen (a group member, the account's child). */
public class Person {

    private long id;
    private String name;
    private String useravatar;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUseravatar() {
        return useravatar;
    }

    public void setUseravatar(String useravatar) {
        this.useravatar = useravatar;
    }
}
