// Stand-in for ThinDownloadManager's request (not served by any registry).
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {
    public enum Priority { LOW, NORMAL, HIGH }

    final Uri mUri;
    Uri mDestinationUri;
    Priority mPriority = Priority.NORMAL;
    RetryPolicy mRetryPolicy;
    Object mDownloadContext;
    DownloadStatusListenerV1 mListener;

    /**
     * Takes any URI here; ThinDownloadManager throws on a null URI or one that is not HTTP or
     * HTTPS.
     */
    public DownloadRequest(Uri uri) {
        mUri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        mDestinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        mPriority = priority;
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDownloadContext(Object downloadContext) {
        mDownloadContext = downloadContext;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
        mListener = listener;
        return this;
    }
}
