/*
 * Static helpers for screens: a one-button error dialog, typed reads and writes of one private
 * SharedPreferences file named PreferenceInfo, and a formatter that shortens a number with a
 * metric suffix. Every preference helper opens the same file, so keys from all callers share one
 * namespace.
 */
package torlara.integrality.com.exsystem.application;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class GlobalUtils {
    public static final String PREF_NAME = "PreferenceInfo";


    // Show Message
    public static void showErrorMsg(Context context, String msg) {
        // A null context shows nothing. Otherwise the context must be able to host a dialog, such
        // as an Activity, and the dialog closes with OK or with back.
        if (context != null) {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
            dlgBuilder.setMessage(msg);
            dlgBuilder.setTitle("Error");

            dlgBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });

            dlgBuilder.setCancelable(true);
            AlertDialog dlg = dlgBuilder.create();
            dlg.show();
        }
    }


    //Save Preference
    public static void savePrefString(Context context, String key,
                                       String val) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, val);
            // commit writes to disk on the calling thread before returning; its success flag is
            // ignored.
            editor.commit();
        }
    }

    /**
     * defaultValue comes back when the key is absent; the initial empty string is returned only if
     * no preferences object is obtained. A key stored with another type, for example by
     * savePrefInt, makes getString throw ClassCastException.
     */
    public static String readPrefString(Context context, String key, String defaultValue) {
        String result = "";
        SharedPreferences mySharedPreferences = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        if (mySharedPreferences != null)
        {
            result = mySharedPreferences.getString(key, defaultValue);
        }
        return result;
    }

    public static void savePrefBoolean(Context context, String key, boolean val) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (mySharedPreferences != null)
        {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean(key, val);

            editor.commit();
        }
    }

    public static Boolean readPrefBoolean(Context context, String key, boolean defaultValue) {
        Boolean result = false;
        SharedPreferences mySharedPreferences = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        if (mySharedPreferences != null)
        {
            result = mySharedPreferences.getBoolean(key, defaultValue);
        }
        return result;
    }
    public static void savePrefInt(Context context, String key, int val) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (mySharedPreferences != null)
        {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putInt(key, val);

            editor.commit();
        }
    }

    public static int readPrefInt(Context context, String key, int defaultValue) {
        int result = 0;
        SharedPreferences mySharedPreferences = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        if (mySharedPreferences != null)
        {
            result = mySharedPreferences.getInt(key, defaultValue);
        }
        return result;
    }


    /**
     * Divides by 1000 while the value stays above 1000, then prints a whole number above 100 and
     * one decimal otherwise. For example, 1500 gives 1.5 K, 250000 gives 250 K, and 999 gives 999
     * with a trailing space. Exactly 1000 stays 1000 because the loop test is strict. An int never
     * goes past G: 2147483647 gives 2.1 G. Negative values skip the loop and print as they are.
     */
    public static String getUnitValue(int value) {
        String[] unit = {"", "K", "M", "G", "T", "P", "E"};
        double dvalue = value;
        int index = 0;
        while( dvalue / 1000.0 > 1.0 ) {
            dvalue /= 1000.0;
            index++;
        }
        String strResult = "";
        if ( dvalue > 100.0 )
            strResult = String.format("%d %s", (int)dvalue, unit[index]);
        else if ( index > 0 )
            strResult = String.format("%.1f %s", dvalue, unit[index]);
        else
            strResult = String.format("%d %s", (int)dvalue, unit[index]);
        return strResult;
    }
}
