/*
 * Reads the active network from ConnectivityManager to report whether a connection is up and what
 * kind it is. It also walks the device's network interfaces for an IPv4 address.
 */
package com.beldatec.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络状态：connectivity, the device's IP address and the network type (sent as request headers).
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing service and no active network come out as null. Every caller treats null
        // as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The first IPv4 address of an interface other than loopback, or "" when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Collections.list turns the Enumerations into lists so they can be looped over. The
            // interfaces are searched in the order the system returns them.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped. The first remaining address wins,
                    // even when later interfaces have others.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * "WIFI", "MOBILE" or "OTHER" for the active network, "NONE" when offline.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The connection is checked before the type, so a known but unconnected network reports
        // "NONE" and not its type.
        if (info == null || !info.isConnected()) return "NONE";
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            // Any other connected type, such as Ethernet or Bluetooth, is reported as "OTHER".
            default:
                return "OTHER";
        }
    }
}
