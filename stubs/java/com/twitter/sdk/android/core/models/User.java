// Stand-in for the Twitter kit's user model (the kit is not served by any registry).
package com.twitter.sdk.android.core.models;

public class User {
    public final String name;

    public User(String name) {
        this.name = name;
    }
}
