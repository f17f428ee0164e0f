package zte.com.cn.cmmb.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.host.Host;

/** What the channel-screen tests share: the start with a headset in, rows, dialogs, started screens. */
final class ChannelScreens {
    private ChannelScreens() {
    }

    /** The start in the given mode, with the wired headset (the antenna) plugged in. */
    static HomePageActivity boot(int mode) throws Exception {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        am.setWiredHeadsetOn(true);
        return Host.boot(mode, v -> { });
    }

    /** Lets the app's threads and the main looper finish what is queued. */
    static void settle() {
        Host.runUntil(() -> false, 300);
    }

    static ListView list(HomePageActivity home) {
        return (ListView) home.getTabHost().getCurrentView();
    }

    /** The row the list shows for the channel, laid out as the user sees it. */
    static View row(ListView lv, String channelId) {
        settle();
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 2000);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (channelId.equals(lv.getChildAt(i).getTag())) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tap(ListView lv, String channelId) {
        View row = row(lv, channelId);
        lv.performItemClick(row, lv.indexOfChild(row), 0);
    }

    /** Long-presses the row and returns the context menu the window shows. */
    static AlertDialog longPress(ListView lv, String channelId) {
        row(lv, channelId).performLongClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String itemTitle(AlertDialog menu, int index) {
        return menu.getListView().getAdapter().getItem(index).toString();
    }

    /** Presses the dialog's button as the user does (the press is delivered through the looper). */
    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        settle();
    }

    /** Presses the button alone: the press is run, and what it queued waits. */
    static void pressOnly(AlertDialog d, int which) {
        settle();
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    static ProgressDialog progress() {
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    static String message(ProgressDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** The class name of the next screen the activity started, or null. */
    /** Order, My crops, Emergency, Settings, Help and Search: the channel menu's own screens. */
    static void menuOpensTheOtherScreens(Activity home) {
        choose(home, R.id.menu_order);
        assertEquals("zte.com.cn.cmmb.ui.order.OrderMainActivity", started(home));
        choose(home, R.id.menu_mycrop);
        assertEquals("com.android.gallery3d", next(home).getComponent().getPackageName());
        choose(home, R.id.menu_emergency);
        assertEquals("zte.com.cn.cmmb.ui.emergency.EmergencyActivity", started(home));
        choose(home, R.id.menu_setting);
        assertEquals("zte.com.cn.cmmb.ui.setting.SetActivity", started(home));
        choose(home, R.id.menu_help);
        assertEquals("zte.com.cn.cmmb.ui.start.HelpActivity", started(home));
        choose(home, R.id.menu_search);
        assertEquals("zte.com.cn.cmmb.ui.search.SearchActivity", started(home));
    }

    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The options menu the activity inflates, as the window would build it. */
    static Menu optionsMenu(Activity a) {
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Chooses the item of the activity's options menu. */
    static void choose(Activity a, int itemId) {
        a.onOptionsItemSelected(optionsMenu(a).findItem(itemId));
    }

    /** The phone's gallery app, the host's: a launcher activity of its package. */
    static void installGallery() {
        ComponentName gallery = new ComponentName("com.android.gallery3d",
                "com.android.gallery3d.app.GalleryActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(gallery);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(gallery, launcher);
    }

    /** A broadcast file of the given channels (id and name, all free) for the stand-in to read. */
    static File esgOf(String... idsAndNames) throws Exception {
        StringBuilder json = new StringBuilder("{\"channels\": [");
        for (int i = 0; i < idsAndNames.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\"id\": \"").append(idsAndNames[i])
                    .append("\", \"name\": \"").append(idsAndNames[i + 1])
                    .append("\", \"programmes\": []}");
        }
        File f = File.createTempFile("esg", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The next Intent the activity started, taken off its list. */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static String s(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }


    static boolean shows(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int drawableOf(View row) {
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.isbuy)).getDrawable())
                .getCreatedFromResId();
    }
}
