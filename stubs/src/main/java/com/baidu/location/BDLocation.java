/*
 * Stand-in for Baidu location (com.baidu.location), written for this project with only the
 * members its code uses: a latitude and a longitude.
 */
package com.baidu.location;

public class BDLocation {

    private double mLatitude;
    private double mLongitude;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }
}
