/*
 * Maps a remote URL to a cache file in the app's external files directory under the torlara
 * folder, named by the lowercase hex MD5 of the URL. isDownloaded tests for that file, getSuperUrl
 * returns its path or falls back to the URL itself, and getUri wraps the path as a file Uri or
 * gives null.
 */
package torlara.integrality.com.exsystem.application;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RResourceManager {

    private Context mContext;

    public RResourceManager(Context context) {
        mContext = context;
    }

    public static RResourceManager create(Context context) {
        return new RResourceManager(context);
    }

    /**
     * Yields the local path, directory plus slash plus 32 hex characters, only if that file
     * exists; otherwise it returns the remote URL unchanged, and an empty string only when MD5 is
     * unavailable.
     */
    public String getSuperUrl(String remote_url) {
        String filename = md5(remote_url);

        String local_url = "";
        if (filename.isEmpty() == true)
            return "";

        String appDataDir = mContext.getExternalFilesDir("torlara").getAbsolutePath();
        local_url = appDataDir + "/" + filename;
        File file = new File(local_url);
        if (file.exists() == false) {
            local_url = remote_url;
        }

        return local_url;
    }

    public Uri getUri(String remote_url) {
        if (isDownloaded(remote_url)) {
            return Uri.fromFile(new File(getSuperUrl(remote_url)));
        }
        return null;
    }

    public boolean isDownloaded(String remote_url) {
        String appDataDir = mContext.getExternalFilesDir("torlara").getAbsolutePath();
        String filename = md5(remote_url);
        String local_url = appDataDir + "/" + filename;

        File file = new File(local_url);
        // The empty-name check matters: with an empty name the path is the cache directory itself,
        // which exists and would otherwise count as downloaded.
        if (filename.isEmpty() == false && file.exists() == true) {
            return true;
        }

        return false;
    }

    protected String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Masking with 0xFF keeps negative bytes to two digits, so byte -1 becomes ff rather
            // than a sign-extended value, and 16 digest bytes give 32 characters.
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
