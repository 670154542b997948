/*
 * Keeps one Baidu LocationClient for the whole app behind a lazily built singleton. Each
 * requestLocation stores its callback in a single slot and starts the client. The registered
 * listener stops the client on the first answer, saves a non-null position in the static
 * lastLocation and hands the answer to the stored callback once. Because there is only one slot, a
 * second request made before the answer replaces the first callback, and only the second is told.
 */
package com.beldatec.android.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.beldatec.android.ZYBApplication;

/**
 * Asks Baidu location for one position at a time. The last position found stays in lastLocation
 * for the list and details requests.
 */
public class LocationHelper {

    /**
     * 最近一次定位结果，未定位成功时为null
     */
    public static BDLocation lastLocation;

    /**
     * Built on the first getInstance call and kept for the life of the process.
     */
    private static LocationHelper instance;

    private LocationClient locationClient;
    /**
     * Only one callback can wait at a time. It is cleared once it has been called.
     */
    private LocationCallback callback;

    private LocationHelper() {
        locationClient = new LocationClient(ZYBApplication.appContext);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // One position per request: the client is started again by the next one.
                locationClient.stop();
                if (location != null) {
                    // A failed fix passes null to the callback but keeps the earlier lastLocation.
                    lastLocation = location;
                }
                LocationCallback locationCallback = callback;
                // The slot is emptied before the callback runs. That way a callback which calls
                // requestLocation again keeps its new callback instead of having it wiped
                // afterwards.
                callback = null;
                if (locationCallback != null) {
                    locationCallback.onLocation(location);
                }
            }
        });
    }

    /**
     * Synchronized so that two threads calling it at once cannot build two clients.
     */
    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Reports the position once, on the main thread; null when none could be had.
     */
    public void requestLocation(LocationCallback callback) {
        this.callback = callback;
        // Starting the client asks for a fix. The listener above stops it again when the answer
        // comes.
        locationClient.start();
    }

    public interface LocationCallback {
        void onLocation(BDLocation location);
    }
}
