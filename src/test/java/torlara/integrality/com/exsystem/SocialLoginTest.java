/*
 * Drives the login screen's social sign-in buttons under Robolectric: each test builds
 * LoginActivity, clicks a button, checks the intent it starts and hands a result back through the
 * activity's shadow. The Google test returns a signed-in account and checks that the user id saved
 * in preferences matches the backend's answer for the same social email. The other test checks the
 * toasts for a cancelled Facebook result and for a Twitter click.
 */
package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import torlara.integrality.com.exsystem.activities.DownloadActivity;
import torlara.integrality.com.exsystem.activities.LoginActivity;
import torlara.integrality.com.exsystem.application.GlobalUtils;

public class SocialLoginTest extends AppTest {

    @Test
    public void googleResultLogsInAsItsIdAtGoogle() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ivw_googleplus).performClick();
        Intent signIn = nextIntent();
        assertTrue(signIn.getComponent().getClassName().contains("SignInHubActivity"));

        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "4711")
                .put("displayName", "Gia Ruiz").put("expirationTime", Long.MAX_VALUE / 2000)
                .put("obfuscatedIdentifier", "x").put("grantedScopes", new org.json.JSONArray()).toString());
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // receiveResult delivers this intent to the activity's onActivityResult with RESULT_OK,
        // standing in for the answer of the sign-in screen.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, result);

        // The sign-in has to end on DownloadActivity before the stored id is read, so the id is
        // read only after the app has moved on from the login screen.
        next(DownloadActivity.class);
        int id = GlobalUtils.readPrefInt(app, "pref_logged_vuserid", 0);
        // A second social login for the same email, with stype_id set, skips the backend's
        // password check and returns the stored vuser_id. Equal ids therefore show the app signed
        // in under that email.
        assertEquals(id, call("api/Service/login", new JSONObject().put("email", "4711@google.com").put("stype_id", 3))
                .getJSONObject("response").getJSONObject("data").getInt("vuser_id"));
    }

    @Test
    public void facebookCancelAndTwitterErrorShowTheirToasts() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ivw_facebook).performClick();
        Intent facebook = nextIntent();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertEquals("Login Cancel", ShadowToast.getTextOfLatestToast());

        // No result is fed back for Twitter: the click alone must raise the error toast.
        login.findViewById(R.id.ivw_twitter).performClick();
        assertEquals("Twitter login error", ShadowToast.getTextOfLatestToast());
    }
}
