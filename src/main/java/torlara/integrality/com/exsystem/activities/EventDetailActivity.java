/*
 * Shows one event's name, time range, venue and image, picked by matching mIntentInfo.mEventId
 * against the main data's events. Below that it lists the event's attractions and an artwork
 * recycler. Between onResume and onPause, it listens for local broadcasts of detected artworks.
 * Depending on the artwork's file type and first media type, it opens a poll, image viewer or
 * media player screen, or an HTML dialog. Those screens return a played time that is summed into
 * mPlayedTime. Closing the dialog, or any returned result, restarts beacon search. Back reopens
 * EventsActivity with the same IntentInfo.
 */
package torlara.integrality.com.exsystem.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.application.Constants;
import torlara.integrality.com.exsystem.adapters.ArtworkListAdapter;
import torlara.integrality.com.exsystem.adapters.AttractionAdapter;
import torlara.integrality.com.exsystem.application.GlobalUtils;
import torlara.integrality.com.exsystem.application.RResourceManager;
import torlara.integrality.com.exsystem.dialogs.EventDetailDialog;
import torlara.integrality.com.exsystem.interfaces.OnArtworkListInteractionListener;
import torlara.integrality.com.exsystem.models.ArtworkInfo;
import torlara.integrality.com.exsystem.models.AttractionInfo;
import torlara.integrality.com.exsystem.models.EventInfo;
import torlara.integrality.com.exsystem.models.IntentInfo;
import torlara.integrality.com.exsystem.models.MediaInfo;
import torlara.integrality.com.exsystem.services.BeaconMonitoringService;
import torlara.integrality.com.exsystem.utils.Constant;
import torlara.integrality.com.exsystem.utils.TimeHelper;

