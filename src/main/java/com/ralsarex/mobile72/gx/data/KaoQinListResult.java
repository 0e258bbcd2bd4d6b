/*
 * Serializable wrapper around a list of Attendance records, exposed through a getter and setter;
 * the list stays null until setKqList is called.
 */
package com.ralsarex.mobile72.gx.data;

import com.ralsarex.mobile72.gx.parent.data.http.Attendance;

import java.io.Serializable;
import java.util.List;

public class KaoQinListResult implements Serializable {

    private static final long serialVersionUID = 2300509139454417788L;
    private List<Attendance> kqList;

    public List<Attendance> getKqList() {
        return kqList;
    }

    public void setKqList(List<Attendance> kqList) {
        this.kqList = kqList;
    }
}
