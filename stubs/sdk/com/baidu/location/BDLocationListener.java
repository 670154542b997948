/*
 * Stand-in for the Baidu location SDK's callback (com.baidu.location.BDLocationListener, a vendor
 * jar no registry serves).
 */
package com.baidu.location;

public interface BDLocationListener {
    /** location is null when no position could be had. */
    void onReceiveLocation(BDLocation location);
}
