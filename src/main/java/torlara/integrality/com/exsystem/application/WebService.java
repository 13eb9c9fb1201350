/*
 * Runs HTTP calls to the server with OkHttp, one AsyncTask per call. Each public method builds a
 * task and executes it. doInBackground performs the blocking request on a worker thread and keeps
 * the parsed JSON reply. onPostExecute, on the main thread, dismisses the optional progress HUD
 * and hands the caller's Handler.Callback a Message: what is INTERNET_RETURN_SUCCESS with the JSON
 * in obj, or INTERNET_RETURN_FAILED with obj left null. A null context means no HUD, a null
 * callback means the result is dropped, and every URL is SERVERBASE and an endpoint joined by a
 * slash.
 */
package torlara.integrality.com.exsystem.application;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class WebService {

    /**
     * Joined with endpoints via "%s/%s", so the base has no trailing slash and endpoints have no
     * leading one.
     */
    public static final String SERVERBASE = "https://www.server.example";

    public static final String ENDPOINT_USER_LOGIN = "api/Service/login";
    public static final String ENDPOINT_USER_REGISTER = "api/Service/register";
    public static final String ENDPOINT_GET_DLOADURLS = "api/Service/getdloadurls";
    public static final String ENDPOINT_VOTE = "api/Service/vote";
    public static final String ENDPOINT_GET_VOTES = "api/Service/get_votes_for_artwork";
    public static final String ENDPOINT_PHOTO_UPLOAD = "media/upload";
    public static final String ENDPOINT_CAN_VOTE = "api/Service/can_vote";
    public static final String ENDPOINT_GET_MAINDATA = "api/Service/get_maindata";
    public static final String ENDPOINT_SESSION_LOG = "api/Service/session_log";

    /**
     * Field names for request bodies and form parts; UPLOAD_PHOTO_TYPE and UPLOAD_PHOTO_FILE_KEY
     * are used by the photo upload below.
     */
    public static final String LOGIN_EMAIL = "email";
    public static final String LOGIN_PASSWORD = "password";
    public static final String LOGIN_STYPE_ID = "stype_id";
    public static final String LOGIN_UTYPE_ID = "utype_id";
    public static final String LOGIN_VUSER_NAME = "vuser_name";

    public static final String REGISTER_AGEGROUP = "agegroup";
    public static final String REGISTER_EMAIL = "email";
    public static final String REGISTER_GENDER = "gender";
    public static final String REGISTER_PASSWORD = "password";
    public static final String REGISTER_PHONENUM = "phonenum";
    public static final String REGISTER_VUSERNAME = "vuser_name";

    public static final String VOTE_ARTWORK_ID = "artwork_id";
    public static final String VOTE_VUSER_ID = "vuser_id";

    public static final String UPLOAD_PHOTO_TYPE = "type";
    public static final String UPLOAD_PHOTO_FILE_KEY = "photo";

    public static final String LOG_VUSER_ID = "vuser_id";
    public static final String LOG_CONNECT_STIME = "connect_stime";
    public static final String LOG_CONNECT_ETIME = "connect_etime";
    public static final String LOG_LIKED = "liked";
    public static final String LOG_BEACON_ID = "beacon_id";
    public static final String LOG_PLAYED_TIME = "played_time";

    /**
     * Values delivered to callbacks in Message.what; the tasks in this class send only the first
     * two.
     */
    public static final int INTERNET_RETURN_SUCCESS = 0;
    public static final int INTERNET_RETURN_FAILED = 1;
    public static final int INTERNET_SERVER_DATA = 2;

    public static final int ERROR_SUCCESS = 200;
    public static final int ERROR_EMAIL_EXIST = 201;
    public static final int ERROR_INVALID_PASSWORD = 202;
    public static final int ERROR_INVALID_EMAIL = 203;
    public static final int ERROR_UNREGISTERED_VUSER = 204;
    public static final int ERROR_NO_ARTWORK = 205;
    public static final int ERROR_NO_SLIDEIMAGES = 206;
    public static final int ERROR_NO_ARTWORKCONTENTS = 208;
    public static final int ERROR_NO_EXHIBITION = 210;
    public static final int ERROR_NO_ARTWORK_IN_EXHIBITION = 211;

    /**
     * JSON bodies are sent as UTF-8, and the photo part uses the JPEG type.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    public static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    /**
     * The context-free overloads pass null, so no progress HUD is shown for these calls.
     */
    public static void postImage(File imageFile, String photoType, boolean isAuth, Handler.Callback callback) {
        postImage(null, imageFile, photoType, isAuth, callback);
    }

    public static void postImage(Context context, File imageFile, String photoType, boolean isAuth, Handler.Callback callback) {
        // An AsyncTask can execute only once, so each call builds a fresh task.
        WebService.PhotoUploadDataTask uploadDataTask = new WebService.PhotoUploadDataTask(context, callback, imageFile);
        uploadDataTask.execute(photoType);
    }

    public static void postDataToURL(String endPoint, String postData, Handler.Callback callback) {
        postDataToURL(null, endPoint, postData, callback);
    }

    public static void postDataToURL(Context context, String endPoint, String postData, Handler.Callback callback) {
        WebService.PostDataTask postDataTask = new WebService.PostDataTask(context, callback);
        postDataTask.execute(endPoint, postData);
    }

    public static void getDataFromURL(String endPoint, Handler.Callback callback) {
        getDataFromURL(null, endPoint, callback);
    }

    public static void getDataFromURL(Context context, String endPoint, Handler.Callback callback) {
        WebService.GetDataTask getDataTask = new WebService.GetDataTask(context, callback);
        getDataTask.execute(endPoint);
    }

    /**
     * Uploads one image as a multipart form. Unlike the other tasks, it counts success only when
     * the reply's status field is 0.
     */
    static class PhotoUploadDataTask extends AsyncTask<String, Void, Integer> {
        final String TAG = this.getClass().getSimpleName();

        Context mContext;
        Handler.Callback mCallback;
        KProgressHUD mHud;
        JSONObject mResponse;
        File mImageFile;

        public PhotoUploadDataTask(Context context, Handler.Callback callback, File imagefile) {
            mContext = context;
            mCallback = callback;
            mHud = null;
            mImageFile = imagefile;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the HUD is up before the request
            // starts.
            if (mContext != null)
                mHud = KProgressHUD.create(mContext).show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer status;
            try {
                // postImage passes exactly one parameter, the photo type.
                String photoType = params[0];
                String url = String.format("%s/%s", WebService.SERVERBASE, WebService.ENDPOINT_PHOTO_UPLOAD);
                Log.e(TAG, "url:" + url + " photo type=" + photoType);
                OkHttpClient client = new OkHttpClient();

                // The form carries the type text field and the file under the photo key, always
                // with the file name photo.jpg whatever the real file is called.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(UPLOAD_PHOTO_TYPE, photoType)
                        .addFormDataPart(UPLOAD_PHOTO_FILE_KEY, "photo.jpg"
                                , RequestBody.create(WebService.MEDIA_TYPE_JPEG, mImageFile)
                        )
                        .build();

                Request request = new Request.Builder().url(url).post(requestBody).build();

                // execute blocks until the reply arrives, which is why it runs in doInBackground.
                // An HTTP error status does not throw; only transport failures do.
                Response response = client.newCall(request).execute();
                String strResponse = response.body().string();

                Log.e(TAG, strResponse);
                mResponse = new JSONObject(strResponse);

                // Any exception, whether from I/O, a non-JSON body or a missing status key, turns
                // into -1.
                status = mResponse.getInt("status");
            } catch (Exception e) {
                e.printStackTrace();
                status = -1;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            if (mHud != null) {
                mHud.dismiss();
            }
            if (mCallback != null) {

                // Only status 0 is success. A server status such as 1 and the local -1 are both
                // reported as INTERNET_RETURN_FAILED without the reply, so the callback cannot
                // tell them apart.
                if (status == 0) {
                    Message msg = new Message();
                    msg.what = WebService.INTERNET_RETURN_SUCCESS;
                    msg.obj = mResponse;
                    mCallback.handleMessage(msg);
                } else {    // Error
                    Message msg = new Message();
                    msg.what = WebService.INTERNET_RETURN_FAILED;
                    mCallback.handleMessage(msg);

                }
            }
        }
    }

    /**
     * Posts a JSON string to an endpoint: params[0] is the endpoint path and params[1] the body.
     */
    static class PostDataTask extends AsyncTask<String, Void, Integer> {
        final String TAG = this.getClass().getSimpleName();

        Context mContext;
        Handler.Callback mCallback;
        KProgressHUD mHud;
        JSONObject mResponse;

        public PostDataTask(Context context, Handler.Callback callback) {
            mContext = context;
            mCallback = callback;
            mHud = null;
        }

        @Override
        protected void onPreExecute() {
            if (mContext != null)
                mHud = KProgressHUD.create(mContext).show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer status;
            try {

                String url = String.format("%s/%s", WebService.SERVERBASE, params[0]);
                String json = params[1];

                // the request body may hold credentials, so only the url is logged
                Log.e(TAG, "url:" + url);
                OkHttpClient client = new OkHttpClient();

                RequestBody body = RequestBody.create(WebService.MEDIA_TYPE_JSON, json);
                Request request = new Request.Builder().url(url).post(body).build();

                // Success depends only on the body parsing as a JSON object, not on the HTTP
                // status, so a 500 reply with a JSON body is reported as success.
                Response response = client.newCall(request).execute();
                // string() reads the whole body into memory and closes it.
                String strResponse = response.body().string();

                Log.e(TAG, strResponse);
                mResponse = new JSONObject(strResponse);

                // These 0 and 1 values are turned into INTERNET_RETURN_SUCCESS and
                // INTERNET_RETURN_FAILED in onPostExecute.
                status = 0;
            } catch (Exception e) {
                e.printStackTrace();
                status = 1;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            if (mHud != null) {
                mHud.dismiss();
            }
            // With no callback the result is dropped, though the HUD is still dismissed first.
            if (mCallback != null) {

                if (status == 0) {
                    Message msg = new Message();
                    msg.what = WebService.INTERNET_RETURN_SUCCESS;
                    msg.obj = mResponse;
                    mCallback.handleMessage(msg);
                } else {    // Error
                    Message msg = new Message();
                    msg.what = WebService.INTERNET_RETURN_FAILED;
                    mCallback.handleMessage(msg);

                }
            }
        }
    }

    /**
     * Same flow as PostDataTask but with a GET and no body; params[0] is the endpoint.
     */
    static class GetDataTask extends AsyncTask<String, Void, Integer> {
        final String TAG = this.getClass().getSimpleName();

        Context mContext;
        Handler.Callback mCallback;
        KProgressHUD mHud;
        JSONObject mResponse;

        public GetDataTask(Context context, Handler.Callback callback) {
            mContext = context;
            mCallback = callback;
            mHud = null;
        }

        @Override
        protected void onPreExecute() {
            if (mContext != null)
                mHud = KProgressHUD.create(mContext).show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer status;
            try {

                // Any query string must already be in the endpoint, since nothing is appended
                // here.
                String url = String.format("%s/%s", WebService.SERVERBASE, params[0]);

                Log.e(TAG, "url:" + url);
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder().url(url).get().build();

                Response response = client.newCall(request).execute();
                String strResponse = response.body().string();

                Log.e(TAG, strResponse);
                // A reply that is a JSON array rather than an object fails to parse and is
                // reported as a failure.
                mResponse = new JSONObject(strResponse);

                status = 0;
            } catch (Exception e) {
                e.printStackTrace();
                status = 1;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            if (mHud != null) {
                mHud.dismiss();
            }
            if (mCallback != null) {

                if (status == 0) {
                    Message msg = new Message();
                    msg.what = WebService.INTERNET_RETURN_SUCCESS;
                    msg.obj = mResponse;
                    mCallback.handleMessage(msg);
                } else {    // Error
                    // Failure messages carry no obj, so callbacks should read msg.obj only when
                    // what is success.
                    Message msg = new Message();
                    msg.what = WebService.INTERNET_RETURN_FAILED;
                    mCallback.handleMessage(msg);

                }
            }
        }
    }
}
