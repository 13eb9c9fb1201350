/*
 * Shared base for the app's activities. It maps a remote URL to a cached local copy, named by the
 * URL's MD5 hex inside the app's external "torlara" files folder, and checks connectivity.
 */
package torlara.integrality.com.exsystem.activities;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BaseActivity extends AppCompatActivity {

    private final String APPDATA_DIR = "torlara";

    /**
     * Returns the local path when the cached file exists and the remote URL otherwise. It returns
     * an empty string only when hashing failed.
     */
    public String getSuperUrl(String remote_url){
        String local_url;

        String filename = md5(remote_url);
        if(filename.isEmpty()){
            local_url = "";
        }else{
            local_url = getAppDataDir() + "/" + filename;
            File file = new File(local_url);
            if(!file.exists())
                local_url = remote_url;
        }
        return local_url;
    }

    public String getAppDataDir() {
        return (getExternalFilesDir(APPDATA_DIR)).getAbsolutePath();
    }

    /**
     * Hashes the string's default-charset bytes and masks each byte to 0..255 before writing it as
     * two lowercase hex digits. Byte -1 becomes "ff", and the result is 32 characters long.
     */
    public String md5(String s) {
        String ret;
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            ret = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
