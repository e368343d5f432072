/*
 * Sets up the same list wiring as the list activity (refresh gesture, scroll-to-end load-more,
 * footer text) and adds lazy visibility callbacks and helpers for dialogs, toasts, preferences and
 * starting activities. Visibility arrives from setUserVisibleHint and from onViewCreated.
 * mPrepared gates both, so dispatchVisible runs only while the view exists, and mFirstVisible
 * sends the first visible dispatch to onFirstVisibleToUser and later ones to onVisibleToUser.
 * mLoading is set when loadMore starts and is cleared only through setRefreshing(false).
 */
package com.dralalia.xldutils.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.xldutils.activitys.BaseActivity;
import com.dralalia.xldutils.adapter.HeaderAndFooterRecyclerAdapter;

/**
 * A page with a vertical list that loads lazily: {@link #onFirstVisibleToUser()} runs the first
 * time the page is both created and visible (in a ViewPager: its selected page).
 */
public abstract class VerticalLinearRecyclerViewFragment extends Fragment {
    /**
     * Set in onAttach and not cleared here, so it stays non-null after the first attach.
     */
    protected Context context;
    /**
     * Display width in pixels, read at attach time for subclasses to use.
     */
    protected int mScreenWidth;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private ProgressDialog mDialog;
    /**
     * True between onViewCreated and onDestroyView; visibility changes outside that window are not
     * dispatched.
     */
    private boolean mPrepared;
    /**
     * Survives view destruction, so a recreated view does not run onFirstVisibleToUser again.
     */
    private boolean mFirstVisible = true;
    private boolean mLoading;
    private String mLoadMoreText = HeaderAndFooterRecyclerAdapter.TEXT_MORE;

    protected abstract void onFirstVisibleToUser();

    protected abstract void onVisibleToUser();

    protected abstract void onInvisibleToUser();

    protected abstract RecyclerView.Adapter setAdapter();

    protected abstract void pullDownRefresh();

    protected abstract void loadMore();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xld_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = view.findViewById(R.id.xld_swipe);
        mRecyclerView = view.findViewById(R.id.xld_recycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = setAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setLoadMoreText(HeaderAndFooterRecyclerAdapter.TEXT_MORE);
                pullDownRefresh();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !mLoading && !mSwipeRefreshLayout.isRefreshing()
                        && layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    mLoading = true;
                    setLoadMoreText(HeaderAndFooterRecyclerAdapter.TEXT_LOADING);
                    loadMore();
                }
            }
        });
        mPrepared = true;
        // A pager may set the hint before the view exists, and this catches that case. A fragment
        // used outside a pager keeps the default hint of true, so it gets onFirstVisibleToUser
        // here.
        if (getUserVisibleHint()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onDestroyView() {
        mPrepared = false;
        // The dialog holds the activity context, so it is dismissed together with the view.
        dismissDialog();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists the hint is only stored; onViewCreated dispatches it later.
        if (mPrepared) {
            dispatchVisible(isVisibleToUser);
        }
    }

    private void dispatchVisible(boolean visible) {
        if (!visible) {
            onInvisibleToUser();
        } else if (mFirstVisible) {
            mFirstVisible = false;
            onFirstVisibleToUser();
        } else {
            onVisibleToUser();
        }
    }

    public void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void setLoadMoreText(String text) {
        mLoadMoreText = text;
        if (mAdapter instanceof HeaderAndFooterRecyclerAdapter) {
            ((HeaderAndFooterRecyclerAdapter) mAdapter).setFooterText(text);
        }
    }

    public void setRefreshing(boolean refreshing) {
        // The null check allows calls before onViewCreated or after onDestroyView; mLoading is
        // still reset in those cases.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
        if (!refreshing && mLoading) {
            mLoading = false;
            if (HeaderAndFooterRecyclerAdapter.TEXT_LOADING.equals(mLoadMoreText)) {
                setLoadMoreText(HeaderAndFooterRecyclerAdapter.TEXT_MORE);
            }
        }
    }

    public void showDialog() {
        // Skipped when the fragment is not attached, since the dialog needs the activity window.
        if (context == null || !isAdded()) {
            return;
        }
        // One dialog per fragment, created on first use and reused after that.
        if (mDialog == null) {
            mDialog = new ProgressDialog(context);
            mDialog.setMessage("加载中...");
            mDialog.setCanceledOnTouchOutside(false);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        // Null or empty messages show nothing.
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public String getStringSharedPreferences(String key) {
        // A missing key gives an empty string.
        return context.getSharedPreferences(BaseActivity.PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public void goActivity(Class<?> cls, Bundle extras) {
        startActivity(intent(cls, extras));
    }

    /** Started from the fragment, so the result comes back to this fragment's onActivityResult. */
    public void goActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
        startActivityForResult(intent(cls, extras), requestCode);
    }

    private Intent intent(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
