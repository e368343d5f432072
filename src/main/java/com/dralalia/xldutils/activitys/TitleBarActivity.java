/*
 * Builds each screen as one vertical LinearLayout, with the title bar from xld_title_bar on top
 * and the subclass layout below it stretched to fill the rest. onCreate binds the title, the right
 * button and the unread dot, and wires the left button to Back. Only then does it call initView,
 * so subclasses can bind views and set the title there. The title starts as the activity's label.
 */
package com.dralalia.xldutils.activitys;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralalia.quickanswerlawyer.R;

/**
 * An activity with its own title bar (back button, title, right button) above the layout
 * returned by {@link #setContentLayout()}; {@link #initView()} runs once that layout is set.
 */
public abstract class TitleBarActivity extends BaseActivity {
    private LinearLayout mRoot;
    private TextView mTitleView;
    private TextView mRightView;

    protected abstract int setContentLayout();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, since it becomes the window's content.
        mRoot = (LinearLayout) getLayoutInflater().inflate(R.layout.xld_title_bar, null);
        // Inflated against mRoot without attaching, so the content's layout attributes are read as
        // LinearLayout params before it is added.
        View content = getLayoutInflater().inflate(setContentLayout(), mRoot, false);
        // Height 0 with weight 1 makes the content take all the height left under the title bar.
        mRoot.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Goes through BaseActivity.setContentView, which rebuilds mHolder over the new view tree.
        setContentView(mRoot);
        mTitleView = bind(R.id.xld_title);
        mTitleView.setText(getTitle());
        mRightView = bind(R.id.xld_right);
        // Red circle drawn in code as the background of the unread dot.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffff3b30);
        bind(R.id.xld_tip).setBackground(dot);
        setOnClickListener(R.id.xld_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initView();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // A setTitle call made before onCreate has bound the view only changes the window title.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /** Inserts a view into the root column: index 0 is the title bar, 1 its divider, 2 the content. */
    public void addView(int index, View view, ViewGroup.LayoutParams params) {
        mRoot.addView(view, index, params);
    }

    public void hideLeftButton() {
        bind(R.id.xld_left).setVisibility(View.GONE);
    }

    public void setRightButton(String text, Drawable icon, View.OnClickListener listener) {
        mRightView.setText(text);
        if (icon != null) {
            // setCompoundDrawables draws nothing without bounds, so they are set to the icon's own
            // size; a null icon clears the left drawable.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        mRightView.setCompoundDrawables(icon, null, null, null);
        mRightView.setOnClickListener(listener);
        mRightView.setVisibility(View.VISIBLE);
    }

    public void setRightButtonText(String text) {
        mRightView.setText(text);
    }

    public void enabledRightButton(boolean enabled) {
        mRightView.setEnabled(enabled);
        // A disabled button shows at half opacity.
        mRightView.setAlpha(enabled ? 1f : 0.5f);
    }

    /** Shows or hides the unread dot by the right button. */
    public void toggleTip(boolean show) {
        bind(R.id.xld_tip).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
