/*
 * Simulates the phone and its host for one run. The constructor sets the maker, registers the
 * launcher entry, the steps provider and the health service binding, and copies the phone file's
 * steps and location into the fake stores. call invokes a module's script method by reflection,
 * then loops over the main looper and playPhone, which answers prompts, screens and
 * LocationService starts and feeds each result to every module created so far. Modules are made on
 * first use and kept in modules, and answeredPrompt and locationService carry state between
 * rounds. close must come last.
 */
package com.jalvazo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hihonor.cloudservice.support.account.HonorIdApp;
import com.hihonor.health.HealthKitService;
import com.hihonor.mcs.fitness.health.data.SampleData;
import com.hihonor.mcs.fitness.health.internal.HealthKitInternal;
import com.huawei.hms.hihealth.HuaweiHealthApp;
import com.jalvazo.location.AMapModule;
import com.jalvazo.location.LocationService;
import com.jalvazo.uniplugin.StepModule;
import com.jalvazo.uniplugin.honor.HonorStepsReader;
import com.miui.providers.steps.StepsProvider;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import code2token.Code2TokenServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the uni-app host and the phone under Robolectric. As the host, it creates the plug-in's
 * modules on an Activity, calls their script methods with JSON options and a callback, and
 * forwards the Activity's results to them. As the phone, it answers permission prompts, sign-in
 * and authorization screens and the location service from a phone file:
 * {"grants": [permissions the user grants when asked], "accept": whether the user accepts a
 * screen, "steps": [{"begin": ms, "end": ms, "steps": n}, ...] recorded by the phone,
 * "location": {"provider": "gps", "latitude": .., "longitude": .., "accuracy": .., "speed": ..}}.
 */
public class Phone {
    /** The modules the plug-in registers with the host, by name. */
    private static final Map<String, Class<? extends UniModule>> MODULES = new HashMap<>();
    /** How long a call may take to answer its callback. */
    private static final long ANSWER_MS = 3000;

    static {
        MODULES.put("StepModule", StepModule.class);
        MODULES.put("AMapModule", AMapModule.class);
    }

    public final Activity activity;
    private final Application app;
    private final JSONObject phone;
    private final Map<String, UniModule> modules = new HashMap<>();
    private ShadowActivity.PermissionsRequest answeredPrompt;
    private ServiceController<LocationService> locationService;
    private final StepsProvider stepsProvider;
    private Code2TokenServer code2token;

    public Phone(String maker, JSONObject phone) throws IOException {
        this.phone = phone;
        // The maker is set before any module exists, so code reading Build.MANUFACTURER during the
        // run sees it; "HONOR" also starts the token server below.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        app = RuntimeEnvironment.getApplication();
        // setup() takes the Activity through create, start and resume, so modules get a running
        // Activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app that hosts the plug-in has a launcher Activity.
        ComponentName launcher = new ComponentName(app, "io.dcloud.LauncherActivity");
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // The entry and its MAIN/LAUNCHER filter are both added, so a PackageManager query for the
        // app's launcher Activity finds io.dcloud.LauncherActivity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, launch);
        // The makers' apps and providers on the phone.
        HonorIdApp.reset();
        HuaweiHealthApp.reset();
        HealthKitService.reset();
        // Registered under StepsProvider.AUTHORITY, so the inserts below through the
        // ContentResolver reach this instance; close shuts it down.
        stepsProvider = Robolectric.setupContentProvider(StepsProvider.class, StepsProvider.AUTHORITY);
        // A bind to HEALTH_SERVICE now connects to the HealthKitService binder, which
        // HealthKitInternal.bindRemoteService keeps only if it is a HealthService.
        shadowOf(app).setComponentNameAndServiceForBindService(HealthKitInternal.HEALTH_SERVICE,
                Robolectric.setupService(HealthKitService.class).onBind(null));
        if ("HONOR".equals(maker)) {
            // Only for maker "HONOR": a local token server starts and its URL goes into the system
            // property named by HonorStepsReader.CODE2TOKEN_URL_PROPERTY; close stops it.
            code2token = Code2TokenServer.start();
            System.setProperty(HonorStepsReader.CODE2TOKEN_URL_PROPERTY, code2token.url());
        }
        JSONArray steps = phone.getJSONArray("steps");
        // Each segment goes to the steps provider, HuaweiHealthApp and HealthKitService under
        // HonorIdApp.openId. Without a steps array nothing is added; missing fields read as 0, so
        // {"steps": 50} alone gives begin 0, end 0, count 50.
        for (int i = 0; steps != null && i < steps.size(); i++) {
            JSONObject segment = steps.getJSONObject(i);
            long begin = segment.getLongValue("begin");
            long end = segment.getLongValue("end");
            int count = segment.getIntValue("steps");
            ContentValues values = new ContentValues();
            values.put("_begin_time", begin);
            values.put("_end_time", end);
            values.put("_steps", count);
            app.getContentResolver().insert(StepsProvider.CONTENT_URI, values);
            HuaweiHealthApp.addStepDelta(begin, end, count);
            SampleData sample = new SampleData(204, begin, end);
            sample.setInteger("steps", count);
            HealthKitService.put(HonorIdApp.openId, sample);
        }
        Location fix = fix();
        // With a location in the file, its provider is enabled and the fix is set as last known
        // before any call; playPhone simulates a fresh fix when LocationService starts.
        if (fix != null) {
            shadowOf(locationManager()).setProviderEnabled(fix.getProvider(), true);
            shadowOf(locationManager()).setLastKnownLocation(fix.getProvider(), fix);
        }
    }

