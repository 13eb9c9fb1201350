/*
 * Checks ArtworkDetailActivity against the backend: the artwork's name, its image, audio and video
 * tabs, what each media click starts, the zoom button, and the session log that arrives after the
 * screen is left and destroyed. A second test opens the screen through ArtworkDetailActivity.show
 * from the event screen. It then plays a sound whose URL holds a percent-encoded folder name.
 */
package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import torlara.integrality.com.exsystem.activities.ArtworkDetailActivity;
import torlara.integrality.com.exsystem.activities.EventDetailActivity;
import torlara.integrality.com.exsystem.activities.ImageViewActivity;
import torlara.integrality.com.exsystem.activities.MediaPlayerActivity;
import torlara.integrality.com.exsystem.models.IntentInfo;
import torlara.integrality.com.exsystem.models.MediaInfo;

public class ArtworkDetailTest extends AppTest {

    /**
     * Clicks a tab and lets the main looper run the click. It checks that only that tab's radio
     * button is checked, then waits until the grid has an adapter and one laid-out child per item,
     * so callers can click children by index.
     */
    private RecyclerView grid(ArtworkDetailActivity artwork, int tab) {
        artwork.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int[] tabs = {R.id.rtl_tab_image, R.id.rtl_tab_audio, R.id.rtl_tab_video};
        int[] radios = {R.id.rdo_tab_image, R.id.rdo_tab_audio, R.id.rdo_tab_video};
        for (int i = 0; i < tabs.length; i++)
            assertEquals(tabs[i] == tab, ((RadioButton) artwork.findViewById(radios[i])).isChecked());
        RecyclerView grid = artwork.findViewById(R.id.rvw_list);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        return grid;
    }

    @Test
    public void attractionShowsItsMediaTabsAndOpensEachMedia() throws Exception {
        startBeaconService(7);
        // The same 7 and 2 come back in the session log at the end as vuser_id and beacon_id.
        IntentInfo info = new IntentInfo(mainData(), 7, 2);
        Intent start = new Intent(app, ArtworkDetailActivity.class).putExtra("intent_info", info)
                .putExtra("intent_event_index", 1).putExtra("intent_attraction_index", 0);
        ActivityController<ArtworkDetailActivity> controller = Robolectric.buildActivity(ArtworkDetailActivity.class, start).setup();
        ArtworkDetailActivity artwork = controller.get();
        assertEquals("Glass bells", ((TextView) artwork.findViewById(R.id.tvw_artwork_name)).getText().toString());

        RecyclerView images = grid(artwork, R.id.rtl_tab_image);
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        Intent image = nextIntent();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(BackendServer.BASE + "media/art1.png", image.getStringExtra("intent_media_url"));
        // The 4000 ms sent back from the image viewer is the played_time the session log must
        // carry at the end.
        shadowOf(artwork).receiveResult(image, Activity.RESULT_OK, new Intent().putExtra("intent_played_ltime", 4000L));

        grid(artwork, R.id.rtl_tab_audio).getChildAt(0).performClick();
        Intent audio = nextIntent();
        assertEquals(MediaPlayerActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals(BackendServer.BASE + "media/tone.wav", audio.getStringExtra("video_url_extra"));
        grid(artwork, R.id.rtl_tab_video).getChildAt(0).performClick();
        assertEquals(BackendServer.BASE + "media/clip.mp4", nextIntent().getStringExtra("video_url_extra"));

        // The zoom button opens art2.png, not art1.png, the image clicked above.
        artwork.findViewById(R.id.rlt_zoom_button).performClick();
        assertEquals(BackendServer.BASE + "media/art2.png", nextIntent().getStringExtra("intent_media_url"));

        // Counting the logs first lets the test pick out the one that arrives after the destroy,
        // whatever earlier calls logged.
        int logs = server.sessionLogs.size();
        artwork.onBackPressed();
        next(EventDetailActivity.class);
        controller.destroy();
        waitFor(() -> server.sessionLogs.size() > logs);
        JSONObject log = server.sessionLogs.get(logs);
        assertEquals(7, log.getInt("vuser_id"));
        assertEquals(2, log.getInt("beacon_id"));
        assertEquals(4000, log.getInt("played_time"));
        // connect_stime only has to start with an ISO 8601 date, so the check holds at any clock
        // time.
        assertTrue(log.getString("connect_stime").matches("\\d{4}-\\d\\d-\\d\\dT.*"));
    }

    @Test
    public void showFindsTheEventAndAnEncodedFolderKeepsTheMediaPlaying() throws Exception {
        IntentInfo info = new IntentInfo(mainData(), 7, 2);
        Intent start = new Intent(app, EventDetailActivity.class).putExtra("intent_info", info);
        ArtworkDetailActivity.show(Robolectric.buildActivity(EventDetailActivity.class, start).setup().get(), info, 0);
        ArtworkDetailActivity artwork = next(ArtworkDetailActivity.class);
        assertEquals("Glass bells", ((TextView) artwork.findViewById(R.id.tvw_artwork_name)).getText().toString());

        // The encoded spaces in the folder name must reach the player unchanged.
        MediaInfo sound = new MediaInfo(21, 2, BackendServer.BASE + "media/Bells%20of%20the%20bay/1.wav");
        artwork.onMediaGridInteraction(sound);
        assertEquals(sound.url, nextIntent().getStringExtra("video_url_extra"));
    }
}
