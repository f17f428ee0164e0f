package zte.com.cn.cmmb.ui.tvplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import android.view.Menu;
import android.view.MotionEvent;
import android.widget.PopupMenu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;

/** The play screen's host part: reaching it as a user does, and its surfaces. */
final class PlayScreen {
    private PlayScreen() {
    }

    /** Boots in MBBMS mode, taps the channel at row in the channel list and opens the play screen. */
    static TVPlayActivity open(int row) throws Exception {
        return open(6, row);
    }

    /** As open(row), the phone started in the given mode (6 MBBMS, 4 CMMB). */
    static TVPlayActivity open(int mode, int row) throws Exception {
        home = Host.boot(mode, s -> {});
        ListView list = find(home.getWindow().getDecorView(), ListView.class);
        View item = list.getAdapter().getView(row, null, list);
        list.performItemClick(item, row, list.getAdapter().getItemId(row));
        // As Host.next, keeping the controller for the screen's life cycle.
        controller = Robolectric.buildActivity(TVPlayActivity.class,
                shadowOf((Activity) home).getNextStartedActivity()).setup();
        return controller.get();
    }

    /** The channel screen the play screen was opened from. */
    static HomePageActivity home;

    /** The play screen's life cycle (pause, stop, resume) as the system drives it. */
    static ActivityController<TVPlayActivity> controller;

    /** The options menu as the activity inflates and prepares it. */
    static Menu menu(Activity a) {
        Menu m = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreateOptionsMenu(m);
        a.onPrepareOptionsMenu(m);
        return m;
    }

    /** The user chooses this item of the options menu. */
    static void choose(Activity a, int id) {
        a.onOptionsItemSelected(menu(a).findItem(id));
        idle();
    }

    /**
     * The system delivers a broadcast to the receivers registered for it, handing each the
     * registering activity as its context, as Android does (Robolectric hands them the sender's
     * context, with which an activity's receiver cannot start activities or show dialogs).
     */
    static void deliver(Activity registeredBy, Intent intent) {
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(intent)) {
            r.onReceive(registeredBy, intent);
        }
        idle();
    }

    /** Whether the drawable came from this resource. */
    static boolean is(android.graphics.drawable.Drawable d, int res) {
        return d != null && d.getConstantState()
                == RuntimeEnvironment.getApplication().getResources().getDrawable(res).getConstantState();
    }

    /** A horizontal swipe from x1 to x2 at height y on the view (down, then up). */
    static void swipe(View v, float x1, float x2, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x2, y, 0));
        idle();
    }

    /** Opens the play screen on row and lets the host create its surfaces; the channel plays. */
    static TVPlayActivity playing(int row) throws Exception {
        TVPlayActivity play = open(row);
        create(play, R.id.tvplaytest);
        create(play, R.id.tvplay);
        idle();
        return play;
    }

    /** The host creates the surface of the SurfaceView with this id, as the window would. */
    static void create(Activity a, int id) {
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf((SurfaceView) a.findViewById(id))
                .getFakeSurfaceHolder();
        SurfaceHolder holder = new Holder(new Surface(new SurfaceTexture(0)));
        for (SurfaceHolder.Callback cb : fake.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
    }

    /** The host destroys the surface of the SurfaceView with this id. */
    static void destroy(Activity a, int id) {
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf((SurfaceView) a.findViewById(id))
                .getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : fake.getCallbacks()) {
            cb.surfaceDestroyed(fake);
        }
    }

    /** The tuner reports a status of a group (IUINotifyCallBack.Model_...), as its callback does. */
    static void tuner(int group, int status) {
        new FirstUINotifyCallBack().UINotifyCallBack(group, status);
        idle();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper (delayed messages). */
    static void idleFor(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        private final Surface surface;

        Holder(Surface surface) {
            this.surface = surface;
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
