/*
 * Drives start-up: it asks for fine location access, then checks Bluetooth LE support and whether
 * the adapter is on, prompting to turn it on if not, and whatever the answers it moves on to
 * SplashActivity after a short delay. While resumed, it listens for local broadcasts on the action
 * it stores in Constant.notificationId, each carrying a detected ArtworkInfo, and opens a poll, an
 * image or media screen, or an in-app dialog for it. Screens started for a result report played
 * time, which is summed in mPlayedTime. Their return, like closing the dialog, restarts beacon
 * search through BeaconMonitoringService._instance.
 */
package torlara.integrality.com.exsystem.activities;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.application.Constants;
import torlara.integrality.com.exsystem.application.GlobalUtils;
import torlara.integrality.com.exsystem.application.RResourceManager;
import torlara.integrality.com.exsystem.models.ArtworkInfo;
import torlara.integrality.com.exsystem.models.MediaInfo;
import torlara.integrality.com.exsystem.services.BeaconMonitoringService;
import torlara.integrality.com.exsystem.services.StartServiceReceiver;
import torlara.integrality.com.exsystem.utils.Constant;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class MainActivity extends BaseActivity {

    /**
     * Chooses the start-up path: true runs the location and Bluetooth checks, false skips straight
     * to SplashActivity.
     */
    private boolean mIsRealDevice = true;

    /**
     * Receiver for the beacon service action, registered in initData and unregistered in
     * onDestroy.
     */
    private StartServiceReceiver mStartServiceReceiver;
    private Intent intent;


    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult handles it apart from
     * every other code.
     */
    private final int REQUEST_ENABLE_BT = 4;
    private final int REQUEST_BLUETOOTH_CODE = 2;

    /**
     * Request codes for the image, audio and video screens started from mMessageReceiver;
     * onActivityResult reads the played time from all three the same way.
     */
    private final int REQUEST_IMAGE_CODE = 1;
    private final int REQUEST_AUDIO_CODE = 2;
    private final int REQUEST_VIDEO_CODE = 3;


    /**
     * Running total of played time that media screens report back through addPlayTime.
     */
    private int mPlayedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Dexter is set up before initialize(), because the location check inside initialize goes
        // through it.
        Dexter.initialize(this);
        initialize();
        initData();

    }

    private void initialize() {
        if (mIsRealDevice) {
            checkPermissionFindLocation();
        } else {
            gotoNextActivity();
        }
    }

    /**
     * Posts the switch to SplashActivity 10 ms later on the current thread's looper and finishes
     * this activity so it leaves the back stack; onDestroy then unregisters its receivers.
     */
    private void gotoNextActivity()
    {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        startActivity(new Intent(MainActivity.this, SplashActivity.class));
                        finish();
                    }
                },10);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores the action in the shared static Constant.notificationId and registers
        // mMessageReceiver for it; onPause removes the registration, so detections are handled
        // only while this screen is resumed.
        Constant.notificationId = "com.mainActivity";

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(Constant.notificationId));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A yes or no to the enable-Bluetooth prompt both just lead on to SplashActivity. Any
        // other code is a screen returning, so beacon search restarts. With RESULT_OK the
        // played-time extra is added: a video result carrying 42000 adds 42000 to mPlayedTime,
        // while an unknown code or a missing extra leaves 0 and adds nothing.
        if (requestCode == REQUEST_ENABLE_BT) {
            gotoNextActivity();
        }
        else
        {
            BeaconMonitoringService._instance.startBeaconSearch();
            if (resultCode == RESULT_OK)
            {
                long playedTime = 0;
                if (requestCode == REQUEST_IMAGE_CODE)
                    playedTime = data.getLongExtra(Constants.IP_PLAYED_LTIME, 0);
                else if (requestCode == REQUEST_AUDIO_CODE)
                    playedTime = data.getLongExtra(Constants.IP_PLAYED_LTIME, 0);
                else if (requestCode == REQUEST_VIDEO_CODE)
                    playedTime = data.getLongExtra(Constants.IP_PLAYED_LTIME, 0);

                if (playedTime > 0)
                    addPlayTime(playedTime);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Granted, denied, rationale and a thrown exception all continue to the Bluetooth check, so
     * refusing the permission never stops start-up.
     */
    private void checkPermissionFindLocation() {
        if (mIsRealDevice) {
            // In order to be able to detect beacons lets request location access
            try {
                Dexter.checkPermission(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        checkPermissionBluetooth();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        checkPermissionBluetooth();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        checkPermissionBluetooth();
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
            }
            catch (Exception e)
            {
                checkPermissionBluetooth();
            }
        } else {
            gotoNextActivity();
        }
    }

    private void checkPermissionBluetooth()
    {
        // Without BLE support or an adapter, a toast is shown and start-up moves on. An adapter
        // that is off triggers the system enable prompt, whose answer returns to onActivityResult
        // as REQUEST_ENABLE_BT.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            Toast.makeText(this, Constants.ERROR_BLUETOOTH_NOT_SUPPORTED, Toast.LENGTH_LONG).show();
            gotoNextActivity();
        }
        else
        {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();

            if (mBluetoothAdapter == null) {
                Toast.makeText(this, Constants.ERROR_BLUETOOTH_NOT_SUPPORTED, Toast.LENGTH_LONG).show();
                gotoNextActivity();
            }
            else
            {
                if (mBluetoothAdapter.isEnabled())
                    gotoNextActivity();
                else {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                }
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the context registration made in initData.
        unregisterReceiver(mStartServiceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

    }

    /**
     * Registers StartServiceReceiver for the action ".services.BeaconMonitoringService" for the
     * activity's lifetime, pairing with the unregister in onDestroy.
     */
    private void initData() {

		mStartServiceReceiver = new StartServiceReceiver();
		intent = new Intent(this, BeaconMonitoringService.class);

		IntentFilter intentFilter = new IntentFilter(".services.BeaconMonitoringService");

		registerReceiver(mStartServiceReceiver, intentFilter);
	}


    /**
     * Shows the artwork name and its HTML description in a transparent, untitled dialog. Back
     * presses and outside touches are disabled, so only the close button dismisses it, and that
     * also restarts beacon search.
     */
    public void showDialog(final ArtworkInfo artworkInfo) {


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.activity_beacon_noti);

        TextView title = (TextView) dialog.findViewById(R.id.title);

        RelativeLayout rlt_close_button = (RelativeLayout) dialog.findViewById(R.id.rlt_close_button);

        WebView webView = (WebView) dialog.findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.VISIBLE);

        // A null description, or the literal text "null" in any letter case, is skipped, leaving
        // the web view empty.
        if (artworkInfo.description != null && !artworkInfo.description.equalsIgnoreCase("null"))
        {
            webView.loadData(artworkInfo.description, "text/html; charset=UTF-8", null);
        }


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


    public void addPlayTime(long time) {
        mPlayedTime += time;
    }



    /**
     * Routes a detected artwork. With at least one media item, the first one decides. fileType
     * "poll" opens PollActivity with the stored user id (0 if none) and pollId, and "none" shows
     * the dialog. Otherwise an image opens ImageViewActivity, audio or video opens
     * MediaPlayerActivity, and any other media type falls back to the dialog. Without media,
     * "poll" still opens PollActivity and everything else shows the dialog.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Extract data included in the Intent
            ArtworkInfo artworkInfo = (ArtworkInfo) intent.getSerializableExtra(Constants.IP_DETECT_ARTWORKS);

            int id = GlobalUtils.readPrefInt(MainActivity.this, Constants.PREF_LOGGED_VUSERID, 0);

            Intent not_intent = null;

            if (artworkInfo.mMedias.size() > 0) {
                MediaInfo mediaInfo = artworkInfo.mMedias.get(0);

                // Decoding and then taking the text after the last '/' gives the file name, e.g.
                // "media/My%20Clip.mp4" becomes "My Clip.mp4"; text with no '/' is kept whole,
                // since lastIndexOf returns -1.
                String decodedURl = java.net.URLDecoder.decode(mediaInfo.url);
                String fileName = decodedURl.substring(decodedURl.lastIndexOf('/') + 1);

                RResourceManager rResourceManager = new RResourceManager(MainActivity.this);

                // The player gets the URL from RResourceManager.getSuperUrl, while the image
                // screen gets the raw media URL.
                String super_url = rResourceManager.getSuperUrl(mediaInfo.url);



                if (artworkInfo.fileType.equalsIgnoreCase("poll")) {
                    // Started without a result, so the poll's return never reaches
                    // onActivityResult; PollActivity restarts beacon search itself in onDestroy.
                    not_intent = new Intent(MainActivity.this, PollActivity.class)
                            .putExtra("id", id)
                            .putExtra("poll_id", artworkInfo.pollId)
                            .setFlags(  Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT );

                    startActivity(not_intent);
                }
             else if (artworkInfo.fileType.equalsIgnoreCase("none")) {

                    showDialog(artworkInfo);
            } else {

                if (mediaInfo.type == Constants.MEDIATYPE_IMAGE) {

                    not_intent = new Intent(MainActivity.this, ImageViewActivity.class);
                    not_intent.putExtra(Constants.IP_IMAGE_URL, mediaInfo.url);
                    not_intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT );

                    startActivityForResult(not_intent, REQUEST_IMAGE_CODE);
                } else if (mediaInfo.type == Constants.MEDIATYPE_AUDIO) {

                    not_intent = MediaPlayerActivity.getVideoPlayerIntent(MainActivity.this, super_url, fileName);
                    startActivityForResult(not_intent, REQUEST_AUDIO_CODE);
                } else if (mediaInfo.type == Constants.MEDIATYPE_VIDEO) {

                    not_intent = MediaPlayerActivity.getVideoPlayerIntent(MainActivity.this, super_url, fileName);
                    startActivityForResult(not_intent, REQUEST_VIDEO_CODE);
                } else {
                    showDialog(artworkInfo);
                }
            }


            } else {

                if (artworkInfo.fileType.equalsIgnoreCase("poll")) {
                    not_intent = new Intent(MainActivity.this, PollActivity.class)
                            .putExtra("id", id)
                            .putExtra("poll_id", artworkInfo.pollId)
                            .setFlags(  Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT );

                    startActivity(not_intent);
                }
                else if (artworkInfo.fileType.equalsIgnoreCase("none")) {
                        showDialog(artworkInfo);
                    } else {
                        showDialog(artworkInfo);

                    }
            }
        }
    };
}
