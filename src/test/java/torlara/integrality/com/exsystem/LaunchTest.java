/*
 * Follows app launch from MainActivity through the location permission step and the splash screen
 * to login, download or events. The destination depends on whether a user is logged in, whether
 * the files are cached and whether the server answers. Bluetooth is left as Robolectric sets it up
 * except in one test, which turns the Bluetooth LE feature on with the adapter switched off.
 */
package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import torlara.integrality.com.exsystem.activities.DownloadActivity;
import torlara.integrality.com.exsystem.activities.EventsActivity;
import torlara.integrality.com.exsystem.activities.LoginActivity;
import torlara.integrality.com.exsystem.activities.MainActivity;
import torlara.integrality.com.exsystem.activities.SplashActivity;
import torlara.integrality.com.exsystem.models.IntentInfo;

public class LaunchTest extends AppTest {

    /** Launches MainActivity and grants the location permission through DexterActivity. */
    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission is granted on the shadow app before Dexter's request is looked at.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DexterActivity dexter = next(DexterActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // If Dexter did issue a request, it is answered with a grant so the launch can go on.
        if (request != null) {
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        return main;
    }

    @Test
    public void withoutUserTheSplashOpensLogin() {
        // Without the Bluetooth LE feature set, the app warns by toast that beacon notifications
        // are unavailable. With no logged-in user, the splash leads to login.
        launch();
        next(SplashActivity.class);
        assertEquals("You can not use beacon notification service.", ShadowToast.getTextOfLatestToast());
        assertNotNull(next(LoginActivity.class));
    }

    @Test
    public void bluetoothOffAsksToEnableItThenGoesOn() {
        // Bluetooth LE is present but switched off, so the launch must ask to enable it and show
        // no toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        MainActivity main = launch();
        Intent request = nextIntent();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Returning RESULT_OK for the enable request lets the launch continue to the splash.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        next(SplashActivity.class);
    }

    @Test
    public void userWithFilesMissingIsSentToTheDownload() throws Exception {
        // A logged-in user whose files are not cached is sent to the download screen with the list
        // of needed files.
        logIn(register("launch1@example.com", "Secret1!"));
        launch();
        next(SplashActivity.class);
        DownloadActivity download = next(DownloadActivity.class);
        assertTrue(download.getIntent().hasExtra("intent_needed_download_list"));
    }

    @Test
    public void userWithEverythingDownloadedGetsFreshEvents() throws Exception {
        logIn(register("launch2@example.com", "Secret1!"));
        // With every file cached, the events open online with three events.
        cacheEverything();
        launch();
        next(SplashActivity.class);
        IntentInfo info = (IntentInfo) next(EventsActivity.class).getIntent().getSerializableExtra("intent_info");
        assertEquals(3, info.mMainDataInfo.mEvents.size());
        assertEquals(false, info.mIsOfflineMode);
    }

    @Test
    public void serverOutOfReachStartsOfflineFromTheCachedMainData() throws Exception {
        logIn(register("launch3@example.com", "Secret1!"));
        cacheEverything();
        // Stopping the server after caching forces offline mode, where the events come from the
        // cached main data.
        server.stop();
        launch();
        next(SplashActivity.class);
        IntentInfo info = (IntentInfo) next(EventsActivity.class).getIntent().getSerializableExtra("intent_info");
        assertEquals(3, info.mMainDataInfo.mEvents.size());
        assertTrue(info.mIsOfflineMode);
    }
}
