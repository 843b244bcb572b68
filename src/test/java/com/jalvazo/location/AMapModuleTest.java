/*
 * Drives the location module through the Phone fixture. Each test builds a "Xiaomi" phone from
 * JSON naming the permissions its prompt grants and, optionally, the fix the device reports, then
 * calls module methods by name and checks the JSON answers. Permissions can also be granted
 * directly on the Robolectric application, and the status calls read these without prompting.
 * Reported fixes come back converted from WGS-84 to GCJ-02, shifted only inside China. Start, stop
 * and close are checked against the receiver, notifications and foreground service they leave
 * behind.
 */
package com.jalvazo.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvazo.example.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class AMapModuleTest {
    /**
     * Each fix string starts with a comma so phone() can append it after the grants array; this
     * one is a GPS fix inside China with accuracy 5 and speed 2, and NETWORK_FIX is a network fix
     * with accuracy 20 and no speed.
     */
    private static final String FIX = ",\"location\":{\"provider\":\"gps\",\"latitude\":39.9087,\"longitude\":116.3975,\"accuracy\":5,\"speed\":2}";
    private static final String NETWORK_FIX = ",\"location\":{\"provider\":\"network\",\"latitude\":31.2304,\"longitude\":121.4737,\"accuracy\":20}";

    /**
     * phone("", FIX) builds {"grants":[],"location":{...}}; grants must be quoted permission names
     * separated by commas.
     */
    private static Phone phone(String grants, String more) throws Exception {
        return new Phone("Xiaomi", JSON.parseObject("{\"grants\":[" + grants + "]" + more + "}"));
    }

    /**
     * Grants straight on the shadow application, with no prompt, so a Phone built earlier sees the
     * grant on its next call.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void statusAndAccuracyFollowTheGrants() throws Exception {
        Phone phone = phone("", "");
        JSONObject status = phone.answer("AMapModule.authorizationStatus", "{}");
        // With nothing granted, both the status and the accuracy answer -1.
        assertEquals(-1, status.getIntValue("status"));
        assertEquals(-1, phone.answer("AMapModule.authorizationLocationAccuracy", "{}").getIntValue("accuracy"));
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Coarse alone reads as a when-in-use grant of approximate location, and the accuracy
        // answers 2.
        assertEquals("仅在使用时允许（粗略位置）", phone.answer("AMapModule.authorizationStatus", "{}").getString("message"));
        assertEquals(2, phone.answer("AMapModule.authorizationLocationAccuracy", "{}").getIntValue("accuracy"));
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Fine plus background gives status 1 and the high-accuracy text.
        assertEquals(1, phone.answer("AMapModule.authorizationStatus", "{}").getIntValue("status"));
        assertEquals("高精度位置", phone.answer("AMapModule.authorizationLocationAccuracy", "{}").getString("accuracyTxt"));
    }

    @Test
    public void requestsAnswerFromThePrompt() throws Exception {
        Phone refusing = phone("", "");
        JSONObject refused = refusing.answer("AMapModule.requestWhenInUseAuthorization", "{}");
        // The prompt grants nothing, so the answer is -1 with the permission-denied text.
        assertEquals(-1, refused.getIntValue("status"));
        assertEquals("权限被拒绝", refused.getString("statusTxt"));
        // Approximate location alone is a when-in-use grant, and is answered as one once held.
        Phone coarse = phone("\"android.permission.ACCESS_COARSE_LOCATION\"", "");
        assertEquals(2, coarse.answer("AMapModule.requestWhenInUseAuthorization", "{}").getIntValue("status"));
        assertEquals(2, coarse.answer("AMapModule.requestWhenInUseAuthorization", "{}").getIntValue("status"));

        Phone phone = phone("\"android.permission.ACCESS_FINE_LOCATION\",\"android.permission.ACCESS_COARSE_LOCATION\","
                + "\"android.permission.ACCESS_BACKGROUND_LOCATION\"", "");
        // Asking for when-in-use yields 2 even though the prompt would grant background too;
        // asking for always then yields 1.
        assertEquals(2, phone.answer("AMapModule.requestWhenInUseAuthorization", "{}").getIntValue("status"));
        assertEquals(1, phone.answer("AMapModule.requestAlwaysAuthorization", "{}").getIntValue("status"));
        // Granted already: answered at once.
        assertEquals(1, phone.answer("AMapModule.requestWhenInUseAuthorization", "{}").getIntValue("status"));
        assertEquals(1, phone.answer("AMapModule.authorizationStatus", "{}").getIntValue("status"));
    }

    @Test
    public void requestLocationAnswersInGcj02() throws Exception {
        // Fine location is granted directly, since the prompts of these phones grant nothing.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // A grant but no configured fix gives code -1.
        assertEquals(-1, phone("", "").answer("AMapModule.requestLocation", "{}").getIntValue("code"));
        JSONObject network = phone("", NETWORK_FIX).answer("AMapModule.requestLocation", "{}");
        assertEquals(0, network.getIntValue("code"));
        // The network fix comes back moved about 0.0020 south and 0.0045 east, within 0.0003.
        assertEquals(31.2304 - 0.0020, network.getDoubleValue("latitude"), 0.0003);
        assertEquals(121.4737 + 0.0045, network.getDoubleValue("longitude"), 0.0003);
        JSONObject fix = phone("", FIX).answer("AMapModule.requestLocation", "{}");
        assertEquals(0, fix.getIntValue("code"));
        assertEquals("gcj02", fix.getString("type"));
        // The GPS fix moves about 0.0014 north and 0.0062 east; the type says gcj02, and the speed
        // passes through unchanged.
        assertEquals(39.9087 + 0.0014, fix.getDoubleValue("latitude"), 0.0002);
        assertEquals(116.3975 + 0.0062, fix.getDoubleValue("longitude"), 0.0002);
        assertEquals(2.0, fix.getDoubleValue("speed"), 0);

        // Without a location grant the answer is code -1.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Even with a fix on the device, the denied grant gives -1 and the no-location-permission
        // message.
        JSONObject denied = phone("", FIX).answer("AMapModule.requestLocation", "{}");
        assertEquals(-1, denied.getIntValue("code"));
        assertEquals("无位置权限", denied.getString("message"));
    }

    @Test
    public void conversionShiftsOnlyPointsInChina() {
        Location fix = new Location("gps");
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        fix.setAccuracy(7);
        fix.setTime(123L);
        // A point outside China is returned with its coordinates exactly as given, at delta 0.
        Location same = CoordinateConverter.wgs84ToGcj02(fix);
        assertEquals(48.8584, same.getLatitude(), 0);
        assertEquals(2.2945, same.getLongitude(), 0);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // The same Location, moved into China, shifts as NETWORK_FIX did, so the shift follows the
        // point, not the provider.
        Location shifted = CoordinateConverter.wgs84ToGcj02(fix);
        assertEquals(31.2304 - 0.0020, shifted.getLatitude(), 0.0003);
        assertEquals(121.4737 + 0.0045, shifted.getLongitude(), 0.0003);
        // Accuracy and time are copied onto the converted Location.
        assertEquals(7, shifted.getAccuracy(), 0);
        assertEquals(123L, shifted.getTime());
    }

    @Test
    public void createNotificationPostsIt() throws Exception {
        assertEquals(0, phone("", "").answer("AMapModule.createNotification", "{\"title\":\"跑步\",\"content\":\"1 公里\"}").getIntValue("code"));
        // The first posted notification carries the given title and content.
        Notification posted = notifications().getAllNotifications().get(0);
        assertEquals("跑步", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1 公里", posted.extras.getString(Notification.EXTRA_TEXT));
        // The notification uses push_small as its small icon and carries the ongoing flag.
        assertEquals(R.drawable.push_small, posted.getSmallIcon().getResId());
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void startDeliversFixesUntilStopped() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        Phone phone = phone("", FIX);
        phone.answer("AMapModule.createNotification", "{\"title\":\"t\",\"content\":\"c\"}");
        JSONObject update = phone.answer("AMapModule.start", "{}");
        assertEquals(0, update.getIntValue("code"));
        // start answers with the first update, already converted as requestLocation's answer is.
        assertEquals(39.9087 + 0.0014, update.getDoubleValue("latitude"), 0.0002);
        // The foreground notification takes the app's name as its title.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                notifications().getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        // Started again, the module keeps one receiver for the updates, and stop unregisters it.
        phone.answer("AMapModule.start", "{}");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("LOCATION_UPDATE")).size());
        JSONObject stopped = phone.answer("AMapModule.stop", "{}");
        assertEquals("已停止定位", stopped.getString("message"));
        // stop clears every notification, the one from createNotification included, and drops the
        // receiver.
        assertEquals(0, notifications().size());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("LOCATION_UPDATE")));
        assertEquals(0, phone.answer("AMapModule.destroy", "{}").getIntValue("code"));
        // permission answers a fixed message.
        assertEquals("我要授权了呢！", phone.answer("AMapModule.permission", "{}").getString("msg"));
        // Started again, the service ends with the Activity.
        phone.answer("AMapModule.start", "{}");
        // Closing the Phone ends the Activity; the service stopped last must be LocationService.
        phone.close();
        assertEquals(LocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void belowAndroid8AlwaysIsAskedForAndCoarseUpdatesComeFromTheNetwork() throws Exception {
        // Makes the device report API 25 (N_MR1), below Android 8, for the rest of this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        Phone phone = phone("", NETWORK_FIX);
        // No background permission here: "always" asks for location, and the refusal is -1.
        assertEquals(-1, phone.answer("AMapModule.requestAlwaysAuthorization", "{}").getIntValue("status"));
        phone.answer("AMapModule.createNotification", "{\"title\":\"t\",\"content\":\"c\"}");
        phone.answer("AMapModule.stop", "{}");
        // stop also clears a notification posted without start.
        assertEquals(0, notifications().size());

        // Below Android 13 a receiver kept to the app needs androidx.core's own permission, which a
        // phone grants at install.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION,
                RuntimeEnvironment.getApplication().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
        // Coarse location alone is enough for start to answer code 0.
        assertEquals(0, phone.answer("AMapModule.start", "{}").getIntValue("code"));
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS needs fine location before Android 12, so only the network is asked.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Exactly one request is made, on the network provider.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        phone.close();
    }
}