    /**
     * Calls the script method "Module.method" as the host does, prints and returns what it
     * answers: its callback's data, then what it returns.
     */
    public List<Object> call(String name, JSONObject options) throws Exception {
        // The name must contain a dot: "StepModule.x" gives module "StepModule" and method "x";
        // without a dot, parts[1] throws ArrayIndexOutOfBoundsException.
        String[] parts = name.split("\\.");
        UniModule module = module(parts[0]);
        Method method = null;
        // Only public methods carrying UniJSMethod or JSMethod match; if several share the name,
        // the last one getMethods lists is kept.
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(parts[1])
                    && (m.isAnnotationPresent(UniJSMethod.class) || m.isAnnotationPresent(JSMethod.class))) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no script method " + name);
        }
        List<Object> answers = new ArrayList<>();
        boolean answersLater = false;
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        // Arguments are chosen by parameter type: JSONObject gets options, a JSCallback type gets
        // a callback that records and prints its data, and any other parameter is passed null.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == JSONObject.class) {
                args[i] = options;
            } else if (JSCallback.class.isAssignableFrom(types[i])) {
                // A callback parameter means the answer can come later, so the wait below is given
                // ANSWER_MS.
                answersLater = true;
                args[i] = (UniJSCallback) data -> {
                    answers.add(data);
                    System.out.println(name + " -> " + JSON.toJSONString(data));
                };
            }
        }
        Object returned = method.invoke(module, args);
        // A non-null return already counts as an answer, so the loop below then runs a single
        // round.
        if (returned != null) {
            answers.add(returned);
            System.out.println(name + " returned " + JSON.toJSONString(returned));
        }
        // Without a callback end is now, so the loop runs once; with one, it repeats about every
        // 10 ms until an answer arrives or 3000 ms pass, e.g. a callback fired in the third round
        // stops it after about 30 ms.
        long end = System.currentTimeMillis() + (answersLater ? ANSWER_MS : 0);
        do {
            shadowOf(Looper.getMainLooper()).idle();
            playPhone();
            Thread.sleep(10);
        } while (answers.isEmpty() && System.currentTimeMillis() < end);
        // One last idle runs work posted during the final playPhone round, such as callbacks from
        // results it fed to the modules.
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    /** The first answer of the call, or null when none came. */
    public JSONObject answer(String name, String options) throws Exception {
        // options is JSON text; the first answer must be a JSONObject, or the cast throws
        // ClassCastException.
        List<Object> answers = call(name, JSON.parseObject(options));
        return answers.isEmpty() ? null : (JSONObject) answers.get(0);
    }

    /** Ends the Activity, as the host tells its modules, and stops what the phone started. */
    public void close() {
        // Every module made through module() is told the Activity ends before the provider and the
        // token server, started only for "HONOR", are stopped.
        for (UniModule module : modules.values()) {
            module.onActivityDestroy();
        }
        stepsProvider.shutdown();
        if (code2token != null) {
            code2token.stop();
        }
    }

    /**
     * Each module is created once per Phone with its no-argument constructor, and both instance
     * fields get the same UniSDKInstance on the Activity. Only names in MODULES can be created.
     */
    public UniModule module(String name) throws Exception {
        UniModule module = modules.get(name);
        if (module == null) {
            module = MODULES.get(name).getDeclaredConstructor().newInstance();
            module.mUniSDKInstance = new UniSDKInstance(activity);
            module.mWXSDKInstance = module.mUniSDKInstance;
            modules.put(name, module);
        }
        return module;
    }

    /** Answers what the plug-in asked of the phone since the last look. */
    private void playPhone() {
        ShadowActivity shadowActivity = shadowOf(activity);
        // getLastRequestedPermission returns the latest request until a new one is made, so
        // comparing with answeredPrompt answers each prompt once.
        ShadowActivity.PermissionsRequest prompt = shadowActivity.getLastRequestedPermission();
        if (prompt != null && prompt != answeredPrompt) {
            answeredPrompt = prompt;
            JSONArray grants = phone.getJSONArray("grants");
            int[] results = new int[prompt.requestedPermissions.length];
            // A permission is granted only if listed in grants, and then to the app as well so
            // later permission checks pass; grants with only fine location, against a request for
            // fine and coarse, prints [0, -1].
            for (int i = 0; i < results.length; i++) {
                String permission = prompt.requestedPermissions[i];
                if (grants != null && grants.contains(permission)) {
                    shadowOf(app).grantPermissions(permission);
                    results[i] = PackageManager.PERMISSION_GRANTED;
                } else {
                    results[i] = PackageManager.PERMISSION_DENIED;
                }
            }
            System.out.println("phone: asked for " + String.join(", ", prompt.requestedPermissions)
                    + " (request " + prompt.requestCode + "), grants " + Arrays.toString(results));
            // Every created module receives the result, whichever one made the request.
            for (UniModule module : modules.values()) {
                module.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, results);
            }
        }
        // getNextStartedActivityForResult removes the screen it returns, so each screen is seen
        // once; screens with any other action are dropped unanswered.
        ShadowActivity.IntentForResult screen = shadowActivity.getNextStartedActivityForResult();
        String action = screen == null ? null : screen.intent.getAction();
        if (HonorIdApp.ACTION_SIGN_IN.equals(action) || HuaweiHealthApp.ACTION_AUTHORIZE.equals(action)) {
            boolean accept = phone.getBooleanValue("accept");
            System.out.println("phone: screen " + action + " (request " + screen.requestCode + "), "
                    + (accept ? "accepted" : "declined"));
            // The matching fake app builds the result Intent; acceptance pairs it with RESULT_OK,
            // a decline or a missing accept with RESULT_CANCELED.
            Intent data = HonorIdApp.ACTION_SIGN_IN.equals(action)
                    ? HonorIdApp.answerSignIn(screen.intent, accept)
                    : HuaweiHealthApp.answerAuthorization(screen.intent, accept);
            for (UniModule module : modules.values()) {
                module.onActivityResult(screen.requestCode, accept ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            }
        }
        // getNextStartedService consumes the intent it returns; only a start of LocationService is
        // acted on.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null && LocationService.class.getName().equals(started.getComponent().getClassName())) {
            System.out.println("phone: started " + started.getComponent().getShortClassName());
            // The service is created and given one start command with flags 0 and start id 1, then
            // the phone file's fix is simulated so location listeners receive it.
            locationService = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
            Location fix = fix();
            if (fix != null) {
                shadowOf(locationManager()).simulateLocation(fix);
            }
        }
        // A stop is acted on only while a LocationService runs; clearing the field lets a later
        // start build a new one.
        if (shadowOf(app).getNextStoppedService() != null && locationService != null) {
            System.out.println("phone: stopped LocationService");
            locationService.destroy();
            locationService = null;
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a new Location on each call, stamped with the current time, or null when the file has
     * no location; missing numbers read as 0.
     */
    private Location fix() {
        JSONObject fix = phone.getJSONObject("location");
        if (fix == null) {
            return null;
        }
        Location location = new Location(fix.getString("provider"));
        location.setLatitude(fix.getDoubleValue("latitude"));
        location.setLongitude(fix.getDoubleValue("longitude"));
        location.setAccuracy(fix.getFloatValue("accuracy"));
        location.setSpeed(fix.getFloatValue("speed"));
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
