// Stand-in for the kankan android-wheel widget: Android's NumberPicker showing the adapter's texts.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends FrameLayout {
    private final NumberPicker picker;
    private final List<OnWheelChangedListener> listeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener((p, oldVal, newVal) -> fire(oldVal, newVal));
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    /** NumberPicker always shows three rows. */
    public void setVisibleItems(int count) {
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        String[] texts = new String[Math.max(1, adapter.getItemsCount())];
        for (int i = 0; i < texts.length; i++) {
            CharSequence t = i < adapter.getItemsCount() ? adapter.getItemText(i) : null;
            texts[i] = t == null ? "" : t.toString();
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
    }

    public int getCurrentItem() { return picker.getValue(); }

    /**
     * The picker does not wrap, so an index out of range is clamped to the first or last item in
     * this stub, while the library's non-cyclic wheel leaves the selection unchanged.
     */
    public void setCurrentItem(int index) {
        int old = picker.getValue();
        picker.setValue(index);
        if (picker.getValue() != old) fire(old, picker.getValue());
    }

    private void fire(int oldValue, int newValue) {
        for (OnWheelChangedListener l : new ArrayList<>(listeners)) l.onChanged(this, oldValue, newValue);
    }
}
