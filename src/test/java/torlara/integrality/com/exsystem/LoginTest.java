/*
 * Types credentials into the login screen and checks the outcome. That is the download screen with
 * the stored user id and parsed main data, the events screen when everything is cached, or an
 * error message. Server answers arrive asynchronously, so server-side errors are awaited with
 * waitFor, while the blank-email error is asserted at once.
 */
package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import torlara.integrality.com.exsystem.activities.DownloadActivity;
import torlara.integrality.com.exsystem.activities.EventsActivity;
import torlara.integrality.com.exsystem.activities.LoginActivity;
import torlara.integrality.com.exsystem.application.GlobalUtils;
import torlara.integrality.com.exsystem.models.IntentInfo;
import torlara.integrality.com.exsystem.models.MainDataInfo;

public class LoginTest extends AppTest {

    /**
     * Each call builds a new login screen, fills both fields and presses the login button.
     */
    private LoginActivity typeAndLogin(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.rlt_login_button).performClick();
        return login;
    }

    @Test
    public void loginStoresTheUserAndOpensTheDownload() throws Exception {
        int id = register("ann@example.com", "Secret1!");
        typeAndLogin("ann@example.com", "Secret1!");
        DownloadActivity download = next(DownloadActivity.class);
        // The logged-in id is stored in preferences and is also passed to the download screen,
        // together with main data of three events.
        assertEquals(id, GlobalUtils.readPrefInt(app, "pref_logged_vuserid", 0));
        MainDataInfo data = (MainDataInfo) download.getIntent().getSerializableExtra("intent_main_data");
        assertEquals(3, data.mEvents.size());
        assertEquals(id, download.getIntent().getIntExtra("intent_logged_vuserid", 0));
    }

    @Test
    public void loginWithEverythingDownloadedOpensTheEvents() throws Exception {
        register("bob@example.com", "Secret1!");
        cacheEverything();
        typeAndLogin("bob@example.com", "Secret1!");
        IntentInfo info = (IntentInfo) next(EventsActivity.class).getIntent().getSerializableExtra("intent_info");
        assertEquals(3, info.mMainDataInfo.mEvents.size());
    }

    @Test
    public void loginErrorsAreShown() throws Exception {
        register("cy@example.com", "Secret1!");
        // A blank email is refused before any request is made, so the message is shown right after
        // the click.
        typeAndLogin("  ", "x");
        assertEquals("It needs e-mail address to login.", errorShown());

        LoginActivity login = typeAndLogin("cy@example.com", "wrong");
        waitFor(() -> "Invalid password".equals(errorShown()));
        typeAndLogin("nobody@example.com", "Secret1!");
        waitFor(() -> "Invalid email".equals(errorShown()));

        // With the server down, login reports a connection error and the stored user id stays at
        // its default of 0.
        server.stop();
        typeAndLogin("cy@example.com", "Secret1!");
        waitFor(() -> "Internet connection error".equals(errorShown()));
        assertEquals(0, GlobalUtils.readPrefInt(app, "pref_logged_vuserid", 0));
    }
}
