// Stand-in for the Twitter kit's callback result (the kit is not served by any registry).
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
