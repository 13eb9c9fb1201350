package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import torlara.integrality.com.exsystem.activities.BaseActivity;
import torlara.integrality.com.exsystem.activities.EventsActivity;
import torlara.integrality.com.exsystem.application.ExApplication;
import torlara.integrality.com.exsystem.application.GlobalUtils;
import torlara.integrality.com.exsystem.models.MainDataInfo;
import torlara.integrality.com.exsystem.services.BeaconMonitoringService;

/**
 * What the tests share: the backend stand-in running in this JVM, and the host's part of Android
 * (building each activity the app starts).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(new File("stubs/server"));
        app = RuntimeEnvironment.getApplication();
        BeaconMonitoringService._instance = null;
        BeaconMonitoringService._isRunning = false;
        EventsActivity._selEventType = 0;
        // Each test is a new process: singletons that hold the last test's context go.
        for (String name : new String[]{"com.karumi.dexter.Dexter.instance", "com.squareup.picasso.Picasso.singleton",
                "org.altbeacon.beacon.BeaconManager.sInstance", "android.support.v4.content.LocalBroadcastManager.mInstance"}) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Lets the main looper and the app's background threads run until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity that the app starts, and builds it as Android would. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected Intent nextIntent() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    protected void logIn(int vuserId) {
        GlobalUtils.savePrefInt(app, "pref_logged_vuserid", vuserId);
    }

    /** Calls the backend as the app does, outside the app. */
    protected JSONObject call(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(BackendServer.API + path)
                .post(RequestBody.create(null, body.toString())).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    protected MainDataInfo mainData() throws Exception {
        return (MainDataInfo) ExApplication.parseMainDataJson(call("api/Service/get_maindata", new JSONObject()));
    }

    /** The file under which the app keeps its copy of a URL. */
    protected File cached(String url) {
        return new File(app.getExternalFilesDir("torlara"), new BaseActivity().md5(url));
    }

    protected void cache(String url, String content) throws IOException {
        Files.write(cached(url).toPath(), content.getBytes());
    }

    /** Caches the main data and every media file, as a finished download leaves them. */
    protected void cacheEverything() throws Exception {
        cache(BackendServer.MAINDATA_URL, call("api/Service/get_maindata", new JSONObject()).toString());
        JSONArray urls = call("api/Service/getdloadurls", new JSONObject()).getJSONObject("response").getJSONArray("data");
        for (int i = 0; i < urls.length(); i++) {
            cache(urls.getJSONObject(i).getString("url"), "media");
        }
    }

    protected int register(String email, String password) throws Exception {
        JSONObject user = new JSONObject().put("email", email).put("password", password).put("vuser_name", "Ann Lee");
        return call("api/Service/register", user).getJSONObject("response").getJSONObject("data").getInt("vuser_id");
    }

    /** Starts the beacon service for a logged-in user, as EventsActivity has it started. */
    protected BeaconMonitoringService startBeaconService(int vuserId) {
        logIn(vuserId);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BeaconMonitoringService service = Robolectric.buildService(BeaconMonitoringService.class).create().startCommand(0, 1).get();
        waitFor(() -> BeaconMonitoringService._instance == service);
        return service;
    }

    protected String errorShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
