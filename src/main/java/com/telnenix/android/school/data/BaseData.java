/*
 * Common Serializable base for the data classes; its toString just uses Object's default.
 */
package com.telnenix.android.school.data;

import java.io.Serializable;

public class BaseData implements Serializable {
    private static final long serialVersionUID = -3315314175507739235L;

    @Override
    public String toString() {
        return super.toString();
    }
}
