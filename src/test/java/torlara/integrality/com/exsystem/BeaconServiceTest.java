/*
 * Checks how BeaconMonitoringService handles scans. Beacons are fed straight to the range
 * notifiers registered with BeaconManager, and the service's broadcasts are caught by a local
 * receiver under the action in Constant.notificationId. Further tests cover a start without a
 * logged-in user, a start from cached main data with the backend down, and the broadcast that
 * starts the service.
 */
package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import torlara.integrality.com.exsystem.activities.MainActivity;
import torlara.integrality.com.exsystem.models.ArtworkInfo;
import torlara.integrality.com.exsystem.services.BeaconMonitoringService;
import torlara.integrality.com.exsystem.utils.Constant;

public class BeaconServiceTest extends AppTest {

    private static Beacon beacon(int major, int minor) {
        // Only major and minor vary here. Major 100 with minor n stands for artwork n in these
        // tests; for example, beacon(100, 2) gives "About the bells".
        return new Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e")
                .setId2(String.valueOf(major)).setId3(String.valueOf(minor)).build();
    }

    /** Hands one scan to the service's range notifier, as the beacon library does. */
    private void scan(Beacon... beacons) {
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Arrays.asList(beacons), new Region("Torlara", null, null, null));
        }
    }

    private final List<Intent> sent = new ArrayList<>();

    /** Starts the service with a screen in front that takes its notifications. */
    private BeaconMonitoringService startWithScreen(String screen) {
        // Points the service at this action, as a resumed screen does. Every intent sent under the
        // action is collected in sent.
        Constant.notificationId = screen;
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter(screen));
        return startBeaconService(3);
    }

    private List<Intent> notifications() {
        // Local broadcasts are delivered through the main looper, so it is idled before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    @Test
    public void stableScansBroadcastTheArtworkToTheScreenInFront() {
        BeaconMonitoringService service = startWithScreen("com.event");
        assertFalse(BeaconManager.getInstanceForApplication(app).getRangedRegions().isEmpty());

        // With artwork 2 in every scan, three scans send nothing yet make is_front(2) true, and
        // the fourth sends one broadcast. The extra beacon(999, 9) in the first two scans does not
        // prevent it.
        scan(beacon(100, 2), beacon(999, 9));
        scan(beacon(100, 2), beacon(999, 9));
        scan(beacon(100, 2));
        assertTrue(notifications().isEmpty());
        assertTrue(BeaconMonitoringService.is_front(2));
        assertFalse(BeaconMonitoringService.is_front(3));

        scan(beacon(100, 2));
        assertEquals(1, notifications().size());
        ArtworkInfo artwork = (ArtworkInfo) notifications().get(0).getSerializableExtra("intent_detect_artworks");
        assertEquals("About the bells", artwork.name);
        // Sending the broadcast also stops ranging.
        assertTrue(BeaconManager.getInstanceForApplication(app).getRangedRegions().isEmpty());

        // After onDestroy the service is no longer bound to BeaconManager, and a further scan must
        // not throw.
        service.onDestroy();
        assertFalse(BeaconManager.getInstanceForApplication(app).isBound(service));
        scan(beacon(100, 2));
    }

    @Test
    public void onlyTheNumberOfArtworksCountsAndEmptyScansNeverNotify() {
        startWithScreen("com.artwork");
        scan(beacon(100, 2));
        scan(beacon(100, 2));
        // Two scans of artwork 2 and then two of artwork 3 give one broadcast, for 3, while
        // is_front still names 2.
        scan(beacon(100, 3));
        scan(beacon(100, 3));
        assertEquals(1, notifications().size());
        assertEquals(3, ((ArtworkInfo) notifications().get(0).getSerializableExtra("intent_detect_artworks")).id);
        assertTrue(BeaconMonitoringService.is_front(2));
        assertFalse(BeaconMonitoringService.is_front(3));

        // Four empty scans send nothing and clear is_front(2).
        for (int i = 0; i < 4; i++) {
            scan();
        }
        assertEquals(1, notifications().size());
        assertFalse(BeaconMonitoringService.is_front(2));

        scan(beacon(100, 2));
        scan(beacon(100, 2));
        // Two scans of 2 alone, then two of 2 and 3 together, make 3 the front artwork.
        scan(beacon(100, 2), beacon(100, 3));
        scan(beacon(100, 2), beacon(100, 3));
        assertTrue(BeaconMonitoringService.is_front(3));
    }

    @Test
    public void withoutUserTheServiceStops() {
        // Nobody is logged in here, so the service stops itself and leaves _instance null.
        BeaconMonitoringService service = Robolectric.buildService(BeaconMonitoringService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(null, BeaconMonitoringService._instance);
    }

    @Test
    public void offlineItRunsFromTheCachedMainData() throws Exception {
        // The main data is cached before the backend stops, so the service can only read it from
        // the cache, and it shows a toast saying so.
        cache(BackendServer.MAINDATA_URL, call("api/Service/get_maindata", new org.json.JSONObject()).toString());
        server.stop();
        startBeaconService(3);
        assertEquals("Beacon service is starting in offline mode", ShadowToast.getTextOfLatestToast());
        scan(beacon(100, 1));
        scan(beacon(100, 1));
        assertTrue(BeaconMonitoringService.is_front(1));
    }

    @Test
    public void theStartBroadcastStartsTheService() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Once MainActivity is set up, a global broadcast with this action is enough to start the
        // service.
        app.sendBroadcast(new Intent(".services.BeaconMonitoringService"));
        waitFor(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            return started != null && BeaconMonitoringService.class.getName().equals(started.getComponent().getClassName());
        });
    }
}
