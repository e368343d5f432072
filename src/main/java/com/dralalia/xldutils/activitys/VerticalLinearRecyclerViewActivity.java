/*
 * Builds the list screen from R.layout.xld_recycler_view and connects two triggers to the subclass
 * hooks. The refresh gesture resets the footer text and calls pullDownRefresh. A downward scroll
 * that reveals the last adapter row sets mLoading, shows the loading footer text and calls
 * loadMore. mLoading and the spinner state keep the two from overlapping, and only
 * setRefreshing(false) clears mLoading, so the next load-more can start only after that call.
 */
package com.dralalia.xldutils.activitys;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.xldutils.adapter.HeaderAndFooterRecyclerAdapter;

/**
 * A title-bar screen holding a vertical list: pulling down calls {@link #pullDownRefresh()},
 * scrolling to the end calls {@link #loadMore()}. Subclasses call setRefreshing(false) when the
 * answer has been handled.
 */
public abstract class VerticalLinearRecyclerViewActivity extends TitleBarActivity {
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * True from the moment loadMore is called until setRefreshing(false); while it is true,
     * further scrolls do not start another load.
     */
    private boolean mLoading;
    /**
     * Last text passed to setLoadMoreText, kept so setRefreshing can tell whether the footer still
     * shows the loading text.
     */
    private String mLoadMoreText = HeaderAndFooterRecyclerAdapter.TEXT_MORE;

    protected abstract RecyclerView.Adapter setAdapter();

    protected abstract void pullDownRefresh();

    protected abstract void loadMore();

    @Override
    protected int setContentLayout() {
        return R.layout.xld_recycler_view;
    }

    @Override
    protected void initView() {
        mSwipeRefreshLayout = bind(R.id.xld_swipe);
        recyclerView = bind(R.id.xld_recycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // setAdapter is called once here, and its result is cached so the scroll check and
        // setLoadMoreText work on the same adapter.
        mAdapter = setAdapter();
        recyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setLoadMoreText(HeaderAndFooterRecyclerAdapter.TEXT_MORE);
                pullDownRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires only on downward scrolls with no load or refresh running, once the last
                // row is visible; with a footer adapter that row is the footer. Example: 20 items
                // plus the footer give 21 rows, so seeing position 20 starts a load.
                if (dy > 0 && !mLoading && !mSwipeRefreshLayout.isRefreshing()
                        && layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    mLoading = true;
                    setLoadMoreText(HeaderAndFooterRecyclerAdapter.TEXT_LOADING);
                    loadMore();
                }
            }
        });
    }

    public void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    /** Sets the footer text of a {@link HeaderAndFooterRecyclerAdapter}. */
    public void setLoadMoreText(String text) {
        mLoadMoreText = text;
        if (mAdapter instanceof HeaderAndFooterRecyclerAdapter) {
            ((HeaderAndFooterRecyclerAdapter) mAdapter).setFooterText(text);
        }
    }

    /** Stops (or starts) the refresh spinner; false also ends a load-more in progress. */
    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
        if (!refreshing && mLoading) {
            mLoading = false;
            // Only a footer that still shows the loading text goes back to TEXT_MORE; any other
            // text the subclass set meanwhile is kept.
            if (HeaderAndFooterRecyclerAdapter.TEXT_LOADING.equals(mLoadMoreText)) {
                setLoadMoreText(HeaderAndFooterRecyclerAdapter.TEXT_MORE);
            }
        }
    }
}
