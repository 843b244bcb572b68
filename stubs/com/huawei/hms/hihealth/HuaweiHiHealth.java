/*
 * Stand-in for Huawei Health Kit: the phone's health app and its services are not served.
 */
package com.huawei.hms.hihealth;

import android.content.Context;

/** Hands out the controllers; their state lives in HuaweiHealthApp. */
public class HuaweiHiHealth {
    public static SettingController getSettingController(Context context) {
        return new SettingController();
    }

    public static DataController getDataController(Context context) {
        return new DataController();
    }

    public static ConsentsController getConsentsController(Context context) {
        return new ConsentsController();
    }
}
