/*
 * Inflates mItemLayoutId for each new row holder, and on every bind hands the item at that
 * position and the holder to the subclass's onBind. When a listener is set, each bind also
 * attaches a click handler that reads the holder's current adapter position at click time, so
 * clicks after inserts or removals report the index the row has then. The nested ViewHolder passes
 * bind and setText on to the utils ViewHolder built around the row view.
 */
package com.dralalia.xldutils.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over a list (kept by reference) with one item layout; subclasses fill
 * each row in {@link #onBind}. Item clicks report the position in the list.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {
    private final List<T> mItems;
    private final int mItemLayoutId;
    private OnItemClickListener mItemClickListener;

    public BaseRecyclerAdapter(List<T> data, int itemLayoutId) {
        mItems = data;
        mItemLayoutId = itemLayoutId;
    }

    public abstract void onBind(int position, T data, ViewHolder holder);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(mItemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A listener set after rows were bound takes effect only when those rows are bound again.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = holder.getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION (-1) while a row is being removed or
                    // before layout; such clicks, and positions past the end of the list, are
                    // dropped.
                    if (mItemClickListener != null && p >= 0 && p < mItems.size()) {
                        mItemClickListener.onItemClick(v, p);
                    }
                }
            });
        }
        onBind(position, mItems.get(position), holder);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return mItems == null ? 0 : mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final com.dralalia.xldutils.view.utils.ViewHolder mViews;

        public ViewHolder(View itemView) {
            super(itemView);
            mViews = new com.dralalia.xldutils.view.utils.ViewHolder(itemView);
        }

        public <V extends View> V bind(int id) {
            return mViews.bind(id);
        }

        public void setText(int id, CharSequence text) {
            mViews.setText(id, text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
