package com.ralsarex.mobile72.gx.data.http;

import java.io.Serializable;

/** The class whose members a member grid shows. */
public class ClassInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
