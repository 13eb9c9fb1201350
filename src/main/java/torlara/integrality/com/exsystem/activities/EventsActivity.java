/*
 * Shows a slide carousel and sorts the events carried in the launch intent into upcoming, ongoing
 * and past tabs by comparing their start and end times with the current time. All of this is
 * rebuilt by initialize() on each onResume. Radio buttons swap the matching fragment into the
 * container and store the choice in a static field, so the same tab reopens next time. While the
 * activity is resumed, a local broadcast receiver reacts to a detected artwork by opening a poll,
 * image viewer, media player or description dialog. Results from the viewer or player restart
 * beacon search and add to a viewed-time total.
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
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.application.Constants;
import torlara.integrality.com.exsystem.application.GlobalUtils;
import torlara.integrality.com.exsystem.application.RResourceManager;
import torlara.integrality.com.exsystem.fragments.EventsTabFragment;
import torlara.integrality.com.exsystem.interfaces.OnEventListInteractionListener;
import torlara.integrality.com.exsystem.models.ArtworkInfo;
import torlara.integrality.com.exsystem.models.EventInfo;
import torlara.integrality.com.exsystem.models.IntentInfo;
import torlara.integrality.com.exsystem.models.MediaInfo;
import torlara.integrality.com.exsystem.services.BeaconMonitoringService;
import torlara.integrality.com.exsystem.utils.Constant;
import torlara.integrality.com.exsystem.utils.TimeHelper;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

public class EventsActivity extends BaseActivity implements OnEventListInteractionListener {

    private static final String TAG = EventsActivity.class.getSimpleName();

    /**
     * Static, so it outlives this instance; initialize() passes it to selectEventType to reopen
     * the last chosen tab.
     */
    public static int _selEventType = EventsTabFragment.EVENTTYPE_UPCOMING;

    private final int TEXTCOLOR_WHITE = Color.rgb(255, 255, 255);
    private final int TEXTCOLOR_GRAY = Color.rgb(71, 71, 71);

    private RadioButton mUpcomingButton = null;
    private RadioButton mOngoingButton = null;
    private RadioButton mPastButton = null;
    private EventsTabFragment mUpcomingFragment = null;
    private EventsTabFragment mOngoingFragment = null;
    private EventsTabFragment mPastFragment = null;
    private CarouselView mSlideView;

    /**
     * True from the first back press until the posted Runnable clears it 2000 ms later; a second
     * press inside that window exits.
     */
    private boolean mAlreadyBackPressed = false;

    private RResourceManager mResManager = null;

    /**
     * Request codes matched in onActivityResult; all three read the same duration extra from the
     * returned intent.
     */
    private final int REQUEST_IMAGE_CODE = 1;
    private final int REQUEST_AUDIO_CODE = 2;
    private final int REQUEST_VIDEO_CODE = 3;

    /**
     * Running sum of the positive durations reported back through onActivityResult.
     */
    private int mPlayedTime = 0;

    private IntentInfo mIntentInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
    }

    /**
     * Runs on every onResume, so the lists and fragments are rebuilt from the intent extras each
     * time. The monitoring service is started only when its static _isRunning flag is false.
     */
    public void initialize() {

        if(!BeaconMonitoringService._isRunning) {
            Intent foreground = new Intent(getApplicationContext(), BeaconMonitoringService.class);
            startService(foreground);
        }


        mIntentInfo = (IntentInfo) getIntent().getSerializableExtra(Constants.IP_INFO);

        // Without intent data the activity reports an error and finishes before any view is
        // touched.
        if(mIntentInfo == null) {
            GlobalUtils.showErrorMsg(this, "Event Data Error");
            finish();
            return;
        }

        mResManager = new RResourceManager(this);

        mSlideView = (CarouselView)findViewById(R.id.cvw_slide);
        // The page count equals the number of slide URLs, and imageListener indexes that same list
        // by position.
        mSlideView.setPageCount(mIntentInfo.mMainDataInfo.mSlideUrls.size());
        mSlideView.setImageListener(imageListener);

        ArrayList<EventInfo> lstUpcomingItems = new ArrayList<>();
        ArrayList<EventInfo> lstOngoingItems = new ArrayList<>();
        ArrayList<EventInfo> lstPastItems = new ArrayList<>();

        // Each event lands in exactly one list. If its start is after now it is upcoming;
        // otherwise, if its end is after now it is ongoing; otherwise it is past. For example,
        // with now at 10:00, an event from 11:00–12:00 is upcoming, 09:00–12:00 is ongoing and
        // 08:00–09:00 is past. A start exactly equal to now is not "after", so that event counts
        // as ongoing if it has not yet ended.
        Date dtStart, dtEnd, dtCur = TimeHelper.getCurDate();
        EventInfo info;
        for(int i = 0; i<mIntentInfo.mMainDataInfo.mEvents.size(); i++){
            info = mIntentInfo.mMainDataInfo.mEvents.get(i);
            dtStart = TimeHelper.getDate(info.starttime);
            dtEnd = TimeHelper.getDate(info.endtime);

            if(dtStart.after(dtCur)){
                lstUpcomingItems.add(info);
            }else if(!dtStart.after(dtCur) && dtEnd.after(dtCur)){
                lstOngoingItems.add(info);
            }else if(!dtEnd.after(dtCur)){
                lstPastItems.add(info);
            }
        }

        mUpcomingFragment = new EventsTabFragment(lstUpcomingItems);
        mOngoingFragment = new EventsTabFragment(lstOngoingItems);
        mPastFragment = new EventsTabFragment(lstPastItems);

        mUpcomingButton = (RadioButton)findViewById(R.id.btn_upcoming);
        mUpcomingButton.setOnClickListener(radioListener);
        mOngoingButton = (RadioButton)findViewById(R.id.btn_ongoing);
        mOngoingButton.setOnClickListener(radioListener);
        mPastButton = (RadioButton)findViewById(R.id.btn_past);
        mPastButton.setOnClickListener(radioListener);

        // performClick runs radioListener, which recolors the buttons, swaps the fragment and
        // rewrites _selEventType. A type matching no branch leaves the container unchanged.
        selectEventType(_selEventType);
    }

    public void selectEventType(int type){
        if( type == EventsTabFragment.EVENTTYPE_UPCOMING )       mUpcomingButton.performClick();
        else if( type == EventsTabFragment.EVENTTYPE_ONGOING )  mOngoingButton.performClick();
        else if( type == EventsTabFragment.EVENTTYPE_PAST )  mPastButton.performClick();
    }

    /**
     * commitAllowingStateLoss lets the swap go through even after instance state has been saved,
     * at the cost that the swap may not survive a state restore.
     */
    protected void replaceFragmentWith(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.rlt_fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration happens in onResume, so unregistering in onPause pairs with it. Broadcasts
        // arriving while paused are not handled here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initialize();

        // Sets the shared static notification id to the action string and then listens for local
        // broadcasts with that same action.
        Constant.notificationId = "com.event";
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(Constant.notificationId));
    }

    @Override
    public void onEventListInteraction(EventInfo item) {
        // Stores the chosen event id in the shared IntentInfo, which is passed whole to the detail
        // screen. This activity then finishes instead of staying on the back stack.
        mIntentInfo.mEventId = item.id;
        Intent intent = new Intent(this, EventDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Constants.IP_INFO, mIntentInfo);
        startActivity(intent);
        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms finishes every activity in this task's affinity. The
        // first press only shows the confirmation toast.
        if(mAlreadyBackPressed) {
            finishAffinity();
        } else {
            mAlreadyBackPressed = true;
            Toast.makeText(this, Constants.MSG_CONFIRM_EXIT, Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAlreadyBackPressed = false;
                }
            }, 2000);
        }
    }

    /**
     * For each carousel page, loads from a local URI when the resource manager resolves one for
     * the slide string, and otherwise loads the string as a remote URL. The placeholder is shown
     * until the load completes.
     */
    ImageListener imageListener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {
            String urlSlide = mIntentInfo.mMainDataInfo.mSlideUrls.get(position);
            RResourceManager resManager = new RResourceManager(EventsActivity.this);
            Uri uri = resManager.getUri(urlSlide);
            if(uri != null){
                Picasso.with(EventsActivity.this).load(uri).fit().centerCrop().placeholder(R.drawable.img_pholder).into(imageView);
            }else{
                Picasso.with(EventsActivity.this).load(urlSlide).fit().centerCrop().placeholder(R.drawable.img_pholder).into(imageView);
            }
        }
    };

    /**
     * The pressed button gets gray text and the other two white. The matching prebuilt fragment is
     * then swapped in and remembered as the selected type.
     */
    View.OnClickListener radioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_upcoming) {
                mUpcomingButton.setTextColor(TEXTCOLOR_GRAY);
                mOngoingButton.setTextColor(TEXTCOLOR_WHITE);
                mPastButton.setTextColor(TEXTCOLOR_WHITE);

                replaceFragmentWith(mUpcomingFragment);

                _selEventType = EventsTabFragment.EVENTTYPE_UPCOMING;
            }
            else if (v.getId() == R.id.btn_ongoing) {
                mUpcomingButton.setTextColor(TEXTCOLOR_WHITE);
                mOngoingButton.setTextColor(TEXTCOLOR_GRAY);
                mPastButton.setTextColor(TEXTCOLOR_WHITE);

                replaceFragmentWith(mOngoingFragment);

                _selEventType = EventsTabFragment.EVENTTYPE_ONGOING;
            }
            else if (v.getId() == R.id.btn_past) {
                mUpcomingButton.setTextColor(TEXTCOLOR_WHITE);
                mOngoingButton.setTextColor(TEXTCOLOR_WHITE);
                mPastButton.setTextColor(TEXTCOLOR_GRAY);

                replaceFragmentWith(mPastFragment);

                _selEventType = EventsTabFragment.EVENTTYPE_PAST;
            }
        }
    };

    /**
     * Handles a detected artwork. When it has media, only the first media item is used. A "poll"
     * file type is checked before the media type, "none" shows the dialog, and otherwise the media
     * type picks the image viewer or the media player, falling back to the dialog. Without media,
     * a poll still opens the poll screen and anything else shows the dialog.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ArtworkInfo receivedAW = (ArtworkInfo) intent.getSerializableExtra(Constants.IP_DETECT_ARTWORKS);

            // Falls back to 0 when no logged-in id is stored.
            int vuserId = GlobalUtils.readPrefInt(EventsActivity.this, Constants.PREF_LOGGED_VUSERID, 0);
            if( receivedAW.mMedias.size() > 0 ) {
                MediaInfo mediaInfo = receivedAW.mMedias.get(0);

                String url = URLDecoder.decode(mediaInfo.url);
                // Takes the text after the last slash of the decoded URL. For example,
                // "a/b/clip%20one.mp4" becomes "clip one.mp4". With no slash, lastIndexOf returns
                // -1, so the whole string is used.
                String fileName = url.substring(url.lastIndexOf('/') + 1);                 // get file name

                RResourceManager resManager = new RResourceManager(EventsActivity.this);
                String super_url = resManager.getSuperUrl(mediaInfo.url);

                if (receivedAW.fileType.equalsIgnoreCase("poll")) {
                    Intent pollIntent = new Intent(EventsActivity.this, PollActivity.class).putExtra("id", vuserId).putExtra("poll_id", receivedAW.pollId).setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(pollIntent);
                } else {
                    if (receivedAW.fileType.equalsIgnoreCase("none")) {
                        showDialog(receivedAW);
                    } else {                                    // image/audio/video
                        if (mediaInfo.type == Constants.MEDIATYPE_IMAGE) {
                            Intent imageIntent = new Intent(EventsActivity.this, ImageViewActivity.class);
                            imageIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // The image viewer receives the raw media URL, while audio and video
                            // receive the super URL from the resource manager.
                            imageIntent.putExtra(Constants.IP_IMAGE_URL, mediaInfo.url);     // image
                            startActivityForResult(imageIntent, REQUEST_IMAGE_CODE);
                        } else if (mediaInfo.type == Constants.MEDIATYPE_AUDIO) {
                            // Audio and video both go through the same player intent factory and
                            // differ only in their request code.
                            Intent audioIntent = MediaPlayerActivity.getVideoPlayerIntent(EventsActivity.this, super_url, fileName);   // audio
                            startActivityForResult(audioIntent, REQUEST_AUDIO_CODE);
                        } else if (mediaInfo.type == Constants.MEDIATYPE_VIDEO) {
                            Intent videoIntent = MediaPlayerActivity.getVideoPlayerIntent(EventsActivity.this, super_url, fileName);   // video
                            startActivityForResult(videoIntent, REQUEST_VIDEO_CODE);
                        } else {
                            showDialog(receivedAW);
                        }
                    }
                }
            } else {
                if (receivedAW.fileType.equalsIgnoreCase("poll")) {
                    Intent pollIntent = new Intent(EventsActivity.this, PollActivity.class).putExtra("id", vuserId).putExtra("poll_id", receivedAW.pollId).setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(pollIntent);
                } else if (receivedAW.fileType.equalsIgnoreCase("none")) {
                    showDialog(receivedAW);
                } else {
                    showDialog(receivedAW);
                }
            }
        }
    };

    /**
     * Builds a modal, untitled dialog that ignores outside touches and back presses. Only the
     * close button dismisses it, and that also restarts beacon search. The description is rendered
     * as HTML with JavaScript enabled, and is skipped when it is null or the literal text "null".
     */
    public void showDialog(ArtworkInfo artworkInfo){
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

        if (artworkInfo.description != null && !artworkInfo.description.equalsIgnoreCase("null"))
            webView.loadData(artworkInfo.description, "text/html; charset=UTF-8", null);
        title.setText(artworkInfo.name);
        rlt_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BeaconMonitoringService._instance.startBeaconSearch();           // detect beacons again
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Beacon search restarts on any returning result, before the result code is checked.
        BeaconMonitoringService._instance.startBeaconSearch();
        // Only RESULT_OK results with a positive duration are counted. ImageViewActivity, for
        // example, returns RESULT_OK with its elapsed time when back is pressed.
        if(resultCode == RESULT_OK) {
            long playDuration = 0;
            if( requestCode == REQUEST_IMAGE_CODE ) {
                playDuration = data.getLongExtra(Constants.IP_PLAYED_LTIME, 0);
            }
            else if( requestCode == REQUEST_AUDIO_CODE ) {
                playDuration = data.getLongExtra(Constants.IP_PLAYED_LTIME, 0);
            }
            else if( requestCode == REQUEST_VIDEO_CODE ) {
                playDuration = data.getLongExtra(Constants.IP_PLAYED_LTIME, 0);
            }

            if( playDuration > 0 ) {
                addPlayTime(playDuration);
            }
        }
    }

    public void addPlayTime(long time){
        mPlayedTime += time;
    }
}
