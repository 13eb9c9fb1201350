/*
 * Application class that sets up crash reporting and Twitter support at startup and holds static
 * helpers for fetching and parsing the server's main data. loadMainData and loadDownloadUrls each
 * post an empty JSON body to one WebService endpoint. Each turns the reply into a new Message for
 * the caller's callback, with a WebService result code in what and the payload in obj.
 * parseMainDataJson turns a response object shaped as response.data into a MainDataInfo. That
 * object holds beacons, exhibitions with their attractions, artworks with media, slide URLs and
 * download URLs; appendMedias is the shared step that turns a URL array into MediaInfo entries.
 */
package torlara.integrality.com.exsystem.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import torlara.integrality.com.exsystem.models.ArtworkInfo;
import torlara.integrality.com.exsystem.models.AttractionInfo;
import torlara.integrality.com.exsystem.models.BeaconInfo;
import torlara.integrality.com.exsystem.models.EventInfo;
import torlara.integrality.com.exsystem.models.MainDataInfo;
import torlara.integrality.com.exsystem.models.MediaInfo;
import torlara.integrality.com.exsystem.models.UrlInfo;
import torlara.integrality.com.exsystem.utils.JsonHelper;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExApplication extends Application {

    private static final String TWITTER_KEY = "TWITTER_KEY_PLACEHOLDER";
    private static final String TWITTER_SECRET = "TWITTER_SECRET_PLACEHOLDER";

    @Override
    public void onCreate() {
        super.onCreate();

        // The Twitter kit is configured with the app's consumer key pair. Fabric.with then starts
        // Crashlytics, its NDK crash reporting and Twitter together, once per process, because
        // onCreate runs before any activity.
        TwitterAuthConfig authConfig =
                new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk(), new Twitter(authConfig));

        initBeaconManager();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void initBeaconManager() {
    }

    public static void clearMainDatas() {

    }

    /**
     * Requests main data with an empty JSON object as the body. On success the caller gets the
     * raw, unparsed response object in obj. Any other result code becomes INTERNET_RETURN_FAILED
     * with a null obj, so the caller cannot tell failure kinds apart.
     */
    public static void loadMainData(final Handler.Callback callback) {
        JSONObject obj = new JSONObject();
        WebService.postDataToURL(null, WebService.ENDPOINT_GET_MAINDATA, obj.toString(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == WebService.INTERNET_RETURN_SUCCESS) {//success
                    Message message = new Message();
                    message.what = WebService.INTERNET_RETURN_SUCCESS;
                    message.obj = msg.obj;
                    callback.handleMessage(message);
                } else {//failure
                    Message message = new Message();
                    message.what = WebService.INTERNET_RETURN_FAILED;
                    message.obj = null;
                    callback.handleMessage(message);
                }
                // Returning true tells the dispatcher that this message was handled.
                return true;
            }
        });
    }

    /**
     * Works like loadMainData, but unwraps response.data as a JSONArray before calling back. Three
     * outcomes reach the caller: INTERNET_RETURN_SUCCESS with the array; INTERNET_SERVER_DATA with
     * a null obj when the reply lacks that path or it is not an array; and INTERNET_RETURN_FAILED
     * with a null obj for any network-level failure.
     */
    public static void loadDownloadUrls(final Handler.Callback callback) {
        JSONObject obj = new JSONObject();
        WebService.postDataToURL(null, WebService.ENDPOINT_GET_DLOADURLS, obj.toString(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == WebService.INTERNET_RETURN_SUCCESS) {//success
                    JSONArray arr = null;
                    try {
                        arr = ((JSONObject) msg.obj).getJSONObject("response").getJSONArray("data");
                        Message message = new Message();
                        message.what = WebService.INTERNET_RETURN_SUCCESS;
                        message.obj = arr;
                        callback.handleMessage(message);
                    } catch (JSONException e) {
                        Message message = new Message();
                        message.what = WebService.INTERNET_SERVER_DATA; //invalid server data
                        message.obj = null;
                        callback.handleMessage(message);
                    }
                } else {//failure
                    Message message = new Message();
                    message.what = WebService.INTERNET_RETURN_FAILED; //failure
                    message.obj = null;
                    callback.handleMessage(message);
                }
                return true;
            }
        });
    }

    /**
     * Appends one MediaInfo per element of arMediaUrls to lstMedias, in array order, each tagged
     * with the given id and media kind; an empty array adds nothing. Each element is turned into
     * text with toString, so a JSON null element becomes the text null instead of being skipped.
     */
    public static void appendMedias(ArrayList<MediaInfo> lstMedias, int artwork_id, int media_type, JSONArray arMediaUrls) {
        for (int i = 0; i < arMediaUrls.length(); i++) {
            lstMedias.add(new MediaInfo(artwork_id, media_type, arMediaUrls.opt(i).toString()));
        }
    }

    /**
     * Returns a MainDataInfo, or null when a required part is missing or has the wrong type; the
     * return type is Object, so callers must cast. The required parts are response.data and its
     * beaconlist, exhibitionlist, artworklist, slides and urllist arrays, each artwork's images,
     * audios and videos arrays, and each url entry's size. Fields read with optInt or optString
     * fall back to 0 or an empty string when absent.
     */
    public static Object parseMainDataJson(JSONObject obj) {
        MainDataInfo mainInfo = new MainDataInfo();
        ArrayMap<String, ArrayList<MediaInfo>> mediaMap = new ArrayMap<String, ArrayList<MediaInfo>>();
        try {
            JSONObject objData;

            objData = obj.getJSONObject("response").getJSONObject("data");

            mainInfo.mUUID = JsonHelper.optString(objData, "uuid");

            JSONArray arBeaconList = objData.getJSONArray("beaconlist");
            // Each beacon entry is fetched again for every field; an entry that is not an object
            // throws and voids the whole result.
            for (int beacons_index = 0; beacons_index < arBeaconList.length(); beacons_index++) {
                BeaconInfo beaconInfo = new BeaconInfo();
                beaconInfo.id = arBeaconList.getJSONObject(beacons_index).optInt("beacon_id");
                beaconInfo.name = arBeaconList.getJSONObject(beacons_index).optString("name");
                beaconInfo.artwork_id = arBeaconList.getJSONObject(beacons_index).optInt("artwork_id");
                beaconInfo.uuid = arBeaconList.getJSONObject(beacons_index).optString("uuid");
                beaconInfo.major = arBeaconList.getJSONObject(beacons_index).optInt("major");
                beaconInfo.minor = arBeaconList.getJSONObject(beacons_index).optInt("minor");
                mainInfo.mBeacons.add(beaconInfo);
            }

            JSONArray arExhibitionList = objData.getJSONArray("exhibitionlist");
            for (int exhibition_index = 0; exhibition_index < arExhibitionList.length(); exhibition_index++) {
                EventInfo exhibitionInfo = new EventInfo();
                exhibitionInfo.id = arExhibitionList.getJSONObject(exhibition_index).optInt("exhibition_id");
                exhibitionInfo.name = arExhibitionList.getJSONObject(exhibition_index).optString("name");
                exhibitionInfo.user_id = arExhibitionList.getJSONObject(exhibition_index).optInt("user_id");
                exhibitionInfo.starttime = arExhibitionList.getJSONObject(exhibition_index).optString("starttime");
                exhibitionInfo.endtime = arExhibitionList.getJSONObject(exhibition_index).optString("endtime");
                exhibitionInfo.venue = arExhibitionList.getJSONObject(exhibition_index).optString("venue");
                exhibitionInfo.description = JsonHelper.optString(arExhibitionList.getJSONObject(exhibition_index), "description");
                exhibitionInfo.real = arExhibitionList.getJSONObject(exhibition_index).optString("real");
                exhibitionInfo.thumb = arExhibitionList.getJSONObject(exhibition_index).optString("thumb");


                // This inner catch limits a JSON error to one exhibition: if its attractions array
                // or an attraction's media arrays are missing, that exhibition is left out of
                // mEvents while the others still load. Fields read above this try still abort the
                // whole parse when the entry is not an object.
                try {
                    JSONArray jsonArray = arExhibitionList.getJSONObject(exhibition_index).getJSONArray("attractions");
                    ArrayList<AttractionInfo> attrArrayList = new ArrayList<>();
                    if (null != jsonArray) {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            // Each array element wraps its data in an Attraction object.
                            JSONObject jsonObject = jsonArray.getJSONObject(index).optJSONObject("Attraction");
                            AttractionInfo attractionInfo = new AttractionInfo();
                            attractionInfo.id = jsonObject.optInt("id");
                            attractionInfo.title = jsonObject.optString("title");
                            attractionInfo.description = jsonObject.optString("description");
                            attractionInfo.event_id = jsonObject.optInt("event_id");
                            JSONArray arImageUrls = jsonObject.getJSONArray("images");
                            JSONArray arAudioUrls = jsonObject.getJSONArray("audios");
                            JSONArray arVideoUrls = jsonObject.getJSONArray("videos");

                            // Add all the media: images, then audio and video.
                            appendMedias(attractionInfo.mMedias, index, Constants.MEDIATYPE_IMAGE, arImageUrls);
                            appendMedias(attractionInfo.mMedias, index, Constants.MEDIATYPE_AUDIO, arAudioUrls);
                            appendMedias(attractionInfo.mMedias, index, Constants.MEDIATYPE_VIDEO, arVideoUrls);

                            attractionInfo.real = jsonObject.optString("real");
                            attractionInfo.thumb = jsonObject.optString("thumb");
                            attrArrayList.add(attractionInfo);
                        }
                    }
                    // The exhibition is added only after all its attractions have parsed, so a
                    // partial attraction list is never stored.
                    exhibitionInfo.attractionsInfoArr = attrArrayList;
                    mainInfo.mEvents.add(exhibitionInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Artwork errors are not caught per item, so one artwork missing its images, audios or
            // videos array makes the whole result null.
            JSONArray arArtworkList = objData.getJSONArray("artworklist");
            for (int artwork_index = 0; artwork_index < arArtworkList.length(); artwork_index++) {

                JSONObject jsonObject = arArtworkList.getJSONObject(artwork_index);
                ArtworkInfo artworkInfo = new ArtworkInfo();
                artworkInfo.id = jsonObject.optInt("artwork_id");
                artworkInfo.name = jsonObject.optString("name");
                artworkInfo.beacon_id = jsonObject.optInt("exhibition_id");
                artworkInfo.description = jsonObject.optString("description");
                artworkInfo.thumb = jsonObject.optString("thumb");
                artworkInfo.likes = jsonObject.optInt("likes");

                artworkInfo.isFile = jsonObject.optInt("isfile");

                artworkInfo.fileType = jsonObject.optString("file_type");

                artworkInfo.pollId = jsonObject.optString("poll_id");

                JSONArray arImageUrls = jsonObject.getJSONArray("images");

                JSONArray arAudioUrls = jsonObject.getJSONArray("audios");

                JSONArray arVideoUrls = jsonObject.getJSONArray("videos");

                // Add all the media: images, then audio and video.
                appendMedias(artworkInfo.mMedias, artwork_index, Constants.MEDIATYPE_IMAGE, arImageUrls);
                appendMedias(artworkInfo.mMedias, artwork_index, Constants.MEDIATYPE_AUDIO, arAudioUrls);
                appendMedias(artworkInfo.mMedias, artwork_index, Constants.MEDIATYPE_VIDEO, arVideoUrls);

                mainInfo.mArtworks.add(artworkInfo);

            }

            JSONArray arSlides = objData.getJSONArray("slides");
            for (int i = 0; i < arSlides.length(); i++) {
                mainInfo.mSlideUrls.add(arSlides.optString(i));
            }

            JSONArray arUrlList = objData.getJSONArray("urllist");
            for (int i = 0; i < arUrlList.length(); i++) {
                JSONObject objUrl = arUrlList.getJSONObject(i);
                String url = objUrl.optString("url");
                // getLong makes size required: a url entry without a size readable as a number
                // voids the whole result, unlike the optional url text beside it.
                long size = objUrl.getLong("size");
                mainInfo.mUrls.add(new UrlInfo(url, size));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            mainInfo = null;
        }
        return mainInfo;
    }
}
