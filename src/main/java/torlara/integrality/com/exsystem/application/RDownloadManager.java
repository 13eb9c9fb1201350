/*
 * Sequential file downloader built on ThinDownloadManager that reports to the Context it was
 * created with. Callers queue (url, expected size) pairs with setFiles or addFile, then call
 * startDownload. nextDownload submits one request, and the inner FileStatusListener's completion
 * callback calls nextDownload again. As a result, mCurrentIndex and mDownloadedBytes, shared by
 * both classes, describe the file in flight. Progress adds the expected sizes of finished files to
 * the live byte count of the current one.
 */
package torlara.integrality.com.exsystem.application;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.RetryPolicy;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Downloads (url, expected size) pairs one at a time, in list order, into the app's external
 * "torlara" directory. Progress is reported against the sum of the expected sizes.
 */
public class RDownloadManager {

    private Context mContext;

    private ArrayList<Pair<String, Long>> mFiles = new ArrayList<>();
    /**
     * Index of the file in flight; -1 before the first nextDownload.
     */
    private int mCurrentIndex = -1;
    /**
     * Expected sizes of the files already finished, not the bytes actually received.
     */
    private long mDownloadedBytes = 0;
    private long mTotalBytes = 0;
    private OnRDownloadListener mListener;

    private RetryPolicy mPolicy;
    private File mDestDir = null;
    private ThinDownloadManager mCore;

    public interface OnRDownloadListener {
        void onRDownloadOneCompleted(String url);
        void onRDownloadOneFailed(String url, int error, String message);
        void onRDownloadProgress(long downloadedBytes, long totalBytes, String url);
        void onRDownloadAllFinished(int completeCount, int failedCount);
    }

    public RDownloadManager(Context context) {
        mPolicy = new DefaultRetryPolicy();

        mContext = context;

        // One worker thread in the download pool.
        mCore = new ThinDownloadManager(1);

        mDestDir = mContext.getExternalFilesDir("torlara");

        // The context must implement OnRDownloadListener, or this cast throws ClassCastException.
        mListener = (OnRDownloadListener)context;
    }

    /**
     * Keeps the caller's own list and adds its sizes to the running total without resetting it. A
     * second setFiles call, or earlier addFile calls, therefore make getTotalBytes larger than
     * this list's sum.
     */
    public void setFiles(ArrayList<Pair<String, Long>> files) {
        mFiles = files;
        for (int i = 0 ; i < mFiles.size() ; i++) {
            mTotalBytes += mFiles.get(i).second;
        }
    }

    public void addFile(Pair<String, Long> file) {
        mFiles.add(file);
        mTotalBytes += file.second;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public int getFileCount() {
        return mFiles.size();
    }

    /**
     * Restarts from the first file and keeps mTotalBytes. With an empty list the listener gets
     * onRDownloadAllFinished(0, 0) at once. Always returns true.
     */
    public boolean startDownload() {
        mCurrentIndex = -1;
        mDownloadedBytes = 0;
        nextDownload();
        return true;
    }

    protected void selectDownload(int index) {

    }

    /**
     * A failed file ends the queue, so reaching the end means every file completed: none failed.
     */
    protected boolean nextDownload() {
        // From -1 the first call lands on index 0; once the index equals the list size, every file
        // is done.
        mCurrentIndex++;
        if(mCurrentIndex == mFiles.size()) {
            mListener.onRDownloadAllFinished(mFiles.size(), 0);
            return false;
        }

        FileStatusListener subListener = new FileStatusListener();

        String url = mFiles.get(mCurrentIndex).first;
        String hash = md5(url);

        Uri downloadUri = Uri.parse(url);
        // The local file is named after the MD5 hash of its URL
        Uri destinationUri = Uri.parse(mDestDir + "/" + hash);

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setRetryPolicy(mPolicy)
                .setDownloadContext(hash)
                .setStatusListener(subListener);

        mCore.add(downloadRequest);
        return true;
    }

    protected void reDownload() {

    }

    class FileStatusListener implements DownloadStatusListenerV1 {
        @Override
        public void onDownloadComplete(DownloadRequest downloadRequest) {
            long completed_url_bytes = mFiles.get(mCurrentIndex).second;
            String completed_url = mFiles.get(mCurrentIndex).first;
            mDownloadedBytes += completed_url_bytes;
            mListener.onRDownloadProgress(mDownloadedBytes, mTotalBytes, completed_url);
            nextDownload();
        }

        @Override
        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
            // The failed file's expected size still counts toward progress before the failure is
            // reported. nextDownload is not called, so onRDownloadAllFinished never arrives after
            // a failure.
            long failed_url_bytes = mFiles.get(mCurrentIndex).second;
            String failed_url = mFiles.get(mCurrentIndex).first;
            mDownloadedBytes += failed_url_bytes;
            mListener.onRDownloadProgress(mDownloadedBytes, mTotalBytes, failed_url);
            mListener.onRDownloadOneFailed(failed_url, errorCode, errorMessage);
        }

        @Override
        public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
            // Example: with files of 100 and 300 expected bytes, the first finished and 50 bytes
            // of the second received, this reports 150 of 400.
            mListener.onRDownloadProgress(mDownloadedBytes + downloadedBytes,  mTotalBytes, mFiles.get(mCurrentIndex).first);
        }
    }

    /**
     * Anything that looks up a downloaded file must build its name with this same method: the
     * MD5 as 32 hex digits, each byte as two, for example 0x0a becomes "0a".
     */
    protected String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so file names stay stable only while
            // that charset does.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF reads the byte as unsigned, so -1 prints as ff instead of a
                // sign-extended value.
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
