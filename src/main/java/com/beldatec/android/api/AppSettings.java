package com.beldatec.android.api;

import com.beldatec.android.data.AppHelper;

/**
 * App settings: the backend base address (ends with '/') and the local storage root.
 */
public class AppSettings {

    /**
     * Base of every endpoint and upload address; the system property "beldatec.server" points it
     * elsewhere.
     */
    public static String serverUrl = System.getProperty("beldatec.server", "http://127.0.0.1:8390/");

    /**
     * Root of the cached files ("/data/…") and the voice recordings ("/voice/…"): the same
     * directory as AppHelper.storageDir.
     */
    public static String storageRoot = AppHelper.storageDir;
}
