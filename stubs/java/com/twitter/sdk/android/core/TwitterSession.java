// Stand-in for a Twitter sign-in session (the kit is not served by any registry).
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long mId;

    public TwitterSession(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }
}
