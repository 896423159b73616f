// Stand-in for Twitter Kit's Timeline (com.twitter.sdk.android:tweet-ui, served by no registry): a
// source of items loaded page by page.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;

public interface Timeline<T> {

    /** Loads the page of items older than maxId, or the newest page when maxId is null. */
    void previous(Long maxId, Callback<TimelineResult<T>> callback);
}
