/*
 * Decides which screen the app opens after launch, driving the activity handed to init. start
 * reads the saved logged-in user id. With none it opens LoginActivity; otherwise it posts to the
 * download-URL endpoint, checks each listed URL against RResourceManager's local cache, and opens
 * either DownloadActivity with the missing URLs or EventsActivity. gotoEventActivity fetches main
 * data online through ExApplication; on any online failure it calls itself in offline mode, which
 * reads the cached main-data file instead. Every method uses the shared static context and
 * activity, so init must run before start or any navigation call.
 */
package torlara.integrality.com.exsystem.application;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.activities.BaseActivity;
import torlara.integrality.com.exsystem.activities.DownloadActivity;
import torlara.integrality.com.exsystem.activities.EventsActivity;
import torlara.integrality.com.exsystem.activities.LoginActivity;
import torlara.integrality.com.exsystem.fragments.EventsTabFragment;
import torlara.integrality.com.exsystem.models.DownloadUrlInfo;
import torlara.integrality.com.exsystem.models.IntentInfo;
import torlara.integrality.com.exsystem.models.MainDataInfo;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RJunction {

    /**
     * Both fields hold the same object set by init: the context builds intents and the activity
     * starts, animates and finishes screens. They stay null until init runs, and each later init
     * replaces them.
     */
    private static Context mContext = null;
    private static BaseActivity mActivity = null;
    /**
     * Progress indicator for the download-URL request in initialize. The request itself gets a
     * null context, so this is the only indicator shown, and the response callback dismisses it.
     */
    private static KProgressHUD mHud = null;

    private RResourceManager manager = null;

    /**
     * The context must be a BaseActivity, since it is cast without a check; any other Context
     * throws ClassCastException here.
     */
    public static void init(Context context) {
        mContext = context;
        mActivity = (BaseActivity) context;
    }

    public static void start() {
        initialize();
    }

    private static Context getContext() {
        return mContext;
    }

    /**
     * Opens login with the slide animation and finishes the current activity, so Back does not
     * return to it.
     */
    private static void gotoLoginActivity() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
        mActivity.finish();
    }

    private static void gotoDownloadActivity() {
        Intent intent = new Intent(mContext, DownloadActivity.class);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
        mActivity.finish();
    }

    /**
     * With is_online_mode true the outcome arrives later in the callback; with false the cached
     * main-data file is read synchronously on the caller's thread.
     */
    public static void gotoEventActivity(final int logged_vuser_id, boolean is_online_mode) {
        if (is_online_mode == true) {
            ExApplication.loadMainData(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    JSONObject obj = (JSONObject) msg.obj;
                    int result = msg.what;
                    if (result == WebService.INTERNET_RETURN_SUCCESS) {      // download success
                        IntentInfo info = new IntentInfo();
                        info.mMainDataInfo = (MainDataInfo) ExApplication.parseMainDataJson(obj);
                        info.mLoggedVuserId = logged_vuser_id;

                        // Launch Events Activity
                        EventsActivity._selEventType = EventsTabFragment.EVENTTYPE_UPCOMING;
                        Intent intent = new Intent(mContext, EventsActivity.class);
                        // SINGLE_TOP reuses an EventsActivity already at the top of the task
                        // instead of stacking a second one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra(Constants.IP_INFO, info);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
                    } else if (result == WebService.INTERNET_RETURN_FAILED) {      // internet connection error
                        Log.e("torlara", "internet connection error");
                        Log.e("torlara", "enter offline mode");

                        Toast.makeText(mContext, "Internet connection error, Starting offline mode...", Toast.LENGTH_LONG).show();
                        // Any non-success result falls back to the offline branch, which shows
                        // cached data if the main-data file was downloaded earlier, or just
                        // finishes the activity if not.
                        gotoEventActivity(logged_vuser_id, false);
                    } else {
                        Log.e("torlara", "server data error");
                        Toast.makeText(mContext, "Server Data Error, Starting offline mode...", Toast.LENGTH_LONG).show();
                        gotoEventActivity(logged_vuser_id, false);
                    }

                    // Runs after every result, including after the offline fallback has already
                    // started or finished screens.
                    mActivity.finish();
                    return true;
                }
            });
        } else {
            // get file from local disk and parse it
            String maindata_remote_url = String.format("%s/%s", WebService.SERVERBASE, WebService.ENDPOINT_GET_MAINDATA);
            // The URL just built is the same string initialize appends to the download list, so a
            // file downloaded for it is found here under the same MD5-based name.
            RResourceManager manager = new RResourceManager(mContext);
            // Without a cached main-data file there is nothing to show offline, so the activity
            // closes and no other screen starts.
            if (manager.isDownloaded(maindata_remote_url) == true) {
                String super_url = manager.getSuperUrl(maindata_remote_url);
                StringBuilder json_str = new StringBuilder();
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(super_url));
                    String line;
                    while ((line = br.readLine()) != null) {
                        json_str.append(line);
                        json_str.append('\n');
                    }

                    JSONObject objMainData = new JSONObject(json_str.toString());

                    MainDataInfo mainInfo = (MainDataInfo) ExApplication.parseMainDataJson(objMainData);
                    IntentInfo info = new IntentInfo();
                    info.mMainDataInfo = mainInfo;
                    info.mLoggedVuserId = logged_vuser_id;
                    // Only this path sets the offline flag; the online path leaves the IntentInfo
                    // default.
                    info.mIsOfflineMode = true;

                    // The shared static tab selection is reset to EVENTTYPE_UPCOMING before every
                    // launch, in both the online and offline paths.
                    EventsActivity._selEventType = EventsTabFragment.EVENTTYPE_UPCOMING;
                    Intent intent = new Intent(mContext, EventsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(Constants.IP_INFO, info);
                    mContext.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);

                } catch (IOException e) {
                    // A read or parse failure finishes the activity without opening any screen,
                    // while the offline success path leaves the activity running.
                    Log.e("ERROR", "MAINDATA json file reading error");
                    e.printStackTrace();
                    mActivity.finish();
                } catch (JSONException e) {
                    Log.e("ERROR", "MAINDATA json file parsing error");
                    e.printStackTrace();
                    mActivity.finish();
                } finally {
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
                }
            } else {
                mActivity.finish();
            }
        }
    }

    private static void initialize() {
        // readPrefInt defaults to 0, so a missing preference, 0 or a negative id all count as not
        // logged in and lead to the login screen.
        final int loggedVuserId = GlobalUtils.readPrefInt(mContext, Constants.PREF_LOGGED_VUSERID, 0);
        if (loggedVuserId > 0) {
            mHud = KProgressHUD.create(mContext).show();
            // The request body is an empty JSON object. The null first argument means the task
            // shows no progress indicator of its own.
            WebService.postDataToURL(null, WebService.ENDPOINT_GET_DLOADURLS, new JSONObject().toString(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (mHud != null) {
                        mHud.dismiss();
                    }

                    RResourceManager manager = RResourceManager.create(mContext);

                    if (msg.what == WebService.INTERNET_RETURN_SUCCESS) {
                        try {
                            ArrayList<DownloadUrlInfo> lstNeededDownload = new ArrayList<>();
                            JSONObject jObject = (JSONObject) msg.obj;
                            // The reply must have a response object holding a data array; if
                            // either is missing, a JSONException is thrown and the flow goes
                            // offline.
                            JSONArray arUrlInfos = jObject.getJSONObject("response").getJSONArray("data");
                            for (int i = 0 ; i < arUrlInfos.length(); i ++) {
                                String url = arUrlInfos.getJSONObject(i).optString("url");
                                long size = arUrlInfos.getJSONObject(i).optLong("size");

                                // Only URLs with no local file under their MD5 name are kept; for
                                // example, 3 listed URLs of which 1 is cached give a list of 2.
                                if (manager.isDownloaded(url) == false) {
                                    lstNeededDownload.add(new DownloadUrlInfo(url, size));
                                }
                            }

                            // The main-data URL is added with size 0 only when something else is
                            // missing, so the example list becomes 3 entries. When every file is
                            // cached, main data is fetched online instead.
                            if (lstNeededDownload.isEmpty() == false) {
                                // add maindata information
                                String maindata_remote_url = String.format("%s/%s", WebService.SERVERBASE, WebService.ENDPOINT_GET_MAINDATA);
                                lstNeededDownload.add(new DownloadUrlInfo(maindata_remote_url, 0L));

                                Intent intent = new Intent(mContext, DownloadActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra(Constants.IP_NEEDEDDOWNLOAD_LIST, lstNeededDownload);
                                intent.putExtra(Constants.IP_LOGGED_VUSERID, loggedVuserId);
                                mContext.startActivity(intent);
                                mActivity.finish();
                            } else {
                                gotoEventActivity(loggedVuserId, true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply and a failed request both fall back to offline
                            // mode.
                            gotoEventActivity(loggedVuserId, false);
                        }
                    } else {
                        gotoEventActivity(loggedVuserId, false);
                    }
                    // PostDataTask ignores the callback's return value, so false has no effect
                    // here.
                    return false;
                }
            });
        } else {
            gotoLoginActivity();
        }
    }
}
