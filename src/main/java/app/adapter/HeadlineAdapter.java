/*
 * Displays news headlines with an optional date, an HTML title and an optional HTML summary whose
 * images load through HtmlImageGetter, animating each row as it is bound. Scroll direction is
 * inferred by comparing each bound position with the previous one kept in lastPosition. Whether
 * summary links respond to taps is read from linkMovementEnabled only when a row is first
 * inflated, so changing it affects only rows created later. setHeadlines replaces the list and
 * redraws.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderix.mobile.sei.R;

import java.util.ArrayList;
import java.util.List;

import app.drive.HtmlImageGetter;
import model.Headline;

public class HeadlineAdapter extends BaseAdapter {
    private static final String TAG = HeadlineAdapter.class.getName();
    private List<Headline> headlines;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the position bound last; it starts at -1 so the first bind counts as moving down the
     * list.
     */
    private int lastPosition = -1;
    private boolean linkMovementEnabled = true;

    public HeadlineAdapter(Context context, List<Headline> newsList) {
        new ArrayList<>();
        this.context = context;
        headlines = newsList;
        inflater = LayoutInflater.from(context);
    }

    public Headline getHeadline(int position) {
        return headlines.get(position);
    }

    public void setHeadlines(List<Headline> update) {
        headlines = update;
        notifyDataSetChanged();
    }

    /**
     * This setter and resetLinkMovementEnabled only store the flag, which getView reads when it
     * inflates a new row; rows that already exist are unchanged.
     */
    public void setLinkMovementEnabled(boolean enabled) {
        linkMovementEnabled = enabled;
    }

    public void resetLinkMovementEnabled(boolean enabled) {
        linkMovementEnabled = enabled;
    }

    @Override
    public int getCount() {
        return headlines.size();
    }

    @Override
    public Object getItem(int position) {
        return headlines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HeadlineViewHolder viewHolder;
        Headline item = getHeadline(position);

        if (view == null) {
            view = inflater.inflate(R.layout.headline_item, null);
            viewHolder = new HeadlineViewHolder();

            viewHolder.date = view.findViewById(R.id.headline_text_date);
            viewHolder.content = view
                    .findViewById(R.id.headline_text_content);
            viewHolder.summary = view
                    .findViewById(R.id.headline_text_summary);
            // Set once per inflated view, so recycled views keep the movement method they were
            // given when created.
            if (linkMovementEnabled) {
                viewHolder.summary.setMovementMethod(LinkMovementMethod
                        .getInstance());
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (HeadlineViewHolder) view.getTag();
        }

        // Only a null date hides the field; an empty string still leaves it visible.
        if (item.pubDateText != null) {
            viewHolder.date.setText(item.pubDateText);
            viewHolder.date.setVisibility(View.VISIBLE);
        } else {
            viewHolder.date.setVisibility(View.GONE);
        }

        // The title is parsed as HTML so that entities and inline tags render.
        viewHolder.content.setText(Html.fromHtml(item.title));

        if (item.summary != null) {
            // A new image getter is built for each bind around this row's summary view, and
            // Html.fromHtml calls it for each img tag in the summary.
            HtmlImageGetter imgGetter = new HtmlImageGetter(viewHolder.summary, context);
            Spanned spanned = Html.fromHtml(item.summary, imgGetter, null);
            viewHolder.summary.setText(spanned);
            viewHolder.summary.setVisibility(View.VISIBLE);
        } else {
            viewHolder.summary.setVisibility(View.GONE);
        }

        // E.g. binding position 5 after 4 loads up_from_bottom, while binding 3 after 5, or
        // rebinding the same position, loads down_from_top.
        Animation animation = AnimationUtils.loadAnimation(context,
                (position > lastPosition) ? R.anim.up_from_bottom
                        : R.anim.down_from_top);
        view.startAnimation(animation);
        lastPosition = position;

        return view;
    }

    @Override
    public boolean isEmpty() {
        // A null list reports empty here.
        return headlines == null || headlines.size() == 0;
    }

    static class HeadlineViewHolder {
        TextView date;
        TextView content;
        TextView summary;
    }
}
