/*
 * Shows one attraction of an event: its title, main image, HTML description and one tab per media
 * kind (image, audio, video), each tab backed by a grid fragment that reports taps through
 * onMediaGridInteraction. The static show builds the launch intent, and onCreate calls initialize,
 * which resolves the attraction from the event and attraction indices and picks a starting tab by
 * simulating a tab click. While the screen is resumed, a local broadcast receiver reacts to a
 * detected artwork by opening a poll, a media viewer or an info dialog. Play time returned by
 * child viewers is summed and posted in onDestroy as a session log, together with the session's
 * start and end times and the like flag.
 */
package torlara.integrality.com.exsystem.activities;

import android.app.Activity;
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
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.application.Constants;
import torlara.integrality.com.exsystem.application.GlobalUtils;
import torlara.integrality.com.exsystem.application.RResourceManager;
import torlara.integrality.com.exsystem.application.WebService;
import torlara.integrality.com.exsystem.fragments.ArtworkDetailTabFragment;
import torlara.integrality.com.exsystem.interfaces.OnMediaGridInteractionListener;
import torlara.integrality.com.exsystem.models.ArtworkInfo;
import torlara.integrality.com.exsystem.models.AttractionInfo;
import torlara.integrality.com.exsystem.models.IntentInfo;
import torlara.integrality.com.exsystem.models.MediaInfo;
import torlara.integrality.com.exsystem.services.BeaconMonitoringService;
import torlara.integrality.com.exsystem.utils.Constant;
import torlara.integrality.com.exsystem.utils.TimeHelper;

