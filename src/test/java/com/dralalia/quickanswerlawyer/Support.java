package com.dralalia.quickanswerlawyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralalia.quickanswerlawyer.ui.LoginActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers: run the main looper while the replacement server answers, open a started activity, log in. */
public final class Support {

    private Support() {
    }

    /** Advances the main looper by the given milliseconds in steps, giving the server's answers half that real time. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper until the condition holds, at most 10 s of it. */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(100);
        }
    }

    /** Creates, starts and resumes the activity an Intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs a seeded lawyer in (password 123456) through LoginActivity, as the user does. */
    public static void login(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.phone)).setText(phone);
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        until(login::isFinishing);
        assertTrue(login.isFinishing());
    }

    /** Pulls a list down to refresh it, as the user's swipe does. */
    public static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle(1000);
    }

    /** Loads more twice, the first page request failing: the second brings the failed page's rows. */
    public static void failedPageComesNext(View root, String endpoint, int rows) {
        RecyclerView list = root.findViewById(R.id.xld_recycler);
        StubServer.start().failNext(endpoint);
        for (int i = 0; i < 2; i++) {
            list.scrollBy(0, -20000);
            list.scrollBy(0, 20000);
            idle(1000);
        }
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
