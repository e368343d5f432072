/*
 * Serves list rows to an AdapterView. getView inflates the item layout only when no recycled view
 * is offered and stores a ViewHolder on it as its tag. On every call it passes the item and that
 * holder to the subclass's onBind.
 */
package com.dralalia.xldutils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dralalia.xldutils.view.utils.ViewHolder;

import java.util.List;

/**
 * An AdapterView adapter over a list (kept by reference) with one item layout.
 */
public abstract class ListAdapter<T> extends BaseAdapter {
    protected List<T> mList;
    private final LayoutInflater mInflater;
    private final int mItemLayoutId;

    public ListAdapter(Context context, List<T> data, int itemLayoutId) {
        mInflater = LayoutInflater.from(context);
        mList = data;
        mItemLayoutId = itemLayoutId;
    }

    protected abstract void onBind(int position, T data, ViewHolder holder);

    @Override
    public int getCount() {
        // A null list reports zero rows, so the AdapterView asks for none.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayoutId, parent, false);
            // The holder rides on the view's tag, so a recycled convertView brings its holder back
            // with it.
            convertView.setTag(new ViewHolder(convertView));
        }
        onBind(position, getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }
}
