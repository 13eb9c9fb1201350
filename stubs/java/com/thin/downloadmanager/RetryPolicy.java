// Stand-in for ThinDownloadManager's retry policy type (not served by any registry).
package com.thin.downloadmanager;

public interface RetryPolicy {
}
