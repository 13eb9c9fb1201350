/*
 * Checks how screens answer the local broadcast of a detected artwork. The action is the screen's
 * own string, and the payload is an ArtworkInfo under intent_detect_artworks. A text artwork shows
 * a dialog, while poll, image and sound artworks start PollActivity, ImageViewActivity or
 * MediaPlayerActivity. Further tests check that only a resumed screen reacts, and check the yes
 * and no buttons of BeaconNotificationActivity.
 */
package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;

import org.altbeacon.beacon.BeaconManager;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;
import torlara.integrality.com.exsystem.activities.ArtworkDetailActivity;
import torlara.integrality.com.exsystem.activities.BeaconNotificationActivity;
import torlara.integrality.com.exsystem.activities.EventDetailActivity;
import torlara.integrality.com.exsystem.activities.EventsActivity;
import torlara.integrality.com.exsystem.activities.ImageViewActivity;
import torlara.integrality.com.exsystem.activities.MainActivity;
import torlara.integrality.com.exsystem.activities.MediaPlayerActivity;
import torlara.integrality.com.exsystem.activities.PollActivity;
import torlara.integrality.com.exsystem.models.ArtworkInfo;
import torlara.integrality.com.exsystem.models.IntentInfo;
import torlara.integrality.com.exsystem.models.MainDataInfo;
import torlara.integrality.com.exsystem.services.BeaconMonitoringService;

public class BeaconNotificationTest extends AppTest {

    /**
     * Each test loads this before calling notify with an id, and some tests reload it after
     * soundInEncodedFolder changes it.
     */
    private MainDataInfo data;

    private void notify(String screen, int artworkId) {
        // Artwork id n is read from index n - 1. For example, id 4 is mArtworks.get(3), the same
        // artwork that soundInEncodedFolder changes.
        notify(screen, data.mArtworks.get(artworkId - 1));
    }

