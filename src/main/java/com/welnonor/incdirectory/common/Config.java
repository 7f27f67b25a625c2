/*
 * Static settings shared across the app: list filters, the server endpoint choice, refresh flags,
 * version data and the selected menu index, all read and written directly by other classes.
 */
package com.welnonor.incdirectory.common;

import android.content.Intent;

public class Config {
    public static Intent currentActivity = null;

    public static String filterName = "";
    public static String filterDay = "";
    public static String filterTime = "";
    public static String filterTime_24hr = "";

    /**
     * When true, ChatService uses its development endpoint; a non-empty serverUrl overrides either
     * choice.
     */
    public static Boolean isDevelopment = false;

    /**
     * When set (for example "http://127.0.0.1:8080"), ChatService and HttpService post to
     * serverUrl + "/ws_chat.php" and serverUrl + "/ws_download.php" instead.
     */
    public static String serverUrl = "";

    public static boolean refresh = false;

    public static boolean isLatestDataVersion = false;

    public static int appVersionCode = 0;

    public static String dataVersion = "";

    public static int selectedMenuIndex = 0;

    public static boolean isRefreshMessages = false;
    public static boolean isFav = false;

}
