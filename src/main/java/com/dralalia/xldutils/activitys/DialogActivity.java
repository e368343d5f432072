package com.dralalia.xldutils.activitys;

/**
 * Base of the dialog-themed screens; the subclass sets its own content in onCreate.
 */
public abstract class DialogActivity extends BaseActivity {

    /** The exit animation played on finish, 0 for none. */
    protected abstract int exitAnim();

    public void setCancelOnTouchOutside(boolean cancel) {
        setFinishOnTouchOutside(cancel);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, exitAnim());
    }
}