    /** Sends the notification as the beacon service does. */
    private void notify(String screen, ArtworkInfo artwork) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(screen).putExtra("intent_detect_artworks", artwork));
        // Local broadcasts are delivered through the main looper, so idling it runs the screen's
        // receiver before the caller checks what happened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sound artwork, its sound in a folder whose name is encoded in the URL. */
    private ArtworkInfo soundInEncodedFolder() {
        ArtworkInfo artwork = data.mArtworks.get(3);
        // The new URL stays in data, which is why the test reloads mainData() after notifying with
        // this artwork.
        artwork.mMedias.get(0).url = BackendServer.BASE + "media/Bells%20of%20the%20bay/1.wav";
        return artwork;
    }

    private Intent screen(Class<? extends Activity> type) {
        return new Intent(app, type).putExtra("intent_info", new IntentInfo(data, 3, 2))
                .putExtra("intent_event_index", 1).putExtra("intent_attraction_index", 0);
    }

    @Test
    public void aTextArtworkShowsADialogOnEachScreenWhoseCloseRestartsRanging() throws Exception {
        // Ranging is tracked through BeaconManager's ranged regions. stopBeaconSearch empties them
        // before each notification, the shown dialog keeps them empty, and its close button fills
        // them again.
        BeaconMonitoringService service = startBeaconService(3);
        data = mainData();
        // All four screens are set up, and each turn of the loop sends to one of their actions.
        // The dialog checked is the latest one shown, whichever screen showed it.
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(EventsActivity.class, screen(EventsActivity.class)).setup();
        Robolectric.buildActivity(EventDetailActivity.class, screen(EventDetailActivity.class)).setup();
        Robolectric.buildActivity(ArtworkDetailActivity.class, screen(ArtworkDetailActivity.class)).setup();
        for (String screen : new String[]{"com.mainActivity", "com.event", "com.eventDetail", "com.artwork"}) {
            service.stopBeaconSearch();
            notify(screen, 2);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("About the bells", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            assertTrue(BeaconManager.getInstanceForApplication(app).getRangedRegions().isEmpty());
            dialog.findViewById(R.id.rlt_close_button).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(BeaconManager.getInstanceForApplication(app).getRangedRegions().isEmpty());
        }
    }

    @Test
    public void pollImageAndSoundArtworksOpenTheirScreensAndTheTimeIsAdded() throws Exception {
        startBeaconService(3);
        data = mainData();
        Robolectric.buildActivity(EventsActivity.class, screen(EventsActivity.class)).setup();
        notify("com.event", 1);
        Intent poll = nextIntent();
        assertEquals(PollActivity.class.getName(), poll.getComponent().getClassName());
        assertEquals(3, poll.getIntExtra("id", 0));
        assertEquals("1", poll.getStringExtra("poll_id"));

        String sound = BackendServer.BASE + "media/tone.wav";
        // With the sound cached, the player gets the cached file's path. The encoded-folder sound
        // below is not cached, and the player gets its URL.
        cache(sound, "RIFF");
        notify("com.event", 4);
        Intent player = nextIntent();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(cached(sound).getAbsolutePath(), player.getStringExtra("video_url_extra"));

        ActivityController<ArtworkDetailActivity> artwork =
                Robolectric.buildActivity(ArtworkDetailActivity.class, screen(ArtworkDetailActivity.class)).setup();
        notify("com.artwork", 3);
        Intent image = nextIntent();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(BackendServer.BASE + "media/art2.png", image.getStringExtra("intent_media_url"));
        // 3000 ms from the image viewer is the played_time awaited in the session log once the
        // artwork screen is destroyed.
        shadowOf(artwork.get()).receiveResult(image, Activity.RESULT_OK, new Intent().putExtra("intent_played_ltime", 3000L));
        notify("com.artwork", soundInEncodedFolder());
        assertEquals(BackendServer.BASE + "media/Bells%20of%20the%20bay/1.wav", nextIntent().getStringExtra("video_url_extra"));
        // Reloaded because soundInEncodedFolder changed artwork 4's URL in the old copy.
        data = mainData();

        int logs = server.sessionLogs.size();
        artwork.destroy();
        waitFor(() -> server.sessionLogs.size() > logs);
        JSONObject log = server.sessionLogs.get(logs);
        assertEquals(3000, log.getInt("played_time"));

        // MainActivity first starts the permission library's activity. Taking that intent off the
        // queue leaves the next intent for the notification.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(nextIntent().getComponent().getClassName().endsWith("DexterActivity"));
        notify("com.mainActivity", soundInEncodedFolder());
        assertEquals(BackendServer.BASE + "media/Bells%20of%20the%20bay/1.wav", nextIntent().getStringExtra("video_url_extra"));
        data = mainData();
        notify("com.mainActivity", 3);
        image = nextIntent();
        // On MainActivity, an image result with a played time starts nothing more and does not
        // finish the screen, even after a second of looper time.
        shadowOf(main).receiveResult(image, Activity.RESULT_OK, new Intent().putExtra("intent_played_ltime", 3000L));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void onlyTheResumedScreenTakesTheServicesNotificationAndOnlyOnce() throws Exception {
        startBeaconService(3);
        data = mainData();
        String[] screens = {"com.event", "com.eventDetail", "com.artwork"};
        ActivityController<?>[] controllers = {Robolectric.buildActivity(EventsActivity.class, screen(EventsActivity.class)).setup(),
                Robolectric.buildActivity(EventDetailActivity.class, screen(EventDetailActivity.class)).setup(),
                Robolectric.buildActivity(ArtworkDetailActivity.class, screen(ArtworkDetailActivity.class)).setup()};
        // For each screen, neither a global broadcast with its action nor a local one sent while
        // paused starts anything. After resume, one local notification starts exactly one
        // PollActivity.
        for (int i = 0; i < screens.length; i++) {
            // as another app could send it
            app.sendBroadcast(new Intent(screens[i]).putExtra("intent_detect_artworks", data.mArtworks.get(0)));
            controllers[i].pause();
            notify(screens[i], 1);
            assertNull(shadowOf(app).getNextStartedActivity());
            controllers[i].resume();
            notify(screens[i], 1);
            assertEquals(PollActivity.class.getName(), nextIntent().getComponent().getClassName());
            // The empty queue after the poll intent shows the notification started it only once.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void theNotificationScreensButtonsAnswer() throws Exception {
        data = mainData();
        // Gives the popup sound mc_popup a 500 ms length and no preparation delay, so the shadow
        // media player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.mc_popup),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // Unlike the other screens, the popup takes a map from artwork id to artwork, here 3 to
        // artwork 3, with the whole MainDataInfo as intent_info.
        HashMap<Integer, ArtworkInfo> artworks = new HashMap<>();
        artworks.put(3, data.mArtworks.get(2));
        Intent intent = new Intent(app, BeaconNotificationActivity.class)
                .putExtra("intent_detect_artworks", artworks).putExtra("intent_info", data);
        BeaconNotificationActivity popup = Robolectric.buildActivity(BeaconNotificationActivity.class, intent).setup().get();
        // waitFor also runs the main looper, so delayed setup work in the popup finishes before
        // the button is looked up and clicked.
        waitFor(() -> popup.findViewById(R.id.rlt_no_button) != null);
        popup.findViewById(R.id.rlt_no_button).performClick();
        assertTrue(popup.isFinishing());

        BeaconNotificationActivity again = Robolectric.buildActivity(BeaconNotificationActivity.class, intent).setup().get();
        waitFor(() -> again.findViewById(R.id.rlt_yes_button) != null);
        again.findViewById(R.id.rlt_yes_button).performClick();
        // Yes starts a screen with the chosen artwork's id, 3. Both yes and no finish the popup.
        assertEquals(3, nextIntent().getIntExtra("intent_artwork_id", 0));
        assertTrue(again.isFinishing());
    }
}
