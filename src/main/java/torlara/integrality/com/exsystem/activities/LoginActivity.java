/*
 * Signs a user in by email and password or through Facebook, Twitter or Google, then loads the
 * app's main data and routes to the next screen. Every sign-in path ends in login(), which posts a
 * JSON body to the user-login endpoint. On success the returned vuser_id is saved to preferences
 * and main data is requested, with the reply handled by mLoadMainDataCallBack. That callback opens
 * DownloadActivity when any listed URL is not yet cached and EventsActivity otherwise, and falls
 * back to a cached main-data file when the request fails. A stored id found at startup skips
 * sign-in and requests main data directly.
 */
package torlara.integrality.com.exsystem.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.application.Constants;
import torlara.integrality.com.exsystem.application.ExApplication;
import torlara.integrality.com.exsystem.application.GlobalUtils;
import torlara.integrality.com.exsystem.application.RResourceManager;
import torlara.integrality.com.exsystem.application.WebService;
import torlara.integrality.com.exsystem.fragments.EventsTabFragment;
import torlara.integrality.com.exsystem.models.DownloadUrlInfo;
import torlara.integrality.com.exsystem.models.IntentInfo;
import torlara.integrality.com.exsystem.models.MainDataInfo;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements OnConnectionFailedListener because the Google client built in onCreate is
 * auto-managed with this activity as its failure listener.
 */
