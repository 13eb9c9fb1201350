/*
 * Runs in the background for a logged-in user, loading the main data of beacons and artworks from
 * the web service or else from a cached copy on the device. Only after that data is set does
 * initBeaconManager bind to the AltBeacon library, whose connect callback installs the range
 * listener and starts ranging. Each scan maps beacons to artworks by major and minor, and two
 * counters wait for a stable artwork count before adopting a new set or, after two equal scans,
 * stopping ranging and broadcasting one artwork inside the app. The static _instance lets is_front
 * check the last adopted set.
 */
package torlara.integrality.com.exsystem.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import torlara.integrality.com.exsystem.application.Constants;
import torlara.integrality.com.exsystem.application.ExApplication;
import torlara.integrality.com.exsystem.application.GlobalUtils;
import torlara.integrality.com.exsystem.application.RResourceManager;
import torlara.integrality.com.exsystem.application.WebService;
import torlara.integrality.com.exsystem.models.ArtworkInfo;
import torlara.integrality.com.exsystem.models.BeaconInfo;
import torlara.integrality.com.exsystem.models.MainDataInfo;
import torlara.integrality.com.exsystem.utils.Constant;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconMonitoringService extends Service implements BeaconConsumer {

    protected static final String TAG = "BeaconMonitoringService";
    /**
     * Declares three identifier fields; the range callback reads the second and third as major and
     * minor.
     */
    private static final String BEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";
    private static final int SCAN_INTERVAL = 1000;

    /**
     * Set true only once main data has loaded, and false in onDestroy.
     */
    public static boolean _isRunning = false;
    public static BeaconMonitoringService _instance = null;

    private BeaconManager mBeaconManager;
    /**
     * Must be set before ranging starts, since getArtworkInfoByBeaconParam reads it on every scan.
     */
    private MainDataInfo mMainDataInfo = null;
    private int mLoggedVuserId = 0;

    /**
     * Never assigned here, so the region's identifiers are all null and it matches every beacon
     * the parser decodes.
     */
    private Identifier mProxId = null;

    /**
     * Last adopted set, keyed by artwork id; starts empty and is replaced by a copy of a scan's
     * set once a new size is seen on two scans in a row.
     */
    private HashMap<Integer, ArtworkInfo> mDetectArtworks = new HashMap<>();
    private HashMap<Integer, Integer> mDetectArtworkCounters = new HashMap<>();

    /**
     * Counts scans matching the adopted size since the last adoption; a single scan of a different
     * size leaves it unchanged.
     */
    private int mRepeatEqualCount = 0;
    /**
     * Counts consecutive scans of a different size; any equal-size scan resets it to zero.
     */
    private int mRepeatNotEqualCount = 0;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * With no logged-in user id in preferences the default 0 stops the service at once.
     * START_STICKY is returned on every path, including after stopSelf.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final int loggedVuserId = GlobalUtils.readPrefInt(this, Constants.PREF_LOGGED_VUSERID, 0);
        if (loggedVuserId == 0) {
            stopSelf();
        } else {
            // The callback sets the data and static fields before calling initBeaconManager, so
            // ranging never begins while mMainDataInfo is null.
            ExApplication.loadMainData(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // On success msg.obj holds the main data JSON.
                    if (msg.what == WebService.INTERNET_RETURN_SUCCESS) {
                        mMainDataInfo = (MainDataInfo) ExApplication.parseMainDataJson((JSONObject) msg.obj);
                        mLoggedVuserId = loggedVuserId;

                        _isRunning = true;
                        _instance = BeaconMonitoringService.this;

                        initBeaconManager();
                    } else {
                        // Fall back to the main data cached on the device
                        String maindata_remote_url = String.format("%s/%s", WebService.SERVERBASE, WebService.ENDPOINT_GET_MAINDATA);
                        RResourceManager rresManager = new RResourceManager(getApplicationContext());

                        // Without a cached copy there is nothing to range for, so the service stops.
                        if (rresManager.isDownloaded(maindata_remote_url)) {
                            String super_url = rresManager.getSuperUrl(maindata_remote_url);

                            StringBuilder jsonFileStr = new StringBuilder();
                            BufferedReader bufreader = null;

                            try {
                                bufreader = new BufferedReader(new FileReader(super_url));

                                String line = null;
                                while ((line = bufreader.readLine()) != null) {
                                    jsonFileStr.append(line);
                                    jsonFileStr.append('\n');
                                }

                                JSONObject objMainData = new JSONObject(jsonFileStr.toString());
                                mMainDataInfo = (MainDataInfo) ExApplication.parseMainDataJson(objMainData);
                                mLoggedVuserId = loggedVuserId;

                                _isRunning = true;
                                _instance = BeaconMonitoringService.this;

                                initBeaconManager();

                            } catch (IOException e) {
                                // On a read or parse error the static fields stay unset and no
                                // ranging starts, yet the service is not stopped.
                                Log.e("ERROR", "MAINDATA json file reading error");
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Log.e("ERROR", "MAINDATA json file parsing error");
                                e.printStackTrace();
                            } finally {
                                try {
                                    // If FileReader could not open the file, bufreader is still
                                    // null and the resulting exception is swallowed here along
                                    // with any close error.
                                    bufreader.close();
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            stopSelf();
                            return false;
                        }

                        // Shown after the cached-file attempt whether or not it loaded the data.
                        Toast.makeText(BeaconMonitoringService.this, "Beacon service is starting in offline mode", Toast.LENGTH_LONG).show();
                    }

                    return false;
                }
            });
        }

        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // _instance stays set, so is_front keeps answering from the last detected set. Ranging
        // ends with the service: no range callback comes after this.
        _isRunning = false;
        // mBeaconManager stays null when main data never loaded, since initBeaconManager then
        // never ran.
        if (mBeaconManager != null) {
            mBeaconManager.removeAllRangeNotifiers();
            mBeaconManager.unbind(this);
        }
        mMainDataInfo = null;
        super.onDestroy();
    }

    /**
     * The parser must be registered before bind; once the library's scanning service connects it
     * calls onBeaconServiceConnect, where ranging actually starts.
     */
    private void initBeaconManager() {
        mBeaconManager = BeaconManager.getInstanceForApplication(this);
        mBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(BEACON_LAYOUT));
        mBeaconManager.bind(this);

        BeaconManager.setAndroidLScanningDisabled(true);
    }

    /**
     * Installs the one range listener before starting ranging, so no scan result arrives without a
     * listener.
     */
    @Override
    public void onBeaconServiceConnect() {

        mBeaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Built fresh per scan and keyed by artwork id, so two beacons tied to the same
                // artwork count once.
                final HashMap<Integer, ArtworkInfo> mapArtworks = new HashMap<>();

                for (Beacon b : beacons) {
                    // Integer.parseInt throws NumberFormatException when an identifier's text is
                    // not a decimal integer.
                    final int major = Integer.parseInt(b.getId2().toString());
                    final int minor = Integer.parseInt(b.getId3().toString());

                    ArtworkInfo artwork_info = getArtworkInfoByBeaconParam(major, minor);

                    if (artwork_info != null) {
                        mapArtworks.put(artwork_info.id, artwork_info);
                    }
                }

                // Notify only once the number of detected artworks stays the same over two scans
                if (mapArtworks.size() != mDetectArtworks.size()) {
                    mRepeatNotEqualCount++;

                    // Only sizes are compared, so swapping one artwork for another keeps the old
                    // set. Example: the set holds 1, and scans see 2, then 2. The second scan
                    // adopts the new set and resets both counts.
                    if (mRepeatNotEqualCount == 2) {
                        mRepeatEqualCount = 0;
                        mRepeatNotEqualCount = 0;
                        // A copy is kept because mapArtworks is cleared at the end of this
                        // callback; the copy is shallow and shares the ArtworkInfo objects.
                        mDetectArtworks = (HashMap<Integer, ArtworkInfo>) mapArtworks.clone();
                    }
                } else {
                    // Example from an empty adopted set: four scans seeing artwork 5 give unequal
                    // counts 1, then 2, which adopts {5} and resets; then equal counts 1, then 2,
                    // which stops ranging and broadcasts.
                    mRepeatNotEqualCount = 0;
                    mRepeatEqualCount++;

                    // Fires only at exactly 2; further equal scans raise the count past 2, so no
                    // second broadcast comes until a new set is adopted and the count is reset.
                    if (mRepeatEqualCount == 2) {
                        // A stable empty set also reaches 2 but sends nothing and leaves ranging
                        // on.
                        if (mapArtworks.size() > 0) {
                            stopBeaconSearch();
                            // Sends this scan's map, which has the adopted size but may hold
                            // different artworks.
                            broadcastBeaconNotification(mapArtworks);
                        }
                    }
                }

                mapArtworks.clear();
                Log.e("Not Equal AND Equal", "Not = " + mRepeatNotEqualCount + "   Yes = " + mRepeatEqualCount);
            }
        });

        startBeaconSearch();
    }

    /**
     * RemoteException from the library is logged and swallowed, leaving ranging off.
     */
    public void startBeaconSearch() {

        try {
            mBeaconManager.startRangingBeaconsInRegion(new Region("Torlara", mProxId, null, null));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stopBeaconSearch() {
        try {
            // The stop matches the start by the same region id, "Torlara".
            mBeaconManager.stopRangingBeaconsInRegion(new Region("Torlara", mProxId, null, null));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    private final int REQUEST_IMAGE_CODE = 1;
    private final int REQUEST_AUDIO_CODE = 2;
    private final int REQUEST_VIDEO_CODE = 3;

    private void showBeaconNotification(HashMap<Integer, ArtworkInfo> detect_artworks) {
    }


    /**
     * Sends only one artwork, whichever key the HashMap's iteration yields first. The map must be
     * non-empty or toArray()[0] throws; the only caller checks the size first.
     * LocalBroadcastManager keeps the broadcast inside this app's process.
     */
    private void broadcastBeaconNotification(HashMap<Integer, ArtworkInfo> detect_artworks) {
        Intent intent = new Intent(Constant.notificationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        ArtworkInfo singleArtWork = detect_artworks.get(detect_artworks.keySet().toArray()[0]);
        intent.putExtra(Constants.IP_DETECT_ARTWORKS, singleArtWork);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Returns the artwork of the first beacon record whose major and minor match and whose
     * artwork_id names an existing artwork; a match with no such artwork is skipped for the next
     * one. Returns null when nothing matches.
     */
    private ArtworkInfo getArtworkInfoByBeaconParam(int major, int minor) {
        ArtworkInfo artwork_info = null;

        for (BeaconInfo beacon_info : mMainDataInfo.mBeacons) {
            if (beacon_info.major == major && beacon_info.minor == minor) {
                for (ArtworkInfo artwork : mMainDataInfo.mArtworks) {
                    if (beacon_info.artwork_id == artwork.id) {
                        artwork_info = artwork;
                        break;
                    }
                }

                if (artwork_info != null) {
                    break;
                }
            }
        }

        return artwork_info;
    }

    /**
     * True only if a service instance exists and artwork_id is in its last adopted set, so it is
     * false before any main data has loaded.
     */
    public static boolean is_front(int artwork_id) {
        if (_instance == null) {
            return false;
        }

        HashMap<Integer, ArtworkInfo> detect_artworks = _instance.mDetectArtworks;
        if (detect_artworks == null) {
            return false;
        }

        boolean result = false;

        // Compares each stored artwork's id; entries were stored under that same id.
        for (Integer key : detect_artworks.keySet()) {
            ArtworkInfo artworks = detect_artworks.get(key);
            if (artworks.id == artwork_id) {
                result = true;
                break;
            }
        }

        return result;
    }

}
