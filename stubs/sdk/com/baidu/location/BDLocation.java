/*
 * Stand-in for the Baidu location SDK's position (com.baidu.location.BDLocation, a vendor jar no
 * registry serves): a fix's coordinates and, when one was found, its street address.
 */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String addrStr;

    /**
     * The values are fixed at construction; Baidu's BDLocation has setters and many more fields.
     */
    public BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The address, or null when none was found for the position. */
    public String getAddrStr() {
        return addrStr;
    }
}
