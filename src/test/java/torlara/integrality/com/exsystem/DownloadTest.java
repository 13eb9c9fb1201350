/*
 * Drives the download screen through its yes button, its no button and a failing file, checking
 * which events screen opens and what ends up in the local file cache. The first test reaches the
 * screen through login and the splash, so the screen's file list comes from the server. The other
 * tests build the screen straight from an intent that holds their own list. Expected sizes are
 * read from the same server call the app uses, so the assertions hold for any server content.
 */
package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import torlara.integrality.com.exsystem.activities.DownloadActivity;
import torlara.integrality.com.exsystem.activities.EventsActivity;
import torlara.integrality.com.exsystem.activities.SplashActivity;
import torlara.integrality.com.exsystem.application.GlobalUtils;
import torlara.integrality.com.exsystem.models.DownloadUrlInfo;
import torlara.integrality.com.exsystem.models.IntentInfo;

public class DownloadTest extends AppTest {

    /**
     * Reads the text of a TextView on the download screen, found by view id.
     */
    private String text(DownloadActivity download, int id) {
        return ((TextView) download.findViewById(id)).getText().toString();
    }

    @Test
    public void yesDownloadsEveryFileThenOpensTheEvents() throws Exception {
        logIn(register("dl1@example.com", "Secret1!"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        DownloadActivity download = next(DownloadActivity.class);
        JSONArray urls = call("api/Service/getdloadurls", new JSONObject()).getJSONObject("response").getJSONArray("data");
        // Sums every listed file's size. Before anything is fetched, the screen is expected to
        // show this sum as both the needed and the remaining amount.
        long total = 0;
        for (int i = 0; i < urls.length(); i++) {
            total += urls.getJSONObject(i).getLong("size");
        }
        // The sum is formatted with the app's own unit rule, e.g. 12345 bytes gives "12.3 KB", so
        // the expected labels follow getUnitValue's rounding.
        String size = GlobalUtils.getUnitValue((int) total) + "B";
        assertEquals("A " + size + " download is necessary to proceed", text(download, R.id.tvw_needed_capacity));
        assertEquals(size + " Remaining", text(download, R.id.tvw_remaining));

        // After yes, the download panel must be visible, and once the files are fetched the events
        // screen opens with three events.
        download.findViewById(R.id.rlt_yes_button).performClick();
        assertEquals(View.VISIBLE, download.findViewById(R.id.vlt_download).getVisibility());
        IntentInfo info = (IntentInfo) next(EventsActivity.class).getIntent().getSerializableExtra("intent_info");

        assertEquals(3, info.mMainDataInfo.mEvents.size());
        // With nothing left, getUnitValue(0) gives "0 ", so the label reads "0 B Remaining", and
        // the bar must end within half a unit of its maximum.
        assertEquals("0 B Remaining", text(download, R.id.tvw_remaining));
        RoundCornerProgressBar bar = download.findViewById(R.id.bar_progress);
        assertEquals(bar.getMax(), bar.getProgress(), 0.5f);
        // Each cached file must have exactly the byte length the server listed for it.
        for (int i = 0; i < urls.length(); i++) {
            assertEquals(urls.getJSONObject(i).getLong("size"), cached(urls.getJSONObject(i).getString("url")).length());
        }
        assertTrue(cached(BackendServer.MAINDATA_URL).length() > 0);
    }

    /**
     * Builds the screen from an intent that lists the given urls, each with a size of 100.
     */
    private DownloadActivity download(String... urls) {
        ArrayList<DownloadUrlInfo> list = new ArrayList<>();
        for (String url : urls) {
            list.add(new DownloadUrlInfo(url, 100));
        }
        Intent intent = new Intent(app, DownloadActivity.class).putExtra("intent_needed_download_list", list);
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    @Test
    public void noOpensTheEventsOfflineFromTheDownloadedMainData() throws Exception {
        // With everything already cached, choosing no skips the download and opens the events in
        // offline mode with the three cached events.
        cacheEverything();
        download(BackendServer.BASE + "media/art1.png").findViewById(R.id.rlt_no_button).performClick();
        IntentInfo info = (IntentInfo) next(EventsActivity.class).getIntent().getSerializableExtra("intent_info");
        assertTrue(info.mIsOfflineMode);
        assertEquals(3, info.mMainDataInfo.mEvents.size());
    }

    @Test
    public void aFailedFileOpensTheEventsOffline() throws Exception {
        // The middle url is not served, so fetching fails. The events then open offline with a
        // toast, and neither the failed file nor art1, listed after it, is left in the cache.
        DownloadActivity download = download(BackendServer.MAINDATA_URL, BackendServer.BASE + "media/missing.png",
                BackendServer.BASE + "media/art1.png");
        download.findViewById(R.id.rlt_yes_button).performClick();
        IntentInfo info = (IntentInfo) next(EventsActivity.class).getIntent().getSerializableExtra("intent_info");
        assertTrue(info.mIsOfflineMode);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Downloading faild"));
        assertFalse(cached(BackendServer.BASE + "media/missing.png").exists());
        assertFalse(cached(BackendServer.BASE + "media/art1.png").exists());
    }
}
