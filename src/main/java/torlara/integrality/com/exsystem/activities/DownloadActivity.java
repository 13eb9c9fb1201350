/*
 * Asks the user whether to download the files named in the launching intent, and shows their
 * combined size first. A "yes" tap starts RDownloadManager. Its listener callbacks then move the
 * progress bar and the remaining-size text. A "no" tap hands control to RJunction. If any single
 * file fails, the screen falls back to offline mode: it reads the cached main-data JSON through
 * RResourceManager, parses it, and opens EventsActivity with the offline flag set. When every file
 * has been handled, EventsActivity opens with the main data passed in the intent instead.
 */
package torlara.integrality.com.exsystem.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.application.Constants;
import torlara.integrality.com.exsystem.application.ExApplication;
import torlara.integrality.com.exsystem.application.GlobalUtils;
import torlara.integrality.com.exsystem.application.RDownloadManager;
import torlara.integrality.com.exsystem.application.RJunction;
import torlara.integrality.com.exsystem.application.RResourceManager;
import torlara.integrality.com.exsystem.application.WebService;
import torlara.integrality.com.exsystem.fragments.EventsTabFragment;
import torlara.integrality.com.exsystem.models.DownloadUrlInfo;
import torlara.integrality.com.exsystem.models.IntentInfo;
import torlara.integrality.com.exsystem.models.MainDataInfo;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends BaseActivity
                            implements RDownloadManager.OnRDownloadListener{

    private static final String TAG = DownloadActivity.class.getSimpleName();

    /**
     * Created in initialize with this activity as its listener. Its total byte count drives both
     * the size text and the progress bar's maximum.
     */
    private RDownloadManager        mRDownloadMgr;

    private TextView                mTvwNeededCapacity;
    private TextView                mTvwRemaining;

    /**
     * The question panel starts visible and the download panel starts hidden; the "yes" handler
     * swaps them.
     */
    private LinearLayout            mVltQuestion;
    private LinearLayout            mVltDownload;

    private KProgressHUD            mHud;

    private final int               BAR_AMP = 100;
    private RoundCornerProgressBar  mBarDownload = null;

    /**
     * Pairs of URL and expected byte size, built in the same order as mLstNeededDownload and
     * handed to the download manager.
     */
    private ArrayList<Pair<String, Long>> mFiles = new ArrayList<Pair<String, Long>>();
    private ArrayList<DownloadUrlInfo>  mLstNeededDownload = null;

    private MainDataInfo            mMainDataInfo = null;
    /**
     * Stays -1 when the intent has no such extra; it is forwarded to EventsActivity on both
     * routes.
     */
    private int                     mLoggedVuserId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download);

        initialize();
    }

    /**
     * Each %s receives a size string made by GlobalUtils.getUnitValue with "B" appended.
     */
    private final String STR_NEEDED_CAPACITY = "A %s download is necessary to proceed";
    private final String STR_REMAINING = "%s Remaining";

    public void initialize(){
        // views
        mVltQuestion = (LinearLayout)findViewById(R.id.vlt_questioin);
        mVltQuestion.setVisibility(View.VISIBLE);
        mVltDownload = (LinearLayout)findViewById(R.id.vlt_download);
        mVltDownload.setVisibility(View.GONE);

        mTvwNeededCapacity = (TextView)findViewById(R.id.tvw_needed_capacity);
        mTvwRemaining = (TextView)findViewById(R.id.tvw_remaining);

        mBarDownload = (RoundCornerProgressBar)findViewById(R.id.bar_progress);

        // downloadManager init
        mRDownloadMgr = new RDownloadManager(this);
        mLoggedVuserId = getIntent().getIntExtra(Constants.IP_LOGGED_VUSERID, -1);
        mMainDataInfo = (MainDataInfo)getIntent().getSerializableExtra(Constants.IP_MAIN_DATA);
        // This list must be present, because the loop below dereferences it directly.
        mLstNeededDownload = (ArrayList<DownloadUrlInfo>)getIntent().getSerializableExtra(Constants.IP_NEEDEDDOWNLOAD_LIST);

        for(int i = 0; i < mLstNeededDownload.size(); i++){
            // The size is boxed to Long so it matches the Pair<String, Long> element type.
            mFiles.add(new Pair(mLstNeededDownload.get(i).url, Long.valueOf(mLstNeededDownload.get(i).size)));
        }

        // The file list is handed over before the manager is asked for its total byte count below.
        mRDownloadMgr.setFiles(mFiles);

        // needed capacity
        String needed_capacity_unitvalue = GlobalUtils.getUnitValue((int) mRDownloadMgr.getTotalBytes())+ "B";
        String needed_capacity = String.format(STR_NEEDED_CAPACITY, needed_capacity_unitvalue);
        mTvwNeededCapacity.setText(needed_capacity);

        // Before any download, the remaining size equals the full needed size.
        String str_remaining = String.format(STR_REMAINING, needed_capacity_unitvalue);
        mTvwRemaining.setText(str_remaining);

        // handling
        findViewById(R.id.rlt_yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // yes, start download
                mVltQuestion.setVisibility(View.GONE);
                mVltDownload.setVisibility(View.VISIBLE);

                // The bar's maximum is in bytes, the same unit as progress. For example, a
                // 5,000,000 total with 1,250,000 downloaded fills a quarter of the bar.
                mBarDownload.setMax(mRDownloadMgr.getTotalBytes());

                mRDownloadMgr.startDownload();
            }
        });

        findViewById(R.id.rlt_no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no, go to event activity
                final int logged_vuserid = GlobalUtils.readPrefInt(getApplicationContext(), Constants.PREF_LOGGED_VUSERID, 0);

                // RJunction is initialised with this activity before it is asked to navigate.
                RJunction.init(DownloadActivity.this);
                RJunction.gotoEventActivity(logged_vuserid, false);
            }
        });
    }

    @Override
    public void onRDownloadProgress(long bytes_downloaded, long total_bytes, String strUrl) {
        // Example: a 10,000 total with 4,000 downloaded leaves 6,000, which is formatted into the
        // "Remaining" text.
        long remaining_capacity = total_bytes - bytes_downloaded;

        String str_remaining = String.format(STR_REMAINING, GlobalUtils.getUnitValue((int)remaining_capacity)+ "B");
        mTvwRemaining.setText(str_remaining);

        mBarDownload.setProgress(bytes_downloaded);
    }

    @Override
    public void onRDownloadOneCompleted(String url) {

    }

    @Override
    public void onRDownloadOneFailed(String url, int response_code, String msg) {
        // A single failed file ends this screen: it shows the message, then takes the offline
        // route.
        Toast.makeText(this, "Downloading faild " + msg, Toast.LENGTH_LONG).show();

        gotoEventActivity(false);
    }

    @Override
    public void onRDownloadAllFinished(int completeCount, int failedCount) {
        // completeCount and failedCount are not read here; this always takes the online route.
        Toast.makeText(this, "Download done successfully.", Toast.LENGTH_LONG).show();

        gotoEventActivity(true);
    }

    /**
     * Online route: reuses the main data from the intent. Otherwise it rebuilds the main data from
     * the cached JSON file. A true argument still falls to the offline route when mMainDataInfo is
     * null.
     */
    private void gotoEventActivity(boolean isOnlineMode){
        if(isOnlineMode && mMainDataInfo != null){
            IntentInfo intentInfo = new IntentInfo();
            intentInfo.mMainDataInfo = mMainDataInfo;
            intentInfo.mLoggedVuserId = mLoggedVuserId;
            // The static selection is set before launch so EventsActivity starts on the
            // upcoming-events type.
            EventsActivity._selEventType = EventsTabFragment.EVENTTYPE_UPCOMING;

            Intent intent = new Intent(DownloadActivity.this, EventsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(Constants.IP_INFO, intentInfo);
            startActivity(intent);
            overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
            // Removes this screen so Back does not return to the download prompt.
            finish();
        }
        else{
            // Builds the same server URL that the resource manager uses as the key for the cached
            // main-data file.
            final String maindata_url = String.format("%s/%s", WebService.SERVERBASE, WebService.ENDPOINT_GET_MAINDATA);

            RResourceManager resManager = new RResourceManager(getApplicationContext());
            if(resManager.isDownloaded(maindata_url)){
                // The returned value is opened directly as a local file path by FileReader.
                String super_url = resManager.getSuperUrl(maindata_url);

                // reading json file
                final StringBuilder json_str = new StringBuilder();
                BufferedReader br = null;
                try{
                    br = new BufferedReader(new FileReader(super_url));
                    String line;
                    // readLine strips line endings, so a '\n' is re-appended after each line.
                    while ((line = br.readLine()) != null) {
                        json_str.append(line);
                        json_str.append('\n');
                    }

                    // parsing json
                    JSONObject objMainData = null;
                    try{
                        objMainData = new JSONObject(json_str.toString());

                        // parse the main data
                        MainDataInfo mainDataInfo = (MainDataInfo) ExApplication.parseMainDataJson(objMainData);

                        // start events activity in offline mode
                        IntentInfo intentInfo = new IntentInfo();
                        intentInfo.mMainDataInfo = mainDataInfo;
                        intentInfo.mLoggedVuserId = mLoggedVuserId;
                        // Marks the data as coming from the cache rather than the server.
                        intentInfo.mIsOfflineMode = true;

                        EventsActivity._selEventType = EventsTabFragment.EVENTTYPE_UPCOMING;
                        Intent intent = new Intent(DownloadActivity.this, EventsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra(Constants.IP_INFO, intentInfo);
                        startActivity(intent);
                        // Unlike the online route, no finish() follows here.
                        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
                    }catch(JSONException e){
                        Log.e("ERROR", "MAINDATA json file parsing error");
                        e.printStackTrace();
                        // On a parse failure, the screen closes without opening EventsActivity.
                        finish();
                    }

                }catch(IOException ex){
                    Log.e("ERROR", "MAINDATA json file reading error");
                    ex.printStackTrace();
                    finish();
                }finally {
                    // Errors from closing the reader are swallowed.
                    try {
                        br.close();
                    }catch(Exception e){};
                }
            }
            else{
                // main data json file is not downloaded
                finish();

            }
        }
    }
}
