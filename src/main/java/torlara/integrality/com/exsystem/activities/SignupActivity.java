/*
 * Collects a sign-up form, validates it on the device and posts it as JSON to the user-register
 * endpoint. The selected age group and gender live in fields. The age-group list callback, through
 * setAgeGroup, and the two radio buttons write them, and the register click reads them. Checks run
 * in a fixed order and stop at the first failure. getPasswordError supplies the password rules.
 * The server reply is handled in a Handler.Callback: an email-exists status shows an error, and a
 * success status shows a toast and closes the screen.
 */
package torlara.integrality.com.exsystem.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.adapters.AgroupListAdapter;
import torlara.integrality.com.exsystem.application.Constants;
import torlara.integrality.com.exsystem.application.GlobalUtils;
import torlara.integrality.com.exsystem.application.WebService;
import torlara.integrality.com.exsystem.dialogs.SelectAgroupDialog;
import torlara.integrality.com.exsystem.models.AgroupInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends BaseActivity implements AgroupListAdapter.OnAgroupListInteractionListener{
    // Local APP's final variables
    private final String ERRORMSG_FIRSTNAME = "Invalid first name";
    private final String ERRORMSG_LASTNAME = "Invalid last name";
    private final String ERRORMSG_EMAIL = "Invalid email";
    private final String ERRORMSG_EMAIL_INVALID = "Invalid email!";
    private final String ERRORMSG_PASSWORD = "Invalid password";
    private final String ERRORMSG_PASSWORDMISMATCH = "Password mismatch";
    private final String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    private final String UPPERCASE_PATTERN = ".*[A-Z].*";
    private final String LOWERCASE_PATTERN = ".*[a-z].*";
    private final String NUMBER_PATTERN = ".*[0-9].*";
    /**
     * Counts any character that is neither a word character nor whitespace, so "!" qualifies but
     * "_" and a space do not.
     */
    private final String SPECIAL_PATTERN = ".*?[^\\w\\s].*";
    // Local APP's variables
    private Context mContext = null;
    /**
     * 0 means no age group is chosen. Only setAgeGroup changes it, to 0 or to a known id from 1 to
     * 7.
     */
    private int         mAgeGroupId = 0;
    /**
     * The male button sets 0 and the female button sets 1. It starts at 0, the male value, until
     * either button is clicked.
     */
    private int         mGender = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        mContext = this;
        // initialize looks up views with findViewById, so it must run after setContentView.
        initialize();
    }

    private void initialize() {
        // Initialize Back Button
        RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.rlt_back_button);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Initialize age group selector button
        RelativeLayout btnAgeGroup = (RelativeLayout)findViewById(R.id.rlt_agegroup);
        btnAgeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectAgroupDialog dlg = new SelectAgroupDialog(mContext);
                dlg.show();
            }
        });
        // Starts with no age group: the label is blank and mAgeGroupId is 0.
        setAgeGroup(0);

        // Initialize radio buttons
        RadioButton rdoMale = (RadioButton)findViewById(R.id.rdoMale);
        rdoMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGender = 0;
            }
        });
        RadioButton rdoFemale = (RadioButton)findViewById(R.id.rdoFemale);
        rdoFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGender = 1;
            }
        });

        // Initialize register button
        RelativeLayout btnRegister = (RelativeLayout)findViewById(R.id.rlt_register);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get the user's inputs
                String strFName = ((EditText)findViewById(R.id.txt_fname)).getText().toString().trim();
                String strLName = ((EditText)findViewById(R.id.txt_lname)).getText().toString().trim();
                // Both parts are trimmed and joined by one space, so "Ann " and " Lee" become "Ann
                // Lee".
                final String strFullName = strFName + " " + strLName;
                final String strEmail = ((EditText)findViewById(R.id.txt_email)).getText().toString().trim();
                // Passwords are not trimmed, so leading or trailing spaces count toward the rules
                // and toward the confirmation match.
                final String strPassword = ((EditText)findViewById(R.id.txt_password)).getText().toString();
                final String strPasswordConfirm = ((EditText)findViewById(R.id.txt_password_confirm)).getText().toString();
                final String strPhoneNum = ((EditText)findViewById(R.id.txt_phonenum)).getText().toString().trim();
                final int nGender = getGender();
                final int nAgeGroupId = getAgeGroupId();

                // Validation Checks
                // Checks run in order and only the first failure is shown. Nothing is sent unless
                // every check passes.
                if (strFName.isEmpty()) {GlobalUtils.showErrorMsg(SignupActivity.this, ERRORMSG_FIRSTNAME); }
                else if (strLName.isEmpty()) {GlobalUtils.showErrorMsg(SignupActivity.this, ERRORMSG_LASTNAME); }
                else if (!strEmail.matches(EMAIL_PATTERN) || strEmail.isEmpty()) { GlobalUtils.showErrorMsg(SignupActivity.this, ERRORMSG_EMAIL_INVALID); }
                else {
                    // An empty result means every password rule passed. Otherwise the result is
                    // the message to show.
                    String strPasswordError = getPasswordError(strPassword);
                    if (strPasswordError.length() > 0) {GlobalUtils.showErrorMsg(SignupActivity.this, strPasswordError); }
                    else if (!strPassword.equals(strPasswordConfirm)) { GlobalUtils.showErrorMsg(SignupActivity.this, ERRORMSG_PASSWORDMISMATCH); }
                    else {
                        // The phone number is not validated and may be empty. Gender and age group
                        // go out as integers, and the age group can still be 0.
                        JSONObject json = new JSONObject();
                        try {
                            json.put(WebService.REGISTER_EMAIL, strEmail);
                            json.put(WebService.REGISTER_VUSERNAME, strFullName);
                            json.put(WebService.REGISTER_PASSWORD, strPassword);
                            json.put(WebService.REGISTER_GENDER, nGender);
                            json.put(WebService.REGISTER_PHONENUM, strPhoneNum);
                            json.put(WebService.REGISTER_AGEGROUP, nAgeGroupId);
                            // The reply arrives through the callback below. This method returns
                            // without waiting, so the screen stays open until a success status
                            // arrives.
                            WebService.postDataToURL(SignupActivity.this,
                                                     WebService.ENDPOINT_USER_REGISTER,
                                                     json.toString(), new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message msg) {
                                            // On success msg.obj is cast to a JSONObject, which
                                            // must hold a "response" object with an integer
                                            // "status".
                                            if (msg.what == WebService.INTERNET_RETURN_SUCCESS) {
                                                try {
                                                    // A missing key throws JSONException, which the
                                                    // catch below only prints, so the user sees no
                                                    // message.
                                                    JSONObject objResponse = ((JSONObject)msg.obj).getJSONObject("response");
                                                    int nStatus = objResponse.getInt("status");
                                                    if (nStatus == WebService.ERROR_EMAIL_EXIST) { GlobalUtils.showErrorMsg(SignupActivity.this, Constants.ERROR_EMAIL_EXIST); }
                                                    else if (nStatus == WebService.ERROR_SUCCESS) {
                                                        JSONObject objData = objResponse.getJSONObject("data");
                                                        // getInt throws if "data" or "vuser_id" is missing,
                                                        // which skips the toast and finish.
                                                        int vuser_id = objData.getInt("vuser_id");
                                                        Toast.makeText(SignupActivity.this, "Register successfull", Toast.LENGTH_LONG).show();
                                                        // Closing the activity returns the user to the
                                                        // previous screen.
                                                        finish();
                                                    }
                                                    else { GlobalUtils.showErrorMsg(SignupActivity.this, "error"); }
                                                } catch (JSONException e) { e.printStackTrace(); }
                                            }
                                            else if (msg.what == WebService.INTERNET_RETURN_FAILED) {
                                            }
                                            // Returning true marks the message as handled,
                                            // including a failed or unknown result.
                                            return true;
                                        }
                            });
                        } catch (JSONException e) { e.printStackTrace(); }
                    }
                }
            }
        });
    }

    /**
     * Applies the rules in order and returns the message of the first one that fails, or an empty
     * string. For example "abcdefgh" fails the uppercase rule and "Abcdefg1" fails the
     * special-character rule.
     */
    private String getPasswordError(String password) {
        String strFailedRuleDesc = "";
        if (password.length() < 8) strFailedRuleDesc = "Password must be Minimum of 8 characters";
        else if (!password.matches(UPPERCASE_PATTERN)) strFailedRuleDesc = "Password Must contain 1 uppercase letter";
        else if (!password.matches(LOWERCASE_PATTERN)) strFailedRuleDesc = "Password Must contain 1 lowercase letter";
        else if (!password.matches(NUMBER_PATTERN)) strFailedRuleDesc = "Password Must contain 1 number";
        else if (!password.matches(SPECIAL_PATTERN)) strFailedRuleDesc = "Password Must contain 1 special character";
        return strFailedRuleDesc;
    }

    /**
     * Only tests for an uppercase letter anywhere in the string.
     */
    private boolean isValidPasswordCheck(String password_string){
        return password_string.matches(UPPERCASE_PATTERN);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out transition replaces the default finish animation when back is pressed.
        overridePendingTransition(R.anim.move_in_right, R.anim.move_out_right);
    }

    @Override
    public void onAgroupListInteraction(AgroupInfo item) {setAgeGroup(item.id);}

    /**
     * Id 0 clears the selection. An id from 1 to 7 sets both the label and mAgeGroupId; for
     * example 3 shows "26 ~ 35". Any other non-zero id changes nothing.
     */
    private void setAgeGroup(int id) {
        TextView tvwAgeGroup = (TextView)findViewById(R.id.tvw_agegroup);
        if (id != 0) {
            // The id-to-label table is rebuilt on every call and must match the ids the age-group
            // list sends.
            ArrayList<AgroupInfo> lstAgroups = new ArrayList<>();
            lstAgroups.add(new AgroupInfo(1, " 1 ~ 16"));
            lstAgroups.add(new AgroupInfo(2, "17 ~ 25"));
            lstAgroups.add(new AgroupInfo(3, "26 ~ 35"));
            lstAgroups.add(new AgroupInfo(4, "36 ~ 45"));
            lstAgroups.add(new AgroupInfo(5, "46 ~ 55"));
            lstAgroups.add(new AgroupInfo(6, "56 ~ 65"));
            lstAgroups.add(new AgroupInfo(7, "66 ~   "));

            for (AgroupInfo item : lstAgroups) {
                if (item.id == id) {
                    tvwAgeGroup.setText(item.text);
                    mAgeGroupId = id;
                    return;
                }
            }
            // Unknown id: keep the current selection
            return;
        }
        mAgeGroupId = 0;
        tvwAgeGroup.setText("");
    }

    private int getAgeGroupId() {return mAgeGroupId;}
    private int getGender() {return mGender;}
}
