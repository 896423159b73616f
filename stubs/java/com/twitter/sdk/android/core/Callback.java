// Stand-in for Twitter Kit's Callback (com.twitter.sdk.android:twitter-core, served by no registry):
// the answer to a request, given on the main thread.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