import com.squareup.picasso.Picasso;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class EventDetailActivity extends BaseActivity implements
        OnArtworkListInteractionListener,  AdapterView.OnItemClickListener {

    private RelativeLayout mBackButton = null;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private List<ArtworkInfo> mListItems;

    /**
     * Remains -1 until an event with the requested id is found. It then indexes the events list
     * for the attractions and the zoom dialog.
     */
    private int mEventIndex = -1;
    private RResourceManager mResManager = null;

    /**
     * These request codes let onActivityResult tell which viewer returned.
     */
    private final int REQUEST_IMAGE_CODE = 1;
    private final int REQUEST_AUDIO_CODE = 2;
    private final int REQUEST_VIDEO_CODE = 3;

    /**
     * Accumulates played times across results. initialize does not reset it, so the sum survives
     * the rebuild done in each onResume.
     */
    private int mPlayedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        // initialize also runs in onResume, so views, adapters and listeners are rebuilt every
        // time the screen resumes.
        initialize();
    }

    private IntentInfo mIntentInfo = null;

    private void initialize() {
        // associating views
        mIntentInfo = (IntentInfo) getIntent().getSerializableExtra(Constants.IP_INFO);
        final int event_id = mIntentInfo.mEventId;

        mListItems = new ArrayList<>();

        ImageView ivwEvent = (ImageView) findViewById(R.id.ivw_event);
        // This default remains when no event matches. It is non-empty, so it reaches the
        // remote-load branch when getUri returns null.
        String strEventImageUrl = "init";
        final int events_count = mIntentInfo.mMainDataInfo.mEvents.size();

        // Linear scan in which the first event with a matching id wins; break stops the scan
        // there.
        for (int i = 0; i < events_count; i++) {
            EventInfo event = mIntentInfo.mMainDataInfo.mEvents.get(i);
            if (event.id != event_id)
                continue;

            mEventIndex = i;

            strEventImageUrl = event.real;

            TextView tvwEventName = (TextView) findViewById(R.id.tvw_event_name);
            tvwEventName.setText("Name : " + event.name);

            TextView tvwEventDuration = (TextView) findViewById(R.id.tvw_event_duration);
            String start_time = TimeHelper.getTime(event.starttime);
            String end_time = TimeHelper.getTime(event.endtime);
            tvwEventDuration.setText("Duration : " + start_time + " ~ " + end_time);

            TextView tvwEventVenue = (TextView) findViewById(R.id.tvw_event_venue);
            tvwEventVenue.setText("Venue : " + event.venue);

            break;
        }

        RResourceManager resManager = new RResourceManager(EventDetailActivity.this);
        // A local copy, when getUri returns one, is preferred over the remote URL string.
        Uri uri = resManager.getUri(strEventImageUrl);

        if (uri != null)
            Picasso.with(this)
                    .load(uri)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.img_pholder)
                    .into(ivwEvent);
        else
            if (!strEventImageUrl.equals(""))
                Picasso.with(this)
                        .load(strEventImageUrl)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.img_pholder)
                        .into(ivwEvent);

        // RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.rvw_artworks);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new ArtworkListAdapter(mListItems, this);
        mRecyclerView.setAdapter(mAdapter);

        // buttons
        mBackButton = (RelativeLayout) findViewById(R.id.rlt_backbutton);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        // This requires the event to have been found. With mEventIndex still -1, get(-1) throws
        // IndexOutOfBoundsException.
        attractionAdapter = new AttractionAdapter(this, mIntentInfo.mMainDataInfo.mEvents.get(
                mEventIndex
        ).attractionsInfoArr);
        listView.setAdapter(attractionAdapter);
        listView.setOnItemClickListener(this);

        RelativeLayout rltZoomButton = (RelativeLayout) findViewById(R.id.rlt_zoom_button);
        rltZoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only when the event was found.
                if (mEventIndex != -1) {
                    EventDetailDialog dlg = new EventDetailDialog(EventDetailActivity.this, mEventIndex, mIntentInfo);
                    dlg.show();
                    Window window = dlg.getWindow();
                    // The window is resized after show() so the dialog fills the screen.
                    window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                }


            }
        });
    }

    ListView listView;
    AttractionAdapter attractionAdapter;
    private List<AttractionInfo> attractionsInfoList;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered only while the screen is resumed, so broadcasts arriving
        // while paused are not handled here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        initialize();

        // The static notificationId is set to this screen's action, and the receiver is registered
        // under that same action.
        Constant.notificationId = "com.eventDetail";
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(Constant.notificationId));
    }

    @Override
    public void onBackPressed() {
        // Back uses SINGLE_TOP with the unchanged IntentInfo, then finishes this screen with a
        // slide-right transition.
        Intent intent = new Intent(this, EventsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Constants.IP_INFO, mIntentInfo);
        startActivity(intent);
        overridePendingTransition(R.anim.move_in_right, R.anim.move_out_right);
        finish();
    }

    @Override
    public void onArtworkListInteraction(ArtworkInfo item) {
        ArtworkDetailActivity.show(this, mIntentInfo, item.id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is passed as the attraction index, together with the event index, so
        // ArtworkDetailActivity can find the attraction in the same main data.
        startActivity(new Intent(this, ArtworkDetailActivity.class).putExtra(Constants.IP_ATTRACTION_INDEX, position).putExtra(Constants.IP_EVENT_INDEX, mEventIndex).putExtra(Constants.IP_INFO, mIntentInfo));
    }

    // receiver

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry this extra; its medias list and fileType are dereferenced
            // without null checks.
            ArtworkInfo artwork = (ArtworkInfo) intent.getSerializableExtra(Constants.IP_DETECT_ARTWORKS);

            // Read from preferences with 0 as the default, then sent to PollActivity as "id".
            final int loggedVuserId = GlobalUtils.readPrefInt(EventDetailActivity.this, Constants.PREF_LOGGED_VUSERID, 0);

            if (artwork.mMedias.size() > 0) {
                MediaInfo mi = artwork.mMedias.get(0);

                // The file name is the decoded text after the last '/'. For example,
                // ".../media/a%20b.mp4" gives "a b.mp4".
                String url = URLDecoder.decode(mi.url);
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                final RResourceManager rm = new RResourceManager(EventDetailActivity.this);
                // The local path is looked up with the original, undecoded URL.
                final String super_url = rm.getSuperUrl(mi.url);

                // Checks run in order: a "poll" or "none" file type wins before the first media's
                // type is examined. Unknown media types fall back to the dialog.
                if (artwork.fileType.equalsIgnoreCase("poll")) {
                    startActivity(new Intent(EventDetailActivity.this, PollActivity.class)
                            .putExtra("id", loggedVuserId)
                            .putExtra("poll_id", artwork.pollId)
                            .setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else if (artwork.fileType.equalsIgnoreCase("none")) {
                    showDialog(artwork);

                } else if (mi.type == Constants.MEDIATYPE_IMAGE) {
                    Intent imgIntent = new Intent(EventDetailActivity.this, ImageViewActivity.class);
                    imgIntent.putExtra(Constants.IP_IMAGE_URL, mi.url);
                    imgIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(imgIntent, REQUEST_IMAGE_CODE);

                } else if (mi.type == Constants.MEDIATYPE_AUDIO) {
                    // Audio also uses the video-player intent; only the request code tells audio
                    // apart in onActivityResult.
                    startActivityForResult(MediaPlayerActivity.getVideoPlayerIntent(EventDetailActivity.this, super_url, fileName), REQUEST_AUDIO_CODE);

                } else if (mi.type == Constants.MEDIATYPE_VIDEO) {
                    startActivityForResult(MediaPlayerActivity.getVideoPlayerIntent(EventDetailActivity.this, super_url, fileName), REQUEST_VIDEO_CODE);

                } else {
                    showDialog(artwork);

                }
            } else {
                // With no media, a poll still opens PollActivity; every other file type shows the
                // dialog.
                if (artwork.fileType.equalsIgnoreCase("poll")) {
                    startActivity(new Intent(EventDetailActivity.this, PollActivity.class)
                            .putExtra("id", loggedVuserId)
                            .putExtra("poll_id", artwork.pollId)
                            .setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else if (artwork.fileType.equalsIgnoreCase("none")) {
                    showDialog(artwork);

                } else {
                    showDialog(artwork);
                }
            }
        }
    };


    // show beacon noti. popup

    public void showDialog(final ArtworkInfo artInfo) {
        // The dialog cannot be dismissed by Back or an outside touch, so the close button is the
        // only way out.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.activity_beacon_noti);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        RelativeLayout rlt_close_button = (RelativeLayout) dialog.findViewById(R.id.rlt_close_button);

        WebView webView = (WebView) dialog.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.VISIBLE);

        // The description is skipped when it is null or the literal text "null" in any case.
        if(artInfo.description != null && !artInfo.description.equalsIgnoreCase("null"))
            webView.loadData(artInfo.description, "text/html; charset=UTF-8", null);

        title.setText(artInfo.name);
        rlt_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Beacon search restarts through the static service instance, which must be
                // non-null at this point.
                BeaconMonitoringService._instance.startBeaconSearch();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Beacon search restarts for every result, including cancelled ones.
        BeaconMonitoringService._instance.startBeaconSearch();

        // played time call back.
        if (resultCode == RESULT_OK) {
            // All three request codes read the same extra. Other codes, or a missing extra, leave
            // the value at 0.
            long playedTime = 0;
            if (requestCode == REQUEST_IMAGE_CODE)
                playedTime = data.getLongExtra(Constants.IP_PLAYED_LTIME, 0);
            else if (requestCode == REQUEST_AUDIO_CODE)
                playedTime = data.getLongExtra(Constants.IP_PLAYED_LTIME, 0);
            else if (requestCode == REQUEST_VIDEO_CODE)
                playedTime = data.getLongExtra(Constants.IP_PLAYED_LTIME, 0);

            // Only a positive time is added. For example, results of 3000 and then 0 leave
            // mPlayedTime raised by 3000.
            if (playedTime > 0)
                addPlayTime(playedTime);
        }
    }

    public void addPlayTime(long time) {
        mPlayedTime += time;
    }
}
