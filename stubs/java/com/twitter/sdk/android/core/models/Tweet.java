// Stand-in for Twitter Kit's Tweet model (twitter-core, served by no registry): one tweet as the
// API gives it.
package com.twitter.sdk.android.core.models;

public class Tweet {

    public final long id;
    public final String idStr;
    public final String text;
    /** As the API writes it: "EEE MMM dd HH:mm:ss +0000 yyyy". */
    public final String createdAt;
    public final User user;

    public Tweet(long id, String idStr, String text, String createdAt, User user) {
        this.id = id;
        this.idStr = idStr;
        this.text = text;
        this.createdAt = createdAt;
        this.user = user;
    }
}
