/*
 * Stand-in for Baidu location (com.baidu.location), written for this project with only the
 * members its code uses.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
