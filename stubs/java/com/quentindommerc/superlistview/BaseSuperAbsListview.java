// Stand-in for SuperListView 1.5's com.quentindommerc.superlistview.BaseSuperAbsListview: a
// FrameLayout holding the list (inside a SwipeRefreshLayout), a progress view in the middle and a
// "load more" progress at the bottom. The more listener is asked when the list is scrolled down to
// within `max` items of its end and is not already loading; a change of the adapter's data ends
// the loading, the refresh and both progress views.
package com.quentindommerc.superlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

public abstract class BaseSuperAbsListview<T extends AbsListView> extends FrameLayout
        implements AbsListView.OnScrollListener {

    private final T list;
    private final SwipeRefreshLayout refreshLayout;
    private final ProgressBar progress;
    private final ProgressBar moreProgress;
    private AbsListView.OnScrollListener onScrollListener;
    private OnMoreListener onMoreListener;
    private int itemsLeftToLoadMore;
    private boolean loadingMore;
    private int lastFirstVisibleItem;

    protected BaseSuperAbsListview(Context context, AttributeSet attrs, T list) {
        super(context, attrs);
        this.list = list;
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.setEnabled(false);
        refreshLayout.addView(list, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(refreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        moreProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        moreProgress.setVisibility(GONE);
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        list.setOnScrollListener(this);
    }

    public T getList() {
        return list;
    }

    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showList();
            }
        });
        showList();
    }

    private void showList() {
        loadingMore = false;
        refreshLayout.setRefreshing(false);
        progress.setVisibility(GONE);
        moreProgress.setVisibility(GONE);
        list.setVisibility(VISIBLE);
    }

    public void showProgress() {
        list.setVisibility(INVISIBLE);
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
        list.setVisibility(VISIBLE);
    }

    public void hideMoreProgress() {
        moreProgress.setVisibility(GONE);
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    /** Color resources of the refresh indicator. */
    public void setRefreshingColor(int color1, int color2, int color3, int color4) {
        refreshLayout.setColorSchemeResources(color1, color2, color3, color4);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(listener);
    }

    public void setupMoreListener(OnMoreListener listener, int max) {
        onMoreListener = listener;
        itemsLeftToLoadMore = max;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean scrolledDown = firstVisibleItem > lastFirstVisibleItem;
        lastFirstVisibleItem = firstVisibleItem;
        if (scrolledDown && onMoreListener != null && !loadingMore
                && totalItemCount - firstVisibleItem - visibleItemCount <= itemsLeftToLoadMore) {
            loadingMore = true;
            moreProgress.setVisibility(VISIBLE);
            onMoreListener.onMoreAsked(totalItemCount, itemsLeftToLoadMore, firstVisibleItem + visibleItemCount - 1);
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
