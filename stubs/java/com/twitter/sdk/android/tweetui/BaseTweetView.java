// Stand-in for Twitter Kit's BaseTweetView (tweet-ui, served by no registry): shows one tweet: the
// author's name and @screen name, the text and how long ago it was posted.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Only three lines of text are built. The library's tweet views also show the author's avatar and
 * any media.
 */
public abstract class BaseTweetView extends LinearLayout {

    private final TextView author;
    private final TextView text;
    private final TextView time;

    /** styleResId, if not 0, gives the text colour (android:textColor) and android:background. */
    BaseTweetView(Context context, Tweet tweet, int styleResId) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        author = addText(Typeface.BOLD);
        text = addText(Typeface.NORMAL);
        time = addText(Typeface.ITALIC);
        // The colour and background come from android:textColor and android:background. The
        // library's tweet styles use its own tw__ attributes instead.
        if (styleResId != 0) {
            // Attributes in ascending id order, as obtainStyledAttributes needs.
            TypedArray style = context.obtainStyledAttributes(styleResId,
                    new int[] {android.R.attr.textColor, android.R.attr.background});
            ColorStateList color = style.getColorStateList(0);
            if (color != null) {
                author.setTextColor(color);
                text.setTextColor(color);
                time.setTextColor(color);
            }
            Drawable background = style.getDrawable(1);
            if (background != null) {
                setBackground(background);
            }
            style.recycle();
        }
        setTweet(tweet);
    }

    private TextView addText(int typeface) {
        TextView view = new TextView(getContext());
        view.setTypeface(null, typeface);
        addView(view);
        return view;
    }

    public void setTweet(Tweet tweet) {
        author.setText(tweet.user.name + "  @" + tweet.user.screenName);
        text.setText(tweet.text);
        try {
            long posted = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH)
                    .parse(tweet.createdAt).getTime();
            time.setText(DateUtils.getRelativeTimeSpanString(posted));
        } catch (ParseException e) {
            time.setText(tweet.createdAt);
        }
    }
}
