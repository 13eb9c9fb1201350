package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.altbeacon.beacon.BeaconManager;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import torlara.integrality.com.exsystem.activities.ArtworkDetailActivity;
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

    private MainDataInfo data;

    private void notify(String screen, int artworkId) {
        ArtworkInfo artwork = data.mArtworks.get(artworkId - 1);
        app.sendBroadcast(new Intent(screen).putExtra("intent_detect_artworks", artwork));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent screen(Class<? extends Activity> type) {
        return new Intent(app, type).putExtra("intent_info", new IntentInfo(data, 3, 2))
                .putExtra("intent_event_index", 1).putExtra("intent_attraction_index", 0);
    }

    @Test
    public void aTextArtworkShowsADialogOnEachScreenWhoseCloseRestartsRanging() throws Exception {
        BeaconMonitoringService service = startBeaconService(3);
        data = mainData();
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
        shadowOf(artwork.get()).receiveResult(image, Activity.RESULT_OK, new Intent().putExtra("intent_played_ltime", 3000L));

        int logs = server.sessionLogs.size();
        artwork.destroy();
        waitFor(() -> server.sessionLogs.size() > logs);
        JSONObject log = server.sessionLogs.get(logs);
        assertEquals(3000, log.getInt("played_time"));
    }
}
