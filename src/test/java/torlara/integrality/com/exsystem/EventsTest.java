/*
 * Covers the events list and the event detail screen, both started from an IntentInfo built on the
 * test main data. The list test checks that opening the list starts the beacon service and shows
 * two carousel slides. It also checks that each of the three tabs, default, past and ongoing,
 * holds exactly one event, then follows a row to its detail. The detail test checks the labels,
 * the zoom dialog, the step into an attraction and the way back to the list with the same event
 * id.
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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synnapps.carouselview.CarouselView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import torlara.integrality.com.exsystem.activities.ArtworkDetailActivity;
import torlara.integrality.com.exsystem.activities.EventDetailActivity;
import torlara.integrality.com.exsystem.activities.EventsActivity;
import torlara.integrality.com.exsystem.adapters.EventListAdapter;
import torlara.integrality.com.exsystem.models.IntentInfo;
import torlara.integrality.com.exsystem.services.BeaconMonitoringService;

public class EventsTest extends AppTest {

    /**
     * The third IntentInfo argument is the event id, as in detail(); the list starts with 0.
     */
    private EventsActivity events() throws Exception {
        IntentInfo info = new IntentInfo(mainData(), 1, 0);
        Intent intent = new Intent(app, EventsActivity.class).putExtra("intent_info", info);
        return Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
    }

    /**
     * Runs pending main-thread work, then waits until the list has drawn a row. Each tab is
     * expected to hold exactly one event, and that event's name is returned.
     */
    private String firstRow(EventsActivity events) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> ((RecyclerView) events.findViewById(R.id.rvw_list)).getChildCount() > 0);
        RecyclerView list = events.findViewById(R.id.rvw_list);
        assertEquals(1, list.getAdapter().getItemCount());
        return ((TextView) list.getChildAt(0).findViewById(R.id.tvw_name)).getText().toString();
    }

    @Test
    public void tabsSplitEventsByTimeAndARowOpensItsDetail() throws Exception {
        EventsActivity events = events();
        // The first service started must be the beacon monitoring service.
        assertEquals(BeaconMonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // CarouselView keeps its pages in a ViewPager as its first child. Two slides are expected,
        // and the first page shows an image.
        ViewPager slides = (ViewPager) ((CarouselView) events.findViewById(R.id.cvw_slide)).getChildAt(0);
        assertEquals(2, slides.getAdapter().getCount());
        assertTrue(slides.getChildAt(0) instanceof ImageView);

        // The default tab shows the upcoming event.
        assertEquals("Future Cities", firstRow(events));
        // a row whose holder is bound again to an event without a thumbnail shows none
        RecyclerView rows = events.findViewById(R.id.rvw_list);
        ImageView thumb = rows.getChildAt(0).findViewById(R.id.ivw_thumb);
        // Waiting for the thumbnail to load first means the later assertNull proves the rebind
        // cleared it, not that loading was still pending.
        waitFor(() -> thumb.getDrawable() != null);
        EventListAdapter.ViewHolder holder = (EventListAdapter.ViewHolder) rows.getChildViewHolder(rows.getChildAt(0));
        holder.mItem.thumb = "";
        ((EventListAdapter) rows.getAdapter()).onBindViewHolder(holder, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(thumb.getDrawable());
        events.findViewById(R.id.btn_past).performClick();
        assertEquals("Old Maps", firstRow(events));
        // Light and Sound runs from 2001 to 2999, so it is listed under ongoing rather than past.
        events.findViewById(R.id.btn_ongoing).performClick();
        assertEquals("Light and Sound", firstRow(events));

        ((RecyclerView) events.findViewById(R.id.rvw_list)).getChildAt(0).performClick();
        // Tapping the ongoing row opens the detail for event id 2 and finishes the list.
        IntentInfo info = (IntentInfo) next(EventDetailActivity.class).getIntent().getSerializableExtra("intent_info");
        assertEquals(2, info.mEventId);
        assertTrue(events.isFinishing());
    }

    @Test
    public void backTwiceExits() throws Exception {
        EventsActivity events = events();
        // The first back press only warns with a toast; the second one finishes the activity.
        events.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(events.isFinishing());
        events.onBackPressed();
        assertTrue(events.isFinishing());
    }

    /**
     * Opens the detail screen for the given event id.
     */
    private EventDetailActivity detail(int eventId) throws Exception {
        IntentInfo info = new IntentInfo(mainData(), 1, eventId);
        Intent intent = new Intent(app, EventDetailActivity.class).putExtra("intent_info", info);
        return Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eventDetailShowsTheEventAndOpensAnAttraction() throws Exception {
        EventDetailActivity detail = detail(2);
        // Each label carries a "Name : ", "Duration : " or "Venue : " prefix; the event has two
        // attractions.
        assertEquals("Name : Light and Sound", text(detail, R.id.tvw_event_name));
        assertEquals("Duration : 2001/01/01 09:00 ~ 2999/12/31 18:00", text(detail, R.id.tvw_event_duration));
        assertEquals("Venue : Hall B", text(detail, R.id.tvw_event_venue));
        ListView attractions = detail.findViewById(R.id.listView);
        assertEquals(2, attractions.getAdapter().getCount());

        // The zoom button opens a dialog that repeats the event name, and the dialog's close
        // button dismisses it.
        detail.findViewById(R.id.rlt_zoom_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Light and Sound", ((TextView) dialog.findViewById(R.id.tvw_event_name)).getText().toString());
        dialog.findViewById(R.id.rlt_close_button).performClick();
        assertFalse(dialog.isShowing());

        // Tapping the second attraction starts the artwork detail with attraction index 1 and
        // event index 1, the position of event id 2 in the event list.
        shadowOf(attractions).performItemClick(1);
        Intent intent = nextIntent();
        assertEquals(ArtworkDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("intent_attraction_index", -1));
        assertEquals(1, intent.getIntExtra("intent_event_index", -1));

        // Back leaves the detail and reopens the list with the same event id.
        detail.onBackPressed();
        assertEquals(2, ((IntentInfo) next(EventsActivity.class).getIntent().getSerializableExtra("intent_info")).mEventId);
    }
}
