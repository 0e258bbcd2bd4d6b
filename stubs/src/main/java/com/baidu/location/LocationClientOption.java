/*
 * Stand-in for Baidu location (com.baidu.location), written for this project with only the
 * members its code uses. Only the scan span changes what the stand-in client does.
 */
package com.baidu.location;

public class LocationClientOption {

    int mScanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes; under 1000 gives a single fix. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}
