/*
 * Tests the channel schedule screen against the broadcast guide file under test resources. It
 * covers the day's programmes with the one on air marked, choosing another day, moving between
 * channels by buttons and swipes, and the favorite star. It also covers play and buy, tapping a
 * programme, and empty or unknown channels. Screens are opened with the Intent helper the channel
 * screen uses, then polled with Host.runUntil until the channel name and rows appear. The open,
 * list and row helpers are shared with ScheduleInfoActivityTest.
 */
package zte.com.cn.cmmb.ui.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;
import zte.com.cn.cmmb.ui.order.OrderMainActivity;
import zte.com.cn.cmmb.ui.tvplay.TVPlayActivity;
import zte.com.cn.cmmb.uimodel.ShadowUIModel;
import zte.com.cn.cmmb.util.IntentUtil;

/** Job: a channel's schedule: its programmes by day, channels, favorite, play and buy. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListActivityTest {

    /** Opens a channel's schedule with the Intent the channel screen sends, once it has loaded. */
    static ScheduleListActivity open(HomePageActivity home, String channelId) {
        // intentScheduleActivity starts the screen from home, Host.next returns the launched
        // activity, and loaded waits for its content.
        IntentUtil.intentScheduleActivity(home, channelId);
        return loaded(Host.next(home, ScheduleListActivity.class));
    }

    static ScheduleListActivity loaded(ScheduleListActivity s) {
        // Waits up to 5000 for a channel name and at least one laid-out row, because row reads
        // child views. A channel with no programmes never meets this, so the empty-channel check
        // waits on the name alone.
        Host.runUntil(() -> !name(s).isEmpty() && list(s).getChildCount() > 0, 5000);
        return s;
    }

    static ListView channelList(View v) {
        // Depth-first search that returns the first ListView in the view tree, or null when there
        // is none. It reaches the channel screen's list without knowing its id.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = channelList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static ListView list(ScheduleListActivity s) {
        return s.findViewById(R.id.schedule_listview);
    }

    static String name(ScheduleListActivity s) {
        return ((TextView) s.findViewById(R.id.channel_name)).getText().toString();
    }

    static View row(ListView list, int position) {
        // Turns an adapter position into a child index by subtracting the first visible position,
        // for example position 2 with first visible 1 gives child 1. A row that is not laid out
        // gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static TextView title(View row) {
        return row.findViewById(R.id.schedule_name);
    }

    /** Long-presses a row and picks the context menu entry at the given place. */
    static void contextMenu(View row, int index) {
        // The long press must be handled. The context menu appears as an AlertDialog whose item at
        // the given index is clicked. On a channel row, entry 1 opens the schedule; on a programme
        // row, entry 0 plays.
        assertTrue(row.performLongClick());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
    }

    static void toChannel(ScheduleListActivity s, Runnable action, String channelName) {
        // Runs the action, then fails the test unless the header shows the expected channel within
        // 5000.
        action.run();
        assertTrue(Host.runUntil(() -> name(s).equals(channelName), 5000));
    }

    /**
     * Starts the app in the given mode on the schedules' broadcast file (src/test/resources/esg):
     * today's programmes lie a few minutes round now, the later days at fixed hours.
     */
    public static HomePageActivity boot(int mode) throws Exception {
        // The property has to be set while Host.boot runs. It is cleared in finally even if the
        // boot throws, so other tests boot on the default guide.
        System.setProperty("cmmb.esg", "src/test/resources/esg/schedules.json");
        try {
            return Host.boot(mode, v -> { });
        } finally {
            System.clearProperty("cmmb.esg");
        }
    }

    @Test
    public void listsTheDayChosenWithTheProgrammeOnAirMarked() throws Exception {
        HomePageActivity home = boot(6);
        // Long-pressing the first channel on the home screen and picking entry 1 opens that
        // channel's schedule.
        contextMenu(channelList(home.getWindow().getDecorView()).getChildAt(0), 1);
        ScheduleListActivity s = loaded(Host.next(home, ScheduleListActivity.class));
        ListView list = list(s);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("新闻综合", name(s));
        assertEquals(3, list.getCount());
        // Row 1, the programme on air, is selected and yellow. Row 0, already ended, is dark grey.
        // Row 2, still to come, is light grey and shows the not-bought mark, which row 1 hides.
        assertEquals(1, list.getSelectedItemPosition());
        assertEquals("早间新闻", title(row(list, 0)).getText().toString());
        assertEquals(Color.DKGRAY, title(row(list, 0)).getCurrentTextColor());
        assertEquals(Color.YELLOW, title(row(list, 1)).getCurrentTextColor());
        assertEquals(0xffCCCCCC, title(row(list, 2)).getCurrentTextColor());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.schedule_isbuy).getVisibility());
        ImageView payMark = row(list, 2).findViewById(R.id.schedule_isbuy);
        assertEquals(View.VISIBLE, payMark.getVisibility());
        assertEquals(R.drawable.no_buy, shadowOf(payMark.getDrawable()).getCreatedFromResId());
        TextView date = s.findViewById(R.id.schedule_date);
        String today = date.getText().toString();
        assertTrue(today, today.matches("\\d+月\\d+日"));

        Spinner days = s.findViewById(R.id.schedule_date_spinner);
        // Spinner entry 2 loads a later day, which has a single programme at a fixed hour and a
        // different date label. runUntil waits for its one row to be laid out.
        days.setSelection(2);
        Host.runUntil(() -> list.getCount() == 1 && list.getChildCount() == 1, 2000);
        assertEquals("晚间新闻", title(row(list, 0)).getText().toString());
        assertEquals("19:00-19:30",
                ((TextView) row(list, 0).findViewById(R.id.schedule_time)).getText().toString());
        assertFalse(today.equals(date.getText().toString()));
    }

    @Test
    public void backNextAndSwipeMoveRoundTheChannelsAndTheStarTogglesTheFavorite() throws Exception {
        HomePageActivity home = boot(6);
        ScheduleListActivity s = open(home, "1001");
        // Starting at 1001, back reaches the test channel, and next twice from there passes the
        // news channel and reaches the music channel.
        toChannel(s, () -> s.findViewById(R.id.schedule_back).performClick(), "测试频道");
        toChannel(s, () -> s.findViewById(R.id.schedule_next).performClick(), "新闻综合");
        toChannel(s, () -> s.findViewById(R.id.schedule_next).performClick(), "音乐之声");
        ListView list = list(s);
        // On the list, a drag from x 50 to 300 moves to the previous channel and a drag from 300
        // to 50 moves to the next, like the back and next buttons.
        toChannel(s, () -> {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300, 100, 0));
        }, "新闻综合");
        toChannel(s, () -> {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 100, 0));
        }, "音乐之声");

        ImageView star = s.findViewById(R.id.isfavorites);
        // The star toggles the favorite state of 1002 in the model, the toast and the icon. A
        // freshly opened schedule for 1002 shows the same state.
        star.performClick();
        assertTrue(UIModelManage.getUIModelManage().isFavorite("1002"));
        assertEquals("已将音乐之声加入收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorites_yes, shadowOf(star.getDrawable()).getCreatedFromResId());
        ImageView again = open(home, "1002").findViewById(R.id.isfavorites);
        assertEquals(R.drawable.favorites_yes, shadowOf(again.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertFalse(UIModelManage.getUIModelManage().isFavorite("1002"));
        assertEquals(R.drawable.favorites_no, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playRunsThePlayChecksAndWarnsAboutTimesAndBuyOpensTheOrderScreen() throws Exception {
        HomePageActivity home = boot(6);
        ScheduleListActivity s = open(home, "1002");
        // On channel 1002, the play button starts TVPlayActivity with the channel id and finishes
        // the schedule.
        s.findViewById(R.id.schedule_play).performClick();
        Intent play = shadowOf(s).getNextStartedActivity();
        assertEquals(TVPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1002", play.getStringExtra("channel_id"));
        assertTrue(s.isFinishing());

        s = open(home, "1001");
        shadowOf(s).clickMenuItem(R.id.menu_play);
        assertEquals("1001", shadowOf(s).getNextStartedActivity().getStringExtra("channel_id"));
        s = open(home, "1001");
        // Play from a programme's context menu warns when the programme has ended (row 0) or has
        // not started yet (row 2), and starts playback either way.
        contextMenu(row(list(s), 0), 0);
        assertEquals(s.getString(R.string.toast_schedule_time_already_play),
                ShadowToast.getTextOfLatestToast());
        assertEquals(TVPlayActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s = open(home, "1001");
        contextMenu(row(list(s), 2), 0);
        assertEquals(s.getString(R.string.toast_schedule_time_not_play),
                ShadowToast.getTextOfLatestToast());
        assertEquals("1001", shadowOf(s).getNextStartedActivity().getStringExtra("channel_id"));

        ScheduleListActivity pay = open(home, "1003");
        // onPrepareOptionsMenu is called by hand so item visibility matches the bought state: the
        // unbought pay channel shows buy and hides play.
        Menu menu = shadowOf(pay).getOptionsMenu();
        pay.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_buy).isVisible());
        assertFalse(menu.findItem(R.id.menu_play).isVisible());
        pay.findViewById(R.id.schedule_play).performClick();
        AlertDialog noBuy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(noBuy.isShowing());
        assertTrue(shadowOf(noBuy).getMessage().toString().contains("体育频道"));
        assertFalse(pay.isFinishing());
        // The not-bought dialog's positive button opens the order screen once the main looper
        // idles, and finishes the schedule.
        noBuy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OrderMainActivity.class.getName(),
                shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
        pay = open(home, "1003");
        shadowOf(pay).clickMenuItem(R.id.menu_buy);
        assertEquals(OrderMainActivity.class.getName(),
                shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // With B131 paid, channel 1003 swaps buy for play and shows the bought mark, and the play
        // button starts playback.
        ShadowUIModel.markPaid("B131");
        pay = open(home, "1003");
        menu = shadowOf(pay).getOptionsMenu();
        pay.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_buy).isVisible());
        assertTrue(menu.findItem(R.id.menu_play).isVisible());
        ImageView bought = row(list(pay), 0).findViewById(R.id.schedule_isbuy);
        assertEquals(R.drawable.buy, shadowOf(bought.getDrawable()).getCreatedFromResId());
        pay.findViewById(R.id.schedule_play).performClick();
        assertEquals("1003", shadowOf(pay).getNextStartedActivity().getStringExtra("channel_id"));
    }

    @Test
    public void tappingAProgrammeOpensItsDetailsAndAnEmptyOrUnknownChannelIsTold()
            throws Exception {
        HomePageActivity home = boot(6);
        ScheduleListActivity s = open(home, "1001");
        ListView list = list(s);
        // Tapping row 1 sends the channel id and the programme name to the details screen.
        list.performItemClick(row(list, 1), 1, 1);
        Intent details = shadowOf(s).getNextStartedActivity();
        assertEquals(ScheduleInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1001", details.getStringExtra("channel_id"));
        assertEquals("新闻直播间", details.getStringExtra("name"));

        // Channel 2001 has no programmes, so loaded would never return. The test waits on the
        // channel name alone, then checks the empty text.
        IntentUtil.intentScheduleActivity(home, "2001");
        ScheduleListActivity empty = Host.next(home, ScheduleListActivity.class);
        assertTrue(Host.runUntil(() -> name(empty).equals("测试频道"), 5000));
        assertEquals(0, list(empty).getCount());
        TextView none = empty.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(empty.getString(R.string.schedule_listview_null), none.getText().toString());

        // An id missing from the guide shows the failed toast and closes the progress dialog.
        IntentUtil.intentScheduleActivity(home, "9999");
        ScheduleListActivity unknown = Host.next(home, ScheduleListActivity.class);
        String failed = unknown.getString(R.string.toast_schedule_failed);
        assertTrue(Host.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