public class LoginActivity extends BaseActivity
        implements GoogleApiClient.OnConnectionFailedListener {

    private final static String TAG = LoginActivity.class.getSimpleName();

    /**
     * Created in loginFacebook during onCreate; onActivityResult dereferences it for every result,
     * so it must exist before any result arrives.
     */
    private CallbackManager     mFbCallbackManager;
    private TwitterLoginButton  btnLoginWithTwitter;
    private SignInButton        btnLoginWithGoogle;
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from the
     * Facebook and Twitter ones.
     */
    private static final int REQUEST_GOOGLE_LOGIN = 100;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Starts at -1, then is overwritten by initialize from preferences (0 when nothing is stored)
     * or by a successful server login; it is passed on to DownloadActivity or EventsActivity.
     */
    private int     mLoggedVuserId = -1;
    /**
     * Set only on the online main-data path; the offline path parses into a local variable
     * instead.
     */
    private MainDataInfo mMainDataInfo = null;
    /**
     * Progress indicator shown while main data loads; the main-data callback dismisses it when it
     * is non-null.
     */
    private KProgressHUD mHud = null;

    /**
     * Age bucket from findGroupId, filled only by the Facebook path and sent as "agegroup"; the
     * other paths send 0.
     */
    private int     mAgeGroupId = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle and routes
        // connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        btnLoginWithGoogle = (SignInButton) findViewById(R.id.google_login_button);
        btnLoginWithGoogle.setSize(SignInButton.SIZE_STANDARD);
        btnLoginWithGoogle.setScopes(gso.getScopeArray());
        btnLoginWithGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithGoogle();
            }
        });

        // The Google+ image is a second trigger for the same sign-in flow as the SignInButton.
        findViewById(R.id.ivw_googleplus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithGoogle();
            }
        });

        // initialize may already start the stored-id main-data request; loginFacebook creates
        // mFbCallbackManager, which onActivityResult needs, so it has to run here.
        initialize();
        loginFacebook();
        loginTwitter();
    }

    private void loginWithGoogle() {
        // The chosen account comes back through onActivityResult under REQUEST_GOOGLE_LOGIN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, REQUEST_GOOGLE_LOGIN);
    }

    private void loginTwitter() {
        btnLoginWithTwitter    =   (TwitterLoginButton)findViewById(R.id.twitter_login_button);
        btnLoginWithTwitter.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {

                final long twitter_id = result.data.getId();
                final String email = String.format("%d@twitter.com", twitter_id);

                final AccountService accountService = Twitter.getApiClient(result.data).getAccountService();
                // Credential verification is used only to fetch the display name; the login goes
                // ahead whether it succeeds or fails.
                final Call<User> verifyCall = accountService.verifyCredentials(true, true);
                verifyCall.enqueue(new Callback<User>() {
                    /**
                     * Called when the account credentials could not be verified; logs in without a user name.
                     *
                     * @param exception The failure reason.
                     */
                    @Override
                    public void failure(TwitterException exception) {
                        // Without a verified user the login still proceeds with an empty name;
                        // this path sends stype_id 2, against 1 for Facebook and 3 for Google.
                        login(email, "", "", 2, 2, 1, 0);
                    }

                    /**
                     * Logs in with the verified user's name.
                     *
                     * @param result The verified user.
                     */
                    @Override
                    public void success(Result<User> result) {
                        String vuser_name = result.data.name;
                        login(email, "", vuser_name, 2, 2, 1, 0);
                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                Toast.makeText(getApplicationContext(), "Twitter login error", Toast.LENGTH_LONG).show();
            }
        });

        // Taps on the Twitter image are forwarded to the TwitterLoginButton so its flow and the
        // callback above run.
        ImageView ivwTwitter    =   (ImageView)findViewById(R.id.ivw_twitter);
        ivwTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnLoginWithTwitter.performClick();
            }
        });
    }

    /**
     * Builds the login JSON and posts it; a null vuser_name, stype_id or utype_id leaves that key
     * out, which is why the two type ids are Integer. Social paths pass an empty password. A
     * success status stores the vuser_id, starts the main-data load and shows the HUD; invalid
     * password or email shows an error, other statuses do nothing, a network failure shows a
     * connection error, and JSON errors are only logged.
     */
    private void login(String email, String password, String vuser_name, Integer stype_id, Integer utype_id,
                       int gender, int ageGroup) {
        try {
            JSONObject  json = new JSONObject();
            json.put(WebService.LOGIN_EMAIL, email);
            json.put(WebService.LOGIN_PASSWORD, password);
            json.put("gender", gender);
            json.put("agegroup", ageGroup);
            if(vuser_name != null) {
                json.put(WebService.LOGIN_VUSER_NAME, vuser_name);
            }
            if(stype_id != null) {
                json.put(WebService.LOGIN_STYPE_ID, stype_id);
            }
            if(utype_id != null) {
                json.put(WebService.LOGIN_UTYPE_ID, utype_id);
            }
            WebService.postDataToURL(this, WebService.ENDPOINT_USER_LOGIN, json.toString(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if(msg.what == WebService.INTERNET_RETURN_SUCCESS) {
                        JSONObject  objResponse = (JSONObject)msg.obj;
                        try {
                            // The reply is expected as
                            // {"response":{"status":n,"data":{"vuser_id":n}}}; a missing key
                            // throws JSONException and ends in the catch below.
                            int nStatus = objResponse.getJSONObject("response").getInt("status");
                            if(nStatus == WebService.ERROR_SUCCESS) {

                                mLoggedVuserId  =   objResponse.getJSONObject("response").getJSONObject("data").getInt("vuser_id");
                                // Saved so the next launch's initialize can skip sign-in with this
                                // id.
                                setLoggedVuserIdToPref(mLoggedVuserId);

                                // The outcome is handled by mLoadMainDataCallBack, which also
                                // dismisses the HUD created just below.
                                ExApplication.loadMainData(mLoadMainDataCallBack);

                                mHud = KProgressHUD.create(LoginActivity.this).show();

                            } else if(nStatus == WebService.ERROR_INVALID_PASSWORD) {
                                GlobalUtils.showErrorMsg(LoginActivity.this, Constants.ERROR_INVALID_PASSWORD);
                            } else if(nStatus == WebService.ERROR_INVALID_EMAIL) {
                                GlobalUtils.showErrorMsg(LoginActivity.this, Constants.ERROR_INVALID_EMAIL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if(msg.what == WebService.INTERNET_RETURN_FAILED) {
                        GlobalUtils.showErrorMsg(LoginActivity.this, Constants.ERROR_INTERNET_CONNECTION);
                    }

                    // Every branch reports the message as handled.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Initializing the  UI components. */
    public void initialize() {
        // Wires the email login and signup buttons, then checks preferences for an earlier login.
        RelativeLayout  btnLogin        =   (RelativeLayout)findViewById(R.id.rlt_login_button);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
                EditText txtPassword = (EditText) findViewById(R.id.txtPassword);
                String email = txtEmail.getText().toString();
                String password = txtPassword.getText().toString();
                // A blank or whitespace-only email is rejected and cleared; the password is not
                // checked here and may be empty.
                if(email.trim().isEmpty()) {
                    GlobalUtils.showErrorMsg(LoginActivity.this, Constants.ERROR_EMPTY_EMAIL);
                    txtEmail.setText("");
                    txtEmail.requestFocus();
                    return;
                }

                // The email path passes null for the name and both type ids, so those keys are
                // omitted, with gender 1 and age group 0.
                login(email, password, null, null, null, 1, 0);
            }
        });

        RelativeLayout btnSignup        =   (RelativeLayout)findViewById(R.id.rlt_signup_button);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
                overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
            }
        });

        // readPrefInt defaults to 0, so only an id above zero saved by a previous successful login
        // triggers the automatic path.
        mLoggedVuserId = getLoggedVuserIdFromPref();
        if(mLoggedVuserId > 0) {
            mHud = KProgressHUD.create(LoginActivity.this).show();

            // Posts an empty JSON object ("{}") straight to the main-data endpoint, skipping
            // login, and reuses the same callback as a fresh sign-in.
            WebService.postDataToURL(null, WebService.ENDPOINT_GET_MAINDATA, (new JSONObject()).toString(), mLoadMainDataCallBack);
        }
    }

    /**
     * Dismisses the HUD, then on success parses the main data and routes to downloads or events;
     * on any other message it tries offline mode. It returns false on every path.
     */
    Handler.Callback mLoadMainDataCallBack = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(mHud != null) mHud.dismiss();

            RResourceManager manager = RResourceManager.create(getApplicationContext());
            if(msg.what == WebService.INTERNET_RETURN_SUCCESS) {
                mMainDataInfo   =   (MainDataInfo) ExApplication.parseMainDataJson((JSONObject) msg.obj);
                ArrayList<DownloadUrlInfo> lstNeededDownload = new ArrayList<>();
                // Each listed URL is checked against the local cache; for example three URLs with
                // one already cached yield a two-entry download list with their sizes.
                for(int i = 0; i < mMainDataInfo.mUrls.size(); i++) {
                    String url = mMainDataInfo.mUrls.get(i).url;
                    long    size = mMainDataInfo.mUrls.get(i).size;
                    if(!manager.isDownloaded(url)) {
                        lstNeededDownload.add(new DownloadUrlInfo(url, size));
                    }
                }
                if(!lstNeededDownload.isEmpty()) {
                    {
                        // DownloadActivity receives the main data, the missing URLs and the user
                        // id, and this activity finishes so it is not returned to.
                        Intent intent = new Intent(LoginActivity.this, DownloadActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra(Constants.IP_MAIN_DATA, mMainDataInfo);
                        intent.putExtra(Constants.IP_NEEDEDDOWNLOAD_LIST, lstNeededDownload);
                        intent.putExtra(Constants.IP_LOGGED_VUSERID, mLoggedVuserId);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Everything is already cached, so the events screen opens straight away in
                    // online mode.
                    gotoEventActivity(true);
                }
            } else {
                // A failed main-data request falls back to the cached copy rather than showing an
                // error.
                gotoEventActivity(false);
            }
            return false;
        }
    };

    /**
     * Opens EventsActivity with the freshly loaded main data when online; offline, it reads the
     * cached main-data file, parses it and opens EventsActivity flagged as offline.
     */
    private void gotoEventActivity(boolean is_online_mode) {
        if(is_online_mode) {
            IntentInfo info = new IntentInfo();
            info.mMainDataInfo =   mMainDataInfo;
            info.mLoggedVuserId =   mLoggedVuserId;
            // The static selection is set before launch so the events screen opens on the upcoming
            // tab.
            EventsActivity._selEventType = EventsTabFragment.EVENTTYPE_UPCOMING;
            Intent intent = new Intent(LoginActivity.this, EventsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(Constants.IP_INFO, info);
            startActivity(intent);
            overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
            finish();
        } else {
            // Offline mode: use the previously downloaded main data file
            String maindata_remote_url = String.format("%s/%s", WebService.SERVERBASE, WebService.ENDPOINT_GET_MAINDATA);
            // The cache is looked up by the main-data address, SERVERBASE and the endpoint joined
            // with a slash.
            RResourceManager    manager = new RResourceManager(getApplicationContext());
            if(manager.isDownloaded(maindata_remote_url)) {
                // getSuperUrl gives the local file path that is then read with FileReader.
                String superUrl = manager.getSuperUrl(maindata_remote_url);

                {
                    StringBuilder json_str = new StringBuilder();
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new FileReader(superUrl));
                        String line;
                        // readLine strips line endings, so each line gets a '\n' back before
                        // parsing.
                        while ((line = br.readLine()) != null) {
                            json_str.append(line);
                            json_str.append('\n');
                        }
                    } catch (IOException e) {
                        Log.e("ERROR", "MAINDATA json file reading error");
                        e.printStackTrace();
                        // On a read error the method returns and the login screen stays open.
                        return;
                    } finally {
                        try {
                            br.close();
                        } catch (Exception e) {
                        }
                    }

                    try {
                        JSONObject objMainData = new JSONObject(json_str.toString());
                        MainDataInfo mainInfo = (MainDataInfo) ExApplication.parseMainDataJson(objMainData);
                        IntentInfo info = new IntentInfo();
                        info.mMainDataInfo = mainInfo;
                        info.mLoggedVuserId = mLoggedVuserId;
                        // Marks the data as coming from the cache; the online path never sets this
                        // field.
                        info.mIsOfflineMode = true;
                        EventsActivity._selEventType = EventsTabFragment.EVENTTYPE_UPCOMING;
                        Intent intent = new Intent(LoginActivity.this, EventsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra(Constants.IP_INFO, info);
                        startActivity(intent);
                        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
                    } catch (JSONException e) {
                        Log.e("ERROR", "MAINDATA json file parsing error");
                        e.printStackTrace();
                        return;
                    }
                }
            } else {
                // With no cached copy there is nothing to show, so the activity finishes without
                // opening another screen.
                finish();
            }
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Only delegates to the superclass.
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Registers the Facebook login callback and makes the Facebook image start the login. A
     * successful login triggers a Graph "me" request, and its profile fields are turned into a
     * synthetic email, a name, a gender and an age group for login().
     */
    private void loginFacebook() {

        // The SDK is initialised before the CallbackManager and LoginManager are used below.
        FacebookSdk.sdkInitialize(getApplicationContext());

        mFbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFbCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        String accessToken = loginResult.getAccessToken()
                                .getToken();
                        Log.i("accessToken", accessToken);

                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object,
                                                            GraphResponse response) {

                                        Log.i("LoginActivity",
                                                response.toString());
                                        // When the Graph request returns no object, nothing
                                        // further happens and no login is sent.
                                        if(object != null) {
                                            // Get facebook data from login
                                            Bundle bFacebookData = getFacebookData(object);
                                            String first_name = bFacebookData.getString("first_name");
                                            String last_name = bFacebookData.getString("last_name");
                                            String id = bFacebookData.getString("idFacebook");
                                            String gender_s = bFacebookData.getString("gender");
                                            String birthday = bFacebookData.getString("birthday");
                                            // A birthday with three slash-separated parts uses the
                                            // third part as the year; any other shape leaves
                                            // mAgeGroupId unchanged, and a missing birthday resets
                                            // it to 0.
                                            if(birthday != null) {
                                                String[] array = birthday.split("/");
                                                if(array.length == 3) {
                                                    String year = array[2];
                                                    mAgeGroupId = findGroupId(year);
                                                }
                                            } else {
                                                mAgeGroupId = findGroupId(null);
                                            }

                                            String vuser_name = "";
                                            // Gender defaults to 1 when Facebook gives none; any
                                            // value other than "male" becomes 0.
                                            int gender = 1;
                                            int stype_id = 1;
                                            int utype_id = 2;

                                            // The name is sent only when both parts are present,
                                            // otherwise as an empty string.
                                            if(first_name != null && last_name != null) {
                                                vuser_name = String.format("%s %s", first_name, last_name);
                                            }
                                            if(gender_s != null) {
                                                if("male".equals(gender_s)) {
                                                    gender = 1;
                                                } else {
                                                    gender = 0;
                                                }
                                            }
                                            if(id != null) {
                                                String email = String.format("%s@facebook.com", id);
                                                login(email, "", vuser_name, stype_id, utype_id, gender, mAgeGroupId);
                                            }
                                        }
                                    }
                                });
                        // Ask for the user profile, e-mail included
                        Bundle parameters = new Bundle();
                        // Lists the profile fields the Graph request should return, which
                        // getFacebookData then reads.
                        parameters.putString("fields",
                                "email,first_name,last_name,gender,birthday");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(LoginActivity.this, "Login Cancel",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(LoginActivity.this,
                                exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });


        ImageView ivwFbLoginButton  =   (ImageView)findViewById(R.id.ivw_facebook);
        ivwFbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These read permissions are requested from Facebook; the result comes back
                // through onActivityResult to mFbCallbackManager and then to the callback above.
                LoginManager.getInstance().logInWithReadPermissions(
                        LoginActivity.this,
                        Arrays.asList("user_status", "public_profile", "email", "user_birthday", "user_friends"));
            }
        });
    }

    /**
     * Copies the profile JSON into a Bundle. "id" is required: getString throws when it is
     * missing, and the method then returns null. Optional fields are copied only when present, so
     * Bundle.getString returns null for absent ones.
     */
    private Bundle getFacebookData(JSONObject object) {

        Bundle bundle = null;
        try {
            bundle = new Bundle();
            String id = object.getString("id");

            bundle.putString("idFacebook", id);
            if (object.has("first_name"))
                bundle.putString("first_name", object.getString("first_name"));
            if (object.has("last_name"))
                bundle.putString("last_name", object.getString("last_name"));
            if (object.has("email"))
                bundle.putString("email", object.getString("email"));
            if (object.has("gender"))
                bundle.putString("gender", object.getString("gender"));
            if (object.has("birthday"))
                bundle.putString("birthday", object.getString("birthday"));

        } catch (JSONException e) {
            e.printStackTrace();
            bundle = null;
        }
        return bundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result consumed by the Facebook manager stops here.
        if(mFbCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Every result not consumed by Facebook reaches the Twitter button, including Google
        // sign-in results.
        btnLoginWithTwitter.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_GOOGLE_LOGIN) {
            // A cancelled or failed Google activity is ignored without a message.
            if(resultCode != RESULT_OK) return;
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                String vuser_name = acct.getDisplayName();
                String person_id = acct.getId();
                final int utype_id = 2;
                final int stype_id = 3;

                if(person_id != null) {
                    String email = String.format("%s@google.com", person_id);
                    login(email, "", vuser_name, stype_id, utype_id, 1, 0);
                }

            } else {
                Toast.makeText(LoginActivity.this, "Could not connect to Google API Client", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Called by the auto-managed Google client when it cannot connect; it shows the error
        // code.
        Toast.makeText(this, "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
    }

    private void setLoggedVuserIdToPref(int vuser_id) {
        // Stores the id under PREF_LOGGED_VUSERID, the key initialize reads at startup.
        GlobalUtils.savePrefInt(LoginActivity.this, Constants.PREF_LOGGED_VUSERID, vuser_id);
    }

    private int getLoggedVuserIdFromPref() {
        // Returns 0 when no id was ever stored, which initialize treats as not logged in.
        return GlobalUtils.readPrefInt(LoginActivity.this, Constants.PREF_LOGGED_VUSERID, 0);
    }

    /**
     * Age is the current calendar year minus the given year. Ages 1-16 map to 1, 17-25 to 2, 26-35
     * to 3, 36-45 to 4, 46-55 to 5, 56-65 to 6 and 66 or more to 7; age 0 or below and a null year
     * give 0. For example an age of 30 gives group 3. The year must be an integer string, or
     * Integer.parseInt throws.
     */
    public int findGroupId(String year) {
        int groupId =   0;
        if(year != null) {
            int ageYear =   Integer.parseInt(year);
            int currentyear = Calendar.getInstance().get(Calendar.YEAR);
            int age     =   currentyear - ageYear;
            // The single & evaluates both sides, which gives the same result as && for these
            // boolean comparisons.
            if(age > 0 & age < 17) {
                groupId = 1;
            } else if(age > 16 & age < 26) {
                groupId = 2;
            } else if(age > 25 & age < 36) {
                groupId = 3;
            } else if(age > 35 & age < 46) {
                groupId = 4;
            } else if(age > 45 & age < 56) {
                groupId = 5;
            } else if(age > 55 & age < 66) {
                groupId = 6;
            } else if(age > 65) {
                groupId = 7;
            } else {
                groupId = 0;
            }
        }
        return groupId;
    }
}
