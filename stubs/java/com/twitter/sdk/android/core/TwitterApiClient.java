// Stand-in for the Twitter API client: the Twitter API is a service out of reach.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {
    private final TwitterSession mSession;

    public TwitterApiClient(TwitterSession session) {
        mSession = session;
    }

    public AccountService getAccountService() {
        throw new UnsupportedOperationException("The Twitter API is out of reach");
    }
}
