/*
 * Adds one extra row after the items. getItemCount reports the items plus one, the last position
 * gets view type TYPE_FOOTER, and that row is a centred grey TextView built in code rather than
 * inflated. The bound footer view is remembered so setFooterText can change its text at once,
 * while mFooterText keeps the text for the next bind.
 */
package com.dralalia.xldutils.adapter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * A {@link BaseRecyclerAdapter} with a load-more footer row after the items.
 */
public abstract class HeaderAndFooterRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {
    public static final String TEXT_MORE = "上拉加载更多";
    public static final String TEXT_LOADING = "正在加载...";
    private static final int TYPE_FOOTER = 1;
    private String mFooterText = TEXT_MORE;
    private TextView mFooterView;

    public HeaderAndFooterRecyclerAdapter(List<T> data, int itemLayoutId) {
        super(data, itemLayoutId);
    }

    public void setFooterText(String text) {
        mFooterText = text;
        if (mFooterView != null) {
            mFooterView.setText(text);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items the count is 4 and position 3 is the footer; with an empty list position 0
        // is the footer, so the footer always shows.
        return position == getItemCount() - 1 ? TYPE_FOOTER : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return super.onCreateViewHolder(parent, viewType);
        }
        TextView footer = new TextView(parent.getContext());
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 12 dp to pixels; at density 2.0 this gives 24 px.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(0xff999999);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return new ViewHolder(footer);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            // The footer view is saved on each bind, so setFooterText reaches the view that is
            // currently on screen.
            mFooterView = (TextView) holder.itemView;
            mFooterView.setText(mFooterText);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }
}
