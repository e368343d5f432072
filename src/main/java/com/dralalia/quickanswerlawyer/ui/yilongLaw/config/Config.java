/*
 * Reports which build mode the fixed MODE string selects; each check compares MODE with one
 * literal, so at most one returns true.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw.config;

public class Config {
    private static final String MODE = "PRODUCTION";  // "PRODUCTION" "DEBUG" "DEVICE_USB_CONNECTED"

    public static boolean isDebugMode() {
        return "DEBUG".equals(MODE);
    }

    public static boolean isProductionMode() {
        return "PRODUCTION".equals(MODE);
    }

    public static boolean isDeviceConnectedWithUsbMode() {
        return "DEVICE_USB_CONNECTED".equals(MODE);
    }
}
