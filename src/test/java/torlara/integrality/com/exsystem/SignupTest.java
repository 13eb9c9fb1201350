/*
 * Fills the sign-up form and checks what the activity does. A valid form with age group and gender
 * is registered on the test server and closes the screen. A taken email keeps the screen open with
 * an error, and invalid input shows the first failing check. fill() reuses the activity held in
 * the signup field and creates one only when it is null, so all validation cases run on one
 * screen.
 */
package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import torlara.integrality.com.exsystem.activities.SignupActivity;

public class SignupTest extends AppTest {

    /**
     * Activity shared by fill() and the tests; a test may set it before calling fill().
     */
    private SignupActivity signup = null;

    /**
     * Writes all five fields and presses register, creating the activity on first use.
     */
    private void fill(String first, String last, String email, String password, String confirm) {
        if (signup == null) {
            signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        }
        ((EditText) signup.findViewById(R.id.txt_fname)).setText(first);
        ((EditText) signup.findViewById(R.id.txt_lname)).setText(last);
        ((EditText) signup.findViewById(R.id.txt_email)).setText(email);
        ((EditText) signup.findViewById(R.id.txt_password)).setText(password);
        ((EditText) signup.findViewById(R.id.txt_password_confirm)).setText(confirm);
        signup.findViewById(R.id.rlt_register).performClick();
    }

    @Test
    public void signUpWithAgeGroupAndGenderRegistersAndCloses() throws Exception {
        signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // The age group dialog's RecyclerView is measured and laid out by hand at 600 by 1000 so
        // that its rows exist as children; seven groups are expected.
        signup.findViewById(R.id.rlt_agegroup).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.rvw_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, 1000);
        assertEquals(7, list.getChildCount());
        // Row index 2 is "26 ~ 35" and is stored as age group 3, the same group findGroupId gives
        // those ages. Picking it closes the dialog.
        list.getChildAt(2).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("26 ~ 35", ((TextView) signup.findViewById(R.id.tvw_agegroup)).getText().toString());
        signup.findViewById(R.id.rdoFemale).performClick();

        // Registration finishes the activity. The server then holds the joined name, age group 3,
        // and gender 1 for the female choice.
        fill("Dana", "Ng", "dana@example.com", "Abcdef1!", "Abcdef1!");
        waitFor(signup::isFinishing);
        assertEquals("Register successfull", ShadowToast.getTextOfLatestToast());
        JSONObject user = server.user("dana@example.com");
        assertEquals("Dana Ng", user.getString("vuser_name"));
        assertEquals(3, user.getInt("agegroup"));
        assertEquals(1, user.getInt("gender"));
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        register("eve@example.com", "Abcdef1!");
        fill("Eve", "Stone", "eve@example.com", "Abcdef1!", "Abcdef1!");
        // The server refuses the taken email, so the error is awaited and the activity stays open.
        waitFor(() -> "Email already exist".equals(errorShown()));
        assertFalse(signup.isFinishing());
    }

    @Test
    public void checksRunInOrderAndShowTheFirstFailure() {
        // Each case passes every check that comes before its own: first name, last name, email, a
        // length of at least 8, uppercase, lowercase, digit, special character, then confirmation.
        // "dana@example" fails the email check while the dotted, hyphenated address passes it. "_"
        // does not count as a special character.
        String[][] cases = {
                {" ", "Ng", "bad", "x", "y", "Invalid first name"},
                {"Dana", " ", "bad", "x", "y", "Invalid last name"},
                {"Dana", "Ng", "dana@example", "x", "y", "Invalid email!"},
                {"Dana", "Ng", "dana@example.com", "Ab1!", "y", "Password must be Minimum of 8 characters"},
                {"Dana", "Ng", "dana.ng@mail.my-city.co.uk", "Ab1!", "y", "Password must be Minimum of 8 characters"},
                {"Dana", "Ng", "dana@example.com", "abcdefg1!", "y", "Password Must contain 1 uppercase letter"},
                {"Dana", "Ng", "dana@example.com", "ABCDEFG1!", "y", "Password Must contain 1 lowercase letter"},
                {"Dana", "Ng", "dana@example.com", "Abcdefgh!", "y", "Password Must contain 1 number"},
                {"Dana", "Ng", "dana@example.com", "Abcdefg1_", "y", "Password Must contain 1 special character"},
                {"Dana", "Ng", "dana@example.com", "Abcdefg1!", "Abcdefg1?", "Password mismatch"},
        };
        // Each failing case leaves its own message as the latest error shown.
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3], c[4]);
            assertEquals(c[5], errorShown());
        }
        // Failed checks leave the activity open.
        assertFalse(signup.isFinishing());
    }
}
