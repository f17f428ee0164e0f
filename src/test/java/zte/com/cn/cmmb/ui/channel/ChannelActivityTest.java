/*
 * Tests ChannelActivity, which is opened by explicit intent after a mode-6 boot has loaded the
 * ESG, using the shared screen helpers from ChannelScreens. One test covers the all and favorites
 * lists: taps, long-press menus and the dialog for a channel not bought. One covers the options
 * menu: order update, refresh by city and in full, and exit. One covers the frequently watched
 * list built from play counts stored in the database. settle follows each step that loads on a
 * worker, so lists are checked only after the UI thread has applied the results.
 */
package zte.com.cn.cmmb.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zte.com.cn.cmmb.ui.channel.ChannelScreens.*;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.logic.ChannelLogic;
import zte.com.cn.cmmb.service.DBHelper;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    /** The older channel screen, opened directly once the start has loaded the ESG. */
    private static ChannelActivity open() throws Exception {
        HomePageActivity home = boot(6);
        // getActivityInfo throws if the manifest does not declare the activity, so a missing
        // declaration fails here before the build.
        assertNotNull(home.getPackageManager().getActivityInfo(
                new ComponentName(home, ChannelActivity.class), 0)); // declared
        ChannelActivity screen = Robolectric.buildActivity(ChannelActivity.class,
                new Intent(home, ChannelActivity.class)).setup().get();
        settle();
        return screen;
    }

    @Test
    public void listsTapAndLongPress() throws Exception {
        ChannelActivity screen = open();
        ListView all = (ListView) screen.findViewById(R.id.channel_all);
        ListView favorites = (ListView) screen.findViewById(R.id.channel_favorites);
        // The boot's ESG holds five channels, and a new phone has no favorites.
        assertEquals(5, all.getAdapter().getCount());
        assertEquals(0, favorites.getAdapter().getCount());
        assertEquals("篮球直播", text(row(all, "1003"), R.id.schedule_name));

        // 1001 starts the play screen directly with its id.
        tap(all, "1001");
        Intent play = next(screen);
        assertEquals("zte.com.cn.cmmb.ui.tvplay.TVPlayActivity", play.getComponent().getClassName());
        assertEquals("1001", play.getStringExtra("channel_id"));
        // 1003 has not been bought, so the tap shows not_buy instead, and that dialog's positive
        // button opens ordering.
        tap(all, "1003");
        assertEquals(s(R.string.not_buy, "体育频道"), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("zte.com.cn.cmmb.ui.order.OrderMainActivity", started(screen));

        // Menu items are chosen by position: item 1 starts an activity carrying the channel id,
        // and item 2 adds the channel to favorites.
        shadowOf(longPress(all, "1004")).clickOnItem(1);
        assertEquals("1004", next(screen).getStringExtra("channel_id"));
        shadowOf(longPress(all, "1004")).clickOnItem(2);
        assertEquals(s(R.string.toast_ravorites, "电影频道"), ShadowToast.getTextOfLatestToast());
        // The sleep lets the worker finish, yet the count stays 0 until settle lets the UI thread
        // apply the new list. That ordering is the rule checked here.
        Thread.sleep(500); // the reload's worker, while the UI thread waits
        assertEquals(0, favorites.getAdapter().getCount()); // its lists change on the UI thread
        settle();
        assertEquals(1, favorites.getAdapter().getCount());
        AlertDialog menu = longPress(favorites, "1004");
        // For a channel already in favorites, the third item becomes the remove entry.
        assertEquals(s(R.string.menu_favorites_clear), itemTitle(menu, 2));
        shadowOf(menu).clickOnItem(0); // Play, as the tap: a pay channel not bought
        assertEquals(s(R.string.not_buy, "电影频道"), message(dialog()));
    }

    @Test
    public void menuAsOnTheChannelScreen() throws Exception {
        // Installed before the screen opens, ahead of the menu checks on the other screens.
        installGallery();
        ChannelActivity screen = open();
        choose(screen, R.id.menu_schedule);
        assertEquals("zte.com.cn.cmmb.ui.schedule.ScheduleListActivity", started(screen));
        menuOpensTheOtherScreens(screen);

        choose(screen, R.id.menu_update_order);
        // The progress dialog shows at once and is dismissed after settle, with the success toast.
        ProgressDialog progress = progress();
        settle();
        assertFalse(progress.isShowing());
        assertEquals(s(R.string.toast_update_order_succ), ShadowToast.getTextOfLatestToast());

        choose(screen, R.id.menu_refresh);
        // Positive on the first dialog chooses refresh by city; the city typed into the second
        // dialog reaches the tuner and is read back through ShadowUIModel.
        press(dialog(), DialogInterface.BUTTON_POSITIVE); // by city
        ((android.widget.EditText) dialog().findViewById(R.id.cityId)).setText("南京");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("南京", zte.com.cn.cmmb.uimodel.ShadowUIModel.getCity());

        choose(screen, R.id.menu_refresh);
        AlertDialog how = dialog();
        shadowOf(how).clickOnItem(1); // in full
        pressOnly(how, DialogInterface.BUTTON_POSITIVE);
        progress = progress();
        assertEquals(s(R.string.load_obtain_esg), message(progress));
        settle();
        assertFalse(progress.isShowing());
        assertEquals(s(R.string.toast_esg_update), ShadowToast.getTextOfLatestToast());

        choose(screen, R.id.menu_exit);
        assertEquals(s(R.string.exit_app), message(dialog()));
        // The screen calls System.exit from its handler while press drives the looper, so the
        // trapped SecurityException may surface here; the recorded status is checked either way.
        try {
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
        } catch (SecurityException exitOnTheMainThread) {
            // the screen ends the process from its handler
        }
        assertEquals("0", Host.exitStatus());
    }

    @Test
    public void frequentlyListFromPlayCounts() throws Exception {
        HomePageActivity home = boot(6);
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // The counts go into the same table and columns the play screen writes.
        int[] counts = {2, 9, 5, 0, 7}; // plays of 1001..1005, as the play screen records them
        for (int i = 0; i < counts.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put(DBHelper.CHANNEL_ID, "100" + (i + 1));
            cv.put(DBHelper.CHANNEL_COUNT, counts[i]);
            db.insert(DBHelper.CHANNEL_TABLE, null, cv);
        }
        // Closed before the screen opens, so its load reads the stored rows.
        db.closeDatebase();
        Robolectric.buildActivity(ChannelActivity.class, new Intent(home, ChannelActivity.class))
                .setup();
        settle(); // its list load reads the counts
        ArrayList<ServiceInfo> frequently = new ArrayList<>();
        // Fills the given list from what the screen's load left behind, so it has to come after
        // settle.
        ChannelLogic.updateFrequentlyList(frequently);
        // The three highest counts in descending order: 1002 (9), 1005 (7), 1003 (5). 1001 (2) and
        // 1004 (0) are left out.
        assertEquals(3, frequently.size());
        assertEquals("1002", frequently.get(0).serviceID);
        assertEquals("1005", frequently.get(1).serviceID);
        assertEquals("1003", frequently.get(2).serviceID);
    }
}
