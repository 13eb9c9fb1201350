/*
 * Opens the image viewer and the media player on media from the test server. Each must return
 * RESULT_OK with a non-negative viewing time when left. The image test first loads from the
 * server, then writes the same bytes to the url's cache path and stops the server, so the last
 * viewer can only show the cached copy.
 */
package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageView;

import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;
import torlara.integrality.com.exsystem.activities.ImageViewActivity;
import torlara.integrality.com.exsystem.activities.MediaPlayerActivity;

public class MediaViewTest extends AppTest {

    /**
     * Starts the image viewer on the url and waits until its image has loaded.
     */
    private ActivityController<ImageViewActivity> view(String url) {
        Intent intent = new Intent(app, ImageViewActivity.class).putExtra("intent_media_url", url);
        ActivityController<ImageViewActivity> viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup();
        // PhotoViewAttacher takes the image over once it is loaded: then it can be zoomed.
        waitFor(() -> ((ImageView) viewer.get().findViewById(R.id.ivw_image)).getScaleType() == ImageView.ScaleType.MATRIX);
        return viewer;
    }

    /**
     * Counts the live threads named Picasso-Dispatcher, which shows when a destroyed viewer's
     * image loader has stopped.
     */
    private static long picassoDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void imageViewerShowsTheDownloadedCopyOrTheUrlAndReturnsTheViewingTime() throws Exception {
        String url = BackendServer.BASE + "media/art2.png";
        ImageViewActivity viewer = view(url).get();
        assertTrue(((ImageView) viewer.findViewById(R.id.ivw_image)).getDrawable() != null);

        // The bytes are fetched straight from the server before it stops, so the cached copy
        // matches what the first viewer showed.
        byte[] png = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        Files.write(cached(url).toPath(), png);
        server.stop();
        // A viewer is opened and destroyed, then the test waits until the dispatcher count is back
        // to its earlier value. Its loader thread is therefore gone before the next viewer is
        // built.
        long dispatchers = picassoDispatchers();
        view(url).destroy();
        waitFor(() -> picassoDispatchers() == dispatchers);
        viewer = view(url).get();

        // Back sets RESULT_OK with the viewing time in intent_played_ltime and finishes the
        // viewer.
        viewer.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(shadowOf(viewer).getResultIntent().getLongExtra("intent_played_ltime", -1) >= 0);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void playerPlaysTheMediaAndLeavingReturnsThePlayedTime() throws Exception {
        String url = BackendServer.BASE + "media/tone.wav";
        // The shadow player plays only sources registered with it; this registers the url with a
        // 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = MediaPlayerActivity.getVideoPlayerIntent(app, url, "tone.wav");
        ActivityController<MediaPlayerActivity> controller = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        // mPlayer is a private field of MediaPlayerActivity's superclass. It is read by reflection
        // so the test can wait until playback starts.
        java.lang.reflect.Field field = controller.get().getClass().getSuperclass().getDeclaredField("mPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(controller.get());
        waitFor(player::isPlaying);

        // Pausing the activity, without pressing back, already sets the result with the played
        // time.
        controller.pause();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(shadowOf(controller.get()).getResultIntent().getLongExtra("intent_played_ltime", -1) >= 0);
    }
}