import com.squareup.picasso.Picasso;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtworkDetailActivity extends BaseActivity implements OnMediaGridInteractionListener{

    /**
     * Public static handle to the current instance, set in initialize and cleared to null in
     * onDestroy.
     */
    public static ArtworkDetailActivity _instance = null;
    /**
     * Media kind of the last chosen tab. The tab click listener writes it, and show and
     * BeaconNotificationActivity reset it to image before launching this screen.
     */
    public static int _selMediaType = Constants.MEDIATYPE_IMAGE;
    public static HashMap<Integer, Boolean> _mapVotes = new HashMap<>();

    /**
     * Request codes passed to startActivityForResult so that onActivityResult can tell which
     * viewer returned; all three read the same played-time extra.
     */
    private final int REQUEST_IMAGE_CODE = 1;
    private final int REQUEST_AUDIO_CODE = 2;
    private final int REQUEST_VIDEO_CODE = 3;

    public ScrollView scrollView;
    public WebView webView;

    private RelativeLayout mTabImageButton, mTabAudioButton, mTabVideoButton;
    private RadioButton mTabImageRadio, mTabAudioRadio, mTabVideoRadio;
    private ArtworkDetailTabFragment mImageTabFragment = null,
            mAudioTabFragment = null, mVideoTabFragment = null;

    private ImageView mLikeIconImageView = null;
    private TextView mLikesTextView = null;
    /**
     * ISO 8601 timestamp taken as the last step of initialize and sent as the session start in
     * postLog.
     */
    private String mConnectStartTime;
    private boolean mLikeInfoLoaded = false;
    private boolean mLiked = false;
    private boolean mVoted = false;

    private IntentInfo mIntentInfo = null;
    public AttractionInfo mAttractionInfo = null;
    /**
     * Indices into the event list and into that event's attraction list, where -1 means the launch
     * intent had no such extra. mPlayedTime accumulates the played-time extras that child viewers
     * return.
     */
    private int mEventIndex = -1, mAttrIndex = -1, mPlayedTime = 0;

    /**
     * Starts this screen for the attraction at attrIndex and finishes the caller. The event index
     * is found by scanning the events for intent_info.mEventId: with event ids 7, 9 and 12 and
     * mEventId 9, the extra is 1. If several events match, the last one wins. If none matches, no
     * extra is written and initialize reads the default -1.
     */
    public static void show(Activity context, IntentInfo intent_info, int attrIndex){
        ArtworkDetailActivity._selMediaType = Constants.MEDIATYPE_IMAGE;

        Intent intent = new Intent(context, ArtworkDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Constants.IP_INFO, intent_info);
        intent.putExtra(Constants.IP_ATTRACTION_INDEX, attrIndex);
        for (int i = 0; i < intent_info.mMainDataInfo.mEvents.size(); i++)
            if (intent_info.mMainDataInfo.mEvents.get(i).id == intent_info.mEventId)
                intent.putExtra(Constants.IP_EVENT_INDEX, i);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
        context.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artwork_detail);

        initialize(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sends the session log once per destroyed instance, using the start time from initialize
        // and the play time gathered from child viewers.
        postLog();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        _instance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered only between onResume and onPause, so detected-artwork
        // broadcasts are handled only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stores the action this screen listens on in the shared static Constant.notificationId,
        // then registers the receiver for exactly that action.
        Constant.notificationId = "com.artwork";
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(Constant.notificationId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Beacon searching restarts whenever any child started for a result returns, before the
        // result code is checked, so a cancelled result restarts it too.
        BeaconMonitoringService._instance.startBeaconSearch();

        // Only RESULT_OK adds play time. Each request code reads the same IP_PLAYED_LTIME extra,
        // and a missing extra gives 0, which the check below ignores.
        if(resultCode == RESULT_OK){
            long added_time = 0;
            if(requestCode == REQUEST_IMAGE_CODE){
                added_time = data.getLongExtra(Constants.IP_PLAYED_LTIME, 0);
            }else if(requestCode == REQUEST_AUDIO_CODE){
                added_time = data.getLongExtra(Constants.IP_PLAYED_LTIME, 0);
            }else if(requestCode == REQUEST_VIDEO_CODE){
                added_time = data.getLongExtra(Constants.IP_PLAYED_LTIME, 0);
            }

            if(added_time > 0)
                addPlayTime(added_time);
        }
    }

    /**
     * The long argument is added to an int field, and Java's compound assignment narrows the sum
     * back to int implicitly.
     */
    public void addPlayTime(long ltime){
        mPlayedTime += ltime;
    }

    /**
     * Only forwards to super. A reused single-top instance keeps the attraction it was built with,
     * and getIntent still returns the original launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Builds the session record as JSON and posts it to the session-log endpoint with null as the
     * third argument. The record holds the user id, the event id under the beacon key, the connect
     * start and end times, the like flag and the summed play time. A JSONException skips the post
     * and only prints the stack trace.
     */
    private void postLog(){
        try {
            JSONObject json = new JSONObject();
            json.put(WebService.LOG_VUSER_ID, mIntentInfo.mLoggedVuserId);
            json.put(WebService.LOG_CONNECT_STIME, mConnectStartTime);
            json.put(WebService.LOG_CONNECT_ETIME, TimeHelper.getCur8601Time());
            json.put(WebService.LOG_LIKED, mLiked);
            json.put(WebService.LOG_BEACON_ID, mIntentInfo.mEventId);
            json.put(WebService.LOG_PLAYED_TIME, mPlayedTime);
            WebService.postDataToURL(WebService.ENDPOINT_SESSION_LOG, json.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides by 1000 while the quotient stays strictly above 1, then picks the suffix. 1500
     * becomes 1.5 at index 1 and prints "1.5 K"; 250000 becomes 250, which is above 100, so it
     * prints "250 K" with no decimal. 999 and 1000 stay unscaled and print "999 " and "1000 " with
     * a trailing space, because the first suffix is empty. The int maximum reaches only "2.1 G".
     */
    private String getUnitValue(int _votes){
        String[] types = {"", "K", "M", "G", "T", "P", "E"};
        double tempVal = _votes;

        int index = 0;
        while(tempVal / 1000 > 1){
            tempVal /= 1000;
            index ++;
        }

        if(tempVal > 100){
            return String.format("%d %s", (int)tempVal, types[index]);
        }else if(index > 0){
            return String.format("%.1f %s", tempVal, types[index]);
        }else{
            return String.format("%d %s", (int)tempVal, types[index]);
        }
    }

    /**
     * Reads the launch extras, resolves the attraction and wires up the views, returning right
     * after finish when the attraction index is -1 or the attraction is null. The order matters:
     * the tab listeners and fragments must exist before selectMediaType, because that call
     * dispatches a real click to mTabButtonClickListener.
     */
    private void initialize(Intent intent){

        mIntentInfo = (IntentInfo)getIntent().getSerializableExtra(Constants.IP_INFO);
        mEventIndex = getIntent().getIntExtra(Constants.IP_EVENT_INDEX, -1);
        mAttrIndex = getIntent().getIntExtra(Constants.IP_ATTRACTION_INDEX, -1);
        _instance = this;

        if(mAttrIndex == -1) { finish(); return; }
        mAttractionInfo = mIntentInfo.mMainDataInfo.mEvents.get(mEventIndex).attractionsInfoArr.get(mAttrIndex);
        if(mAttractionInfo == null) {
            finish();
            return;
        }

        String strArtworkImageUrl = mAttractionInfo.real;
        String strDescription = mAttractionInfo.description;

        TextView tvwArtworkName = (TextView)findViewById(R.id.tvw_artwork_name);
        tvwArtworkName.setText(mAttractionInfo.title);
        ImageView ivwArtwork = (ImageView)findViewById(R.id.ivw_artwork);

        webView = (WebView)findViewById(R.id.webView);

        // RResourceManager.getUri is tried first. Only when it yields null is the raw string
        // handed to Picasso as a URL, and an empty string loads nothing, leaving the ImageView as
        // the layout defines it.
        RResourceManager res = new RResourceManager(this);
        Uri uri = res.getUri(strArtworkImageUrl);
        if(uri != null){
            Picasso.with(this)
                    .load(uri)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.img_pholder)
                    .into(ivwArtwork);
        }else{
            if(!strArtworkImageUrl.equalsIgnoreCase("")) {
                Picasso.with(this)
                        .load(strArtworkImageUrl)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.img_pholder)
                        .into(ivwArtwork);
            }
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.VISIBLE);
        // The description is loaded as HTML and skipped when it is null or equal, ignoring case,
        // to the text "null".
        if(strDescription != null && !strDescription.equalsIgnoreCase("null"))
            webView.loadData(strDescription, "text/html; charset=UTF-8", null);

        mTabImageButton = (RelativeLayout)findViewById(R.id.rtl_tab_image);
        mTabAudioButton = (RelativeLayout)findViewById(R.id.rtl_tab_audio);
        mTabVideoButton = (RelativeLayout)findViewById(R.id.rtl_tab_video);
        mTabImageButton.setOnClickListener(mTabButtonClickListener);
        mTabAudioButton.setOnClickListener(mTabButtonClickListener);
        mTabVideoButton.setOnClickListener(mTabButtonClickListener);

        mTabImageRadio = (RadioButton)findViewById(R.id.rdo_tab_image);
        mTabAudioRadio = (RadioButton)findViewById(R.id.rdo_tab_audio);
        mTabVideoRadio = (RadioButton)findViewById(R.id.rdo_tab_video);

        ArrayList<MediaInfo> images = new ArrayList<>();
        ArrayList<MediaInfo> audios = new ArrayList<>();
        ArrayList<MediaInfo> videos = new ArrayList<>();
        // Splits the media by type into the three tab lists, keeping their original order. An item
        // whose type is none of the three kinds appears in no tab.
        for(MediaInfo item : mAttractionInfo.mMedias){
            if(item.type == Constants.MEDIATYPE_IMAGE)          images.add(item);
            else if(item.type == Constants.MEDIATYPE_AUDIO)    audios.add(item);
            else if(item.type == Constants.MEDIATYPE_VIDEO)    videos.add(item);
        }

        // Each tab keeps one fragment instance for the screen's lifetime, and switching tabs swaps
        // these same objects into the container.
        mImageTabFragment = new ArtworkDetailTabFragment(images);
        mAudioTabFragment = new ArtworkDetailTabFragment(audios);
        mVideoTabFragment = new ArtworkDetailTabFragment(videos);


        mLikeIconImageView = (ImageView)findViewById(R.id.ivw_like);
        mLikeIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mLikeInfoLoaded && mVoted)
                	;
            }
        });

        // Starts on the first non-empty tab in the order image, audio, video, and on image when
        // all are empty. For example, no images, one audio and two videos selects audio.
        int nDefaultSelect = Constants.MEDIATYPE_IMAGE;
        if(images.size() > 0)           nDefaultSelect = Constants.MEDIATYPE_IMAGE;
        else if(audios.size() > 0)     nDefaultSelect = Constants.MEDIATYPE_AUDIO;
        else if(videos.size() > 0)     nDefaultSelect = Constants.MEDIATYPE_VIDEO;

        selectMediaType(nDefaultSelect);

        findViewById(R.id.rlt_backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtworkDetailActivity.this.onBackPressed();
            }
        });

        // Opens the full-screen viewer on the attraction's raw image string, not the getUri
        // result. It is started without a request code, so it adds no play time.
        findViewById(R.id.rlt_zoom_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArtworkDetailActivity.this, ImageViewActivity.class);
                intent.putExtra(Constants.IP_IMAGE_URL, strArtworkImageUrl);
                startActivity(intent);
            }
        });

        mLikesTextView = (TextView)findViewById(R.id.tvw_likes);

        mConnectStartTime = TimeHelper.getCur8601Time();
    }

    /**
     * Swaps the given fragment into the single container. commitAllowingStateLoss lets the commit
     * go through even after the activity state is saved, but then the change is not part of that
     * saved state.
     */
    protected void replaceFragmentWith(android.support.v4.app.Fragment fragment)
    {
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.rlt_fragment_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Selects a tab by calling performClick on its button, so the one listener below sets the
     * radio, the shown fragment and _selMediaType. An unknown type changes nothing.
     */
    private void selectMediaType(int type){
        if(type == Constants.MEDIATYPE_IMAGE){
            mTabImageButton.performClick();
        }else if(type == Constants.MEDIATYPE_AUDIO){
            mTabAudioButton.performClick();
        }else if(type == Constants.MEDIATYPE_VIDEO){
            mTabVideoButton.performClick();
        }
    }

    /**
     * Shared by the three tab buttons, which it tells apart by view id. It checks the tab's radio,
     * shows its fragment and records the kind in _selMediaType.
     */
    View.OnClickListener mTabButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.rtl_tab_image){
                mTabImageRadio.setChecked(true);
                replaceFragmentWith(mImageTabFragment);
                _selMediaType = Constants.MEDIATYPE_IMAGE;
            }else if(v.getId() == R.id.rtl_tab_audio){
                mTabAudioRadio.setChecked(true);
                replaceFragmentWith(mAudioTabFragment);
                _selMediaType = Constants.MEDIATYPE_AUDIO;
            }else if(v.getId() == R.id.rtl_tab_video){
                mTabVideoRadio.setChecked(true);
                replaceFragmentWith(mVideoTabFragment);
                _selMediaType = Constants.MEDIATYPE_VIDEO;
            }
        }
    };

    @Override
    public void onMediaGridInteraction(MediaInfo item) {

        String url = URLDecoder.decode(item.url);
        String filename = url.substring(url.lastIndexOf('/') + 1);
        RResourceManager res = new RResourceManager(this);
        String super_url = res.getSuperUrl(item.url);

        if(item.type == Constants.MEDIATYPE_IMAGE){
            Intent intent = new Intent(this, ImageViewActivity.class);
            intent.putExtra(Constants.IP_IMAGE_URL, item.url);
            startActivityForResult(intent, REQUEST_IMAGE_CODE);
        }else if(item.type == Constants.MEDIATYPE_AUDIO){
            Intent intent = MediaPlayerActivity.getVideoPlayerIntent(this, super_url, filename);
            startActivityForResult(intent, REQUEST_AUDIO_CODE);
        }else if(item.type == Constants.MEDIATYPE_VIDEO){
            Intent intent = MediaPlayerActivity.getVideoPlayerIntent(this, super_url, filename);
            startActivityForResult(intent, REQUEST_VIDEO_CODE);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, EventDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Constants.IP_INFO, mIntentInfo);
        startActivity(intent);
        overridePendingTransition(R.anim.move_in_right, R.anim.move_out_right);
        finish();
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap. Only its close button dismisses
     * it, and that also restarts beacon searching.
     */
    public void showDialog(final ArtworkInfo artworkInfo){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.activity_beacon_noti);
        final TextView title = (TextView)dialog.findViewById(R.id.title);
        RelativeLayout rlt_close_button = (RelativeLayout)dialog.findViewById(R.id.rlt_close_button);
        WebView webView = (WebView)dialog.findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.VISIBLE);
        if(artworkInfo.description != null && !artworkInfo.description.equalsIgnoreCase("null"))
            webView.loadData(artworkInfo.description, "text/html; charset=UTF-8", null);

        title.setText(artworkInfo.name);
        rlt_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                BeaconMonitoringService._instance.startBeaconSearch();
            }
        });

        dialog.show();
    }

    /**
     * Searches the artwork list linearly and returns the first match. It returns null when there
     * is no IntentInfo or no match.
     */
    private ArtworkInfo getArtworkInfoById(int artwork_id){
        if(mIntentInfo != null){
            for(ArtworkInfo item : mIntentInfo.mMainDataInfo.mArtworks){
                if(item.id == artwork_id)
                    return item;
            }
        }
        return null;
    }

    /**
     * A fileType of "poll" (in any case) opens PollActivity with the preference user id, default
     * 0, and the artwork's pollId; "none" shows the dialog. Any other fileType opens a viewer for
     * the first media item according to its type, and falls back to the dialog for an unknown
     * type. With no media, every fileType except "poll" shows the dialog.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArtworkInfo artworkInfo = (ArtworkInfo)intent.getSerializableExtra(Constants.IP_DETECT_ARTWORKS);

            int loggedVuserId = GlobalUtils.readPrefInt(ArtworkDetailActivity.this,  Constants.PREF_LOGGED_VUSERID, 0);

            if(artworkInfo.mMedias.size() > 0){
                MediaInfo mediaInfo = artworkInfo.mMedias.get(0);

                String url = URLDecoder.decode(mediaInfo.url);
                String filename = url.substring(url.lastIndexOf('/') + 1);
                RResourceManager res = new RResourceManager(ArtworkDetailActivity.this);
                String super_url = res.getSuperUrl(mediaInfo.url);

                if(artworkInfo.fileType.equalsIgnoreCase("poll")){
                    Intent in = new Intent(ArtworkDetailActivity.this, PollActivity.class);
                    in.putExtra("id", loggedVuserId);
                    in.putExtra("poll_id", artworkInfo.pollId);
                    // REORDER_TO_FRONT brings an existing PollActivity forward instead of stacking
                    // a new one. The poll is started without a request code, so returning from it
                    // skips onActivityResult and does not restart beacon searching.
                    in.setFlags(
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|
                                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(in);
                }else if(artworkInfo.fileType.equalsIgnoreCase("none")){
                    showDialog(artworkInfo);
                }else{
                    if(mediaInfo.type == Constants.MEDIATYPE_IMAGE){
                        Intent myIntent = new Intent(ArtworkDetailActivity.this, ImageViewActivity.class);
                        myIntent.putExtra(Constants.IP_IMAGE_URL, mediaInfo.url);
                        myIntent.setFlags(
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|
                                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivityForResult(myIntent, REQUEST_IMAGE_CODE);
                    }else if(mediaInfo.type == Constants.MEDIATYPE_AUDIO){
                        Intent myIntent = MediaPlayerActivity.getVideoPlayerIntent(ArtworkDetailActivity.this, super_url, filename);
                        startActivityForResult(myIntent, REQUEST_AUDIO_CODE);
                    }else if(mediaInfo.type == Constants.MEDIATYPE_VIDEO){
                        Intent myIntent = MediaPlayerActivity.getVideoPlayerIntent(ArtworkDetailActivity.this, super_url, filename);
                        startActivityForResult(myIntent, REQUEST_VIDEO_CODE);
                    }else{
                        showDialog(artworkInfo);
                    }
                }
            }else{
                if(artworkInfo.fileType.equalsIgnoreCase("poll")){
                    Intent in = new Intent(ArtworkDetailActivity.this, PollActivity.class);
                    in.putExtra("id", loggedVuserId);
                    in.putExtra("poll_id", artworkInfo.pollId);
                    in.setFlags(
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|
                                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(in);
                }else if(artworkInfo.fileType.equalsIgnoreCase("none")){
                    showDialog(artworkInfo);
                }else{
                    showDialog(artworkInfo);
                }
            }
        }
    };
}
