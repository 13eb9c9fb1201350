// Stand-in for ThinDownloadManager's default retry policy (not served by any registry): no retry.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {
}
