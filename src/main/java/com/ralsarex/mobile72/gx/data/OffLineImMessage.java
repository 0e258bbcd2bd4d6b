package com.ralsarex.mobile72.gx.data;

import java.io.Serializable;

/** The chat message an OffLineMessage carries. */
public class OffLineImMessage implements Serializable {

    private static final long serialVersionUID = 1L;
}
