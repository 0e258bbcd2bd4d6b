package com.ralsarex.mobile72.gx.http;

/** One part of a multipart request: type 1 is a text field, type 2 a file. */
public class ParamItem {

    public final String name;
    public final Object value;
    public final int type;

    public ParamItem(String name, Object value, int type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
