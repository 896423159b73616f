/*
 * Tracks the item count across onScroll calls and calls onLoadMore when the end is within
 * THRESHOLD items of the visible range. It then waits for the count to grow before calling again.
 */
package listener;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when a list scrolls near its end, once per new page of items.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private static final int THRESHOLD = 5;
    private int page = 0;
    private int previousTotal = 0;
    /**
     * Starts as loading, so the first batch of items is taken as a finished load rather than
     * firing a request.
     */
    private boolean loading = true;

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shrinking count means a new list, so the page count restarts.
        if (totalItemCount < previousTotal) {
            page = 0;
            previousTotal = totalItemCount;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // For example, with 20 items, firstVisible 10 and 6 visible, 10+6+5 = 21 ≥ 20, so page 1
        // is requested.
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + THRESHOLD >= totalItemCount) {
            page++;
            loading = true;
            onLoadMore(page, totalItemCount);
        }
    }
}
