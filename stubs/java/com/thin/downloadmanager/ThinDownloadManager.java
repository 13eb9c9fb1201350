// Stand-in for ThinDownloadManager (not served by any registry): downloads each request over HTTP
// with okhttp into its destination file on its own threads, and reports to the request's listener
// on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ThinDownloadManager {
    public static final int ERROR_HTTP = 1004;
    public static final int ERROR_IO = 1001;

    private final ExecutorService mExecutor;
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger mNextId = new AtomicInteger(1);

    public ThinDownloadManager(int threadPoolSize) {
        mExecutor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public int add(final DownloadRequest request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return mNextId.getAndIncrement();
    }

    /**
     * The request's priority and retry policy are ignored in this stub. Requests start in the
     * order added, as pool threads free up, and a failure is reported at once. ThinDownloadManager
     * instead orders waiting requests by priority and retries timed-out attempts under the
     * request's policy.
     */
    private void download(final DownloadRequest request) {
        File dest = new File(request.mDestinationUri.getPath());
        Request httpRequest = new Request.Builder().url(request.mUri.toString()).build();
        try (Response response = mClient.newCall(httpRequest).execute()) {
            if (!response.isSuccessful()) {
                failed(request, ERROR_HTTP, "HTTP " + response.code() + " " + response.message());
                return;
            }
            long total = response.body().contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(dest)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    progress(request, total, done);
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    request.mListener.onDownloadComplete(request);
                }
            });
        } catch (IOException | RuntimeException e) {
            dest.delete();
            failed(request, ERROR_IO, String.valueOf(e.getMessage()));
        }
    }

    private void progress(final DownloadRequest request, final long total, final long done) {
        final int percent = total > 0 ? (int) (done * 100 / total) : -1;
        post(new Runnable() {
            @Override
            public void run() {
                request.mListener.onProgress(request, total, done, percent);
            }
        });
    }

    private void failed(final DownloadRequest request, final int code, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                request.mListener.onDownloadFailed(request, code, message);
            }
        });
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
