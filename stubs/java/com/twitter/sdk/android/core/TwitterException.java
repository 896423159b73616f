// Stand-in for Twitter Kit's TwitterException (twitter-core, served by no registry): why a request
// failed.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
