/*
 * Robolectric tests that drive the channel home screen through the ChannelScreens helpers and
 * check what the user would see. Each test boots the screen in mode 6 or in mode 4, which the
 * comments call CMMB mode. It then acts on list rows, menus and dialogs, calls settle so queued
 * work and callbacks finish, and checks toasts, dialog messages and the intents the activity
 * started. The checks read shared static state: the latest dialog, the latest toast, FusionField
 * flags, ShadowUIModel and a system property. Order matters because next and started each remove
 * an intent from the activity's started list.
 */
package zte.com.cn.cmmb.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zte.com.cn.cmmb.ui.channel.ChannelScreens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.service.ApnListenerBroadcast;
import zte.com.cn.cmmb.service.MobileTVService;
import zte.com.cn.cmmb.ui.start.StartActivity;
import zte.com.cn.cmmb.uimodel.ShadowUIModel;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Test
    public void tabsListEveryChannelWithItsMarks() throws Exception {
        // boot plugs the wired headset in first, so no earphone hint dialog is left on top as the
        // latest dialog.
        HomePageActivity home = boot(6);
        ShadowUIModel.markPaid("B131"); // the sports and film channels
        // Switching away from the all tab and back happens after markPaid, so the all tab's rows
        // are shown with the new purchase mark.
        home.getTabHost().setCurrentTabByTag("favorites");
        home.getTabHost().setCurrentTabByTag("all");
        ListView lv = list(home);
        settle();
        // The sample has five channels.
        assertEquals(5, lv.getAdapter().getCount());
        View news = row(lv, "1001");
        assertEquals("新闻综合", text(news, R.id.channel_name));
        assertEquals("新闻直播间", text(news, R.id.schedule_name));
        // Channel 1001 shows neither the purchase mark nor the favorite mark.
        assertFalse(shows(news, R.id.isbuy));
        assertFalse(shows(news, R.id.favorite_img));
        // 1003 gets the buy drawable and 1005 gets the no_buy drawable, so both kinds of mark are
        // checked.
        assertEquals(R.drawable.buy, drawableOf(row(lv, "1003")));
        assertEquals(R.drawable.no_buy, drawableOf(row(lv, "1005")));

        home.getTabHost().setCurrentTabByTag("favorites");
        assertEquals(0, list(home).getAdapter().getCount());

        // A second boot in mode 4 replaces home; the favorites tab at index 1 is disabled with
        // gray title text, while the all tab still lists five channels.
        home = boot(4); // CMMB: no favorites
        View favTab = home.getTabHost().getTabWidget().getChildTabViewAt(1);
        assertFalse(favTab.isEnabled());
        assertEquals(Color.GRAY,
                ((TextView) favTab.findViewById(android.R.id.title)).getCurrentTextColor());
        assertEquals(5, list(home).getAdapter().getCount());
    }

    @Test
    public void tapPlaysOrSaysWhyNot() throws Exception {
        HomePageActivity home = boot(6);
        ListView lv = list(home);
        // Tapping a channel is expected to start TVPlayActivity and pass the channel's id as the
        // channel_id extra.
        tap(lv, "1001");
        Intent play = next(home);
        assertEquals("zte.com.cn.cmmb.ui.tvplay.TVPlayActivity", play.getComponent().getClassName());
        assertEquals("1001", play.getStringExtra("channel_id"));

        // This boot has no markPaid, so tapping 1003 shows the not-bought dialog, and its positive
        // button opens the order screen.
        tap(lv, "1003");
        AlertDialog notBought = dialog();
        assertEquals(s(R.string.not_buy, "体育频道"), message(notBought));
        press(notBought, DialogInterface.BUTTON_POSITIVE);
        assertEquals("zte.com.cn.cmmb.ui.order.OrderMainActivity", started(home));

        // the tuner reports the TV network lost
        new FirstUINotifyCallBack().UINotifyCallBack(IUINotifyCallBack.Model_InitStates,
                IUINotifyCallBack.MobileTVResult.Result_NoNetwork);
        // settle lets the callback's message reach the UI thread before the toast is read.
        settle();
        assertEquals(s(R.string.lose_init_no_network), ShadowToast.getTextOfLatestToast());
        tap(lv, "1001");
        assertEquals(s(R.string.toast_no_network), message(dialog()));
        // A null result means the tap started no screen: the refusal dialog is all that happens.
        assertNull(started(home));
        FusionField.hasNetwork = true; // back, but the tuner has not yet said it is ready
        FusionField.isCanPlay = false;
        tap(lv, "1001");
        assertEquals(s(R.string.toast_network_failed), message(dialog()));
        assertNull(started(home));

        // In mode 4 the same channel is refused with a different message, and nothing starts.
        home = boot(4);
        lv = list(home);
        tap(lv, "1003");
        assertEquals(s(R.string.lose_cmmb_not_play), message(dialog()));
        assertNull(started(home));
    }

    @Test
    public void longPressPlaysSchedulesAndTogglesFavorite() throws Exception {
        HomePageActivity home = boot(6);
        ListView lv = list(home);
        // The context menu has play at index 0, schedule at 1 and the favorite toggle at 2; the
        // title of item 2 depends on whether the channel is already a favorite.
        AlertDialog menu = longPress(lv, "1002");
        assertEquals(s(R.string.menu_favorites), itemTitle(menu, 2));
        shadowOf(menu).clickOnItem(0);
        assertEquals("zte.com.cn.cmmb.ui.tvplay.TVPlayActivity", started(home));

        shadowOf(longPress(lv, "1002")).clickOnItem(1);
        Intent schedule = next(home);
        assertEquals("zte.com.cn.cmmb.ui.schedule.ScheduleListActivity",
                schedule.getComponent().getClassName());
        assertEquals("1002", schedule.getStringExtra("channel_id"));

        // Adding the favorite shows a toast with the channel's name and turns on the favorite mark
        // in its row.
        shadowOf(longPress(lv, "1002")).clickOnItem(2);
        assertEquals(s(R.string.toast_ravorites, "音乐之声"), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(row(lv, "1002"), R.id.favorite_img));
        home.getTabHost().setCurrentTabByTag("favorites");
        settle();
        // The same lv is read after the tab switch, and it now counts only the one favorite.
        assertEquals(1, lv.getAdapter().getCount());
        menu = longPress(lv, "1002");
        assertEquals(s(R.string.menu_favorites_clear), itemTitle(menu, 2));
        // Removing the favorite changes the toast; after settle the favorites list is empty.
        shadowOf(menu).clickOnItem(2);
        assertEquals(s(R.string.toast_no_ravorites, "音乐之声"), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void menuOpensEachScreen() throws Exception {
        // The gallery must be registered before the menu is used, because menuOpensTheOtherScreens
        // expects its package on the My crops intent.
        installGallery();
        HomePageActivity home = boot(6);
        Menu menu = optionsMenu(home);
        assertTrue(menu.findItem(R.id.menu_order).isVisible());
        assertFalse(menu.findItem(R.id.menu_update_order).isVisible()); // delivery is on
        assertFalse(menu.findItem(R.id.menu_gba).isVisible());
        assertTrue(menu.findItem(R.id.menu_search).isVisible());

        // On the all tab, the schedule item opens the schedule for the first channel, 1001.
        choose(home, R.id.menu_schedule);
        Intent schedule = next(home);
        assertEquals("zte.com.cn.cmmb.ui.schedule.ScheduleListActivity",
                schedule.getComponent().getClassName());
        assertEquals("1001", schedule.getStringExtra("channel_id"));
        // The helper takes each intent off the started list in menu order, so nothing from this
        // test may be left on that list before the call.
        menuOpensTheOtherScreens(home);

        home.getTabHost().setCurrentTabByTag("favorites"); // no favorites yet
        settle();
        // With an empty favorites tab, the schedule item shows a toast and starts nothing.
        choose(home, R.id.menu_schedule);
        assertEquals(s(R.string.toast_schedule_null), ShadowToast.getTextOfLatestToast());
        assertNull(started(home));
    }

    @Test
    public void refreshByCityOrInFull() throws Exception {
        HomePageActivity home = boot(6);
        // In mode 6 refresh first asks how to refresh; pressing positive with the default choice
        // opens the city dialog.
        choose(home, R.id.menu_refresh);
        press(dialog(), DialogInterface.BUTTON_POSITIVE); // the first way: by city
        AlertDialog city = dialog();
        // Pressing positive with an empty city only gives the toast that asks for a city name.
        press(city, DialogInterface.BUTTON_POSITIVE);
        assertEquals(s(R.string.toast_city_name), ShadowToast.getTextOfLatestToast());

        choose(home, R.id.menu_refresh);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        ((EditText) city.findViewById(R.id.cityId)).setText("南京");
        // pressOnly runs the click and one main-looper task, leaving the ESG work queued, so the
        // progress dialog can be seen while it is still showing.
        pressOnly(city, DialogInterface.BUTTON_POSITIVE);
        ProgressDialog progress = progress();
        assertEquals(s(R.string.load_obtain_esg_city), message(progress));
        assertTrue(progress.isShowing());
        settle(); // the ESG callback
        assertFalse(progress.isShowing());
        assertEquals(s(R.string.toast_esg_update), ShadowToast.getTextOfLatestToast());
        // Once the callback has run, the typed city is stored in the model.
        assertEquals("南京", ShadowUIModel.getCity());

        // The property points the model at a temporary JSON file with two channels; the finally
        // block clears it so later tests read the default sample.
        System.setProperty(ShadowUIModel.ESG_PROPERTY, esgOf("2001", "城市频道", "2002", "交通频道").getPath());
        try {
            choose(home, R.id.menu_refresh);
            AlertDialog how = dialog();
            // Item 1 chooses the full update in place of the update by city.
            shadowOf(how).clickOnItem(1); // in full
            pressOnly(how, DialogInterface.BUTTON_POSITIVE);
            progress = progress();
            assertEquals(s(R.string.load_obtain_esg), message(progress));
            assertTrue(progress.isShowing());
            settle();
            assertFalse(progress.isShowing());
            // The full update replaces the five sample channels with the two from the file.
            assertEquals(2, list(home).getAdapter().getCount());
            assertEquals("交通频道", text(row(list(home), "2002"), R.id.channel_name));

            // In mode 4, refresh shows the progress dialog at once with no choice dialog, and the
            // order, update-order and GBA items are hidden.
            home = boot(4); // CMMB mode updates in full without asking
            Menu menu = optionsMenu(home);
            assertFalse(menu.findItem(R.id.menu_order).isVisible());
            assertFalse(menu.findItem(R.id.menu_update_order).isVisible());
            assertFalse(menu.findItem(R.id.menu_gba).isVisible());
            System.setProperty(ShadowUIModel.ESG_PROPERTY, esgOf("3001", "本地频道").getPath());
            choose(home, R.id.menu_refresh);
            progress = progress();
            assertEquals(s(R.string.load_obtain_esg), message(progress));
            settle();
            assertFalse(progress.isShowing());
            assertEquals(1, list(home).getAdapter().getCount());
        } finally {
            // The property is cleared even when an assertion fails, so it cannot reach tests that
            // run later in the same JVM.
            System.clearProperty(ShadowUIModel.ESG_PROPERTY);
        }
    }

    @Test
    public void updateOrderAndGba() throws Exception {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "version_mode", 1); // delivery off
        // version_mode is written before boot, so the menu shows the update-order and GBA items
        // that stay hidden by default.
        HomePageActivity home = boot(6);
        Menu menu = optionsMenu(home);
        assertTrue(menu.findItem(R.id.menu_update_order).isVisible());
        assertTrue(menu.findItem(R.id.menu_gba).isVisible());

        // Update order shows a progress dialog until the purchase callback; settle lets it close
        // and show the success toast.
        choose(home, R.id.menu_update_order);
        ProgressDialog progress = progress();
        assertEquals(s(R.string.logic_update_order), message(progress));
        assertTrue(progress.isShowing());
        settle(); // the purchase callback
        assertFalse(progress.isShowing());
        assertEquals(s(R.string.toast_update_order_succ), ShadowToast.getTextOfLatestToast());

        // GBA asks for confirmation first, and only the positive press starts the progress dialog.
        choose(home, R.id.menu_gba);
        assertEquals(s(R.string.logic_get_gba), message(dialog()));
        pressOnly(dialog(), DialogInterface.BUTTON_POSITIVE);
        progress = progress();
        assertEquals(s(R.string.logic_getting_gba), message(progress));
        assertTrue(progress.isShowing());
        settle(); // the GBA callback
        assertFalse(progress.isShowing());
        assertEquals(s(R.string.toast_gba_succ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitUninitsDestroysStopsTheServiceAndEnds() throws Exception {
        HomePageActivity home = boot(6);
        choose(home, R.id.menu_exit);
        assertEquals(s(R.string.exit_app), message(dialog()));
        // pressOnly leaves the exit work queued, so the exit progress dialog is still the latest
        // dialog when its message is read.
        pressOnly(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(s(R.string.load_exit_string), message(progress()));
        // Waits up to 10000 ms for an exit status, then expects "0", a destroyed model manager and
        // a stopped MobileTVService.
        assertTrue(Host.runUntil(() -> Host.exitStatus() != null, 10000));
        assertEquals("0", Host.exitStatus());
        assertNull(UIModelManage.getUIModelManage()); // destroyed
        assertEquals(MobileTVService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void earphoneHintAndBackAsksToExit() throws Exception {
        // Host.boot is called directly, without plugging in the headset, so the need-earphone
        // dialog is shown.
        HomePageActivity home = Host.boot(6, v -> { }); // no wired headset
        AlertDialog hint = dialog();
        assertTrue(hint.isShowing());
        assertEquals(s(R.string.toast_need_earphone), message(hint));
        press(hint, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(hint.isShowing());

        // A back key down asks to exit; the negative button closes the dialog and leaves the
        // activity running with no exit status.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = dialog();
        assertEquals(s(R.string.exit_app), message(exit));
        press(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        assertNull(Host.exitStatus());
    }

    @Test
    public void serviceApnReceiverAndResumeTimer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomePageActivity home = boot(6);
        // The mode 6 boot starts MobileTVService and registers one APN receiver.
        assertEquals(MobileTVService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, apnReceivers(app));

        // The count stays at 1 after the mode 4 boot, and that boot sets the resumeMBBMS timer.
        home = boot(4);
        assertEquals(1, apnReceivers(app)); // none more in CMMB mode
        assertNotNull(FusionField.resumeMBBMS); // polling the mobile network
        // The mobile network comes back. The timer sees it on two ticks 20 s apart before it sends
        // RESUME_MBBMS: too long for a test, so the message is sent as the timer sends it.
        Host.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        FirstUINotifyCallBack.getIUINotifyCallBack().sendEmptyMessage(FusionMessageCode.RESUME_MBBMS);
        settle();
        AlertDialog resume = dialog();
        assertEquals(s(R.string.resume_mbbms), message(resume));
        // Accepting the resume dialog is expected to start StartActivity and finish home; the wait
        // allows up to 10 s for the start.
        press(resume, DialogInterface.BUTTON_POSITIVE);
        // h is an effectively final copy for the lambda, because home is assigned twice.
        HomePageActivity h = home;
        assertTrue(Host.runUntil(() -> shadowOf((Activity) h).peekNextStartedActivity() != null, 10000));
        assertEquals(StartActivity.class.getName(), started(home));
        assertTrue(home.isFinishing());
    }

    /**
     * Counts the application's registered receivers that are ApnListenerBroadcast instances,
     * across every boot in the test.
     */
    private static int apnReceivers(Application app) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            n += w.getBroadcastReceiver() instanceof ApnListenerBroadcast ? 1 : 0;
        }
        return n;
    }
}
