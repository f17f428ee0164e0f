package zte.com.cn.cmmb.ui.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
import zte.com.cn.cmmb.util.IntentUtil;

/** Job: a channel's schedule (sample ESG: 音乐之声 today runs 4 programmes, the third on air). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListActivityTest {

    /** Opens a channel's schedule with the Intent the channel screen sends, once it has loaded. */
    static ScheduleListActivity open(HomePageActivity home, String channelId) {
        IntentUtil.intentScheduleActivity(home, channelId);
        ScheduleListActivity s = Host.next(home, ScheduleListActivity.class);
        Host.runUntil(() -> !name(s).isEmpty() && list(s).getChildCount() > 0, 5000);
        return s;
    }

    static ListView list(ScheduleListActivity s) {
        return s.findViewById(R.id.schedule_listview);
    }

    static String name(ScheduleListActivity s) {
        return ((TextView) s.findViewById(R.id.channel_name)).getText().toString();
    }

    static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static TextView title(View row) {
        return row.findViewById(R.id.schedule_name);
    }

    /** Long-presses a row and picks the context menu entry at the given place. */
    static void contextMenu(View row, int index) {
        assertTrue(row.performLongClick());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
    }

    static void toChannel(ScheduleListActivity s, Runnable action, String channelName) {
        action.run();
        assertTrue(Host.runUntil(() -> name(s).equals(channelName), 5000));
    }

    @Test
    public void listsTheDayChosenWithTheProgrammeOnAirMarked() throws Exception {
        HomePageActivity home = Host.boot(6, v -> { });
        ScheduleListActivity s = open(home, "1002");
        ListView list = list(s);
        assertEquals("音乐之声", name(s));
        assertEquals(4, list.getCount());
        assertEquals(2, list.getSelectedItemPosition());
        assertEquals("经典老歌", title(row(list, 0)).getText().toString());
        assertEquals(Color.DKGRAY, title(row(list, 1)).getCurrentTextColor());
        assertEquals(Color.YELLOW, title(row(list, 2)).getCurrentTextColor());
        assertEquals(0xffCCCCCC, title(row(list, 3)).getCurrentTextColor());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.schedule_isbuy).getVisibility());
        ImageView payMark = row(list, 3).findViewById(R.id.schedule_isbuy);
        assertEquals(View.VISIBLE, payMark.getVisibility());
        assertEquals(R.drawable.no_buy, shadowOf(payMark.getDrawable()).getCreatedFromResId());
        TextView date = s.findViewById(R.id.schedule_date);
        String today = date.getText().toString();
        assertTrue(today, today.endsWith("日"));

        ((Spinner) s.findViewById(R.id.schedule_date_spinner)).setSelection(1);
        Host.runUntil(() -> list.getCount() == 1, 2000);
        assertEquals("音乐排行榜", title(row(list, 0)).getText().toString());
        assertEquals("12:00-13:00",
                ((TextView) row(list, 0).findViewById(R.id.schedule_time)).getText().toString());
        assertFalse(today.equals(date.getText().toString()));
    }

    @Test
    public void backNextAndSwipeMoveRoundTheChannelsAndTheStarTogglesTheFavorite() throws Exception {
        HomePageActivity home = Host.boot(6, v -> { });
        ScheduleListActivity s = open(home, "1001");
        toChannel(s, () -> s.findViewById(R.id.schedule_back).performClick(), "少儿动画");
        toChannel(s, () -> s.findViewById(R.id.schedule_next).performClick(), "新闻综合");
        toChannel(s, () -> s.findViewById(R.id.schedule_next).performClick(), "音乐之声");
        ListView list = list(s);
        toChannel(s, () -> {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300, 100, 0));
        }, "新闻综合");
        toChannel(s, () -> {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 100, 0));
        }, "音乐之声");

        ImageView star = s.findViewById(R.id.isfavorites);
        star.performClick();
        assertTrue(UIModelManage.getUIModelManage().isFavorite("1002"));
        assertEquals("已将音乐之声加入收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorites_yes, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertFalse(UIModelManage.getUIModelManage().isFavorite("1002"));
        assertEquals(R.drawable.favorites_no, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playRunsThePlayChecksAndWarnsAboutTimesAndBuyOpensTheOrderScreen() throws Exception {
        HomePageActivity home = Host.boot(6, v -> { });
        ScheduleListActivity s = open(home, "1002");
        s.findViewById(R.id.schedule_play).performClick();
        Intent play = shadowOf(s).getNextStartedActivity();
        assertEquals(TVPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1002", play.getStringExtra("channel_id"));
        assertTrue(s.isFinishing());

        s = open(home, "1002");
        contextMenu(row(list(s), 0), 0);
        assertEquals(s.getString(R.string.toast_schedule_time_already_play),
                ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(s).getNextStartedActivity());

        s = open(home, "1002");
        contextMenu(row(list(s), 3), 0);
        assertEquals(s.getString(R.string.toast_schedule_time_not_play),
                ShadowToast.getTextOfLatestToast());

        s = open(home, "1002");
        shadowOf(s).clickMenuItem(R.id.menu_play);
        assertEquals(TVPlayActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        ScheduleListActivity pay = open(home, "1003");
        Menu menu = shadowOf(pay).getOptionsMenu();
        pay.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_buy).isVisible());
        assertFalse(menu.findItem(R.id.menu_play).isVisible());
        pay.findViewById(R.id.schedule_play).performClick();
        AlertDialog noBuy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(noBuy.isShowing());
        assertTrue(shadowOf(noBuy).getMessage().toString().contains("体育频道"));
        assertFalse(pay.isFinishing());
        shadowOf(pay).clickMenuItem(R.id.menu_buy);
        assertEquals(OrderMainActivity.class.getName(),
                shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAProgrammeOpensItsDetailsAndAChannelWithoutProgrammesShowsTheEmptyText()
            throws Exception {
        HomePageActivity home = Host.boot(6, v -> { });
        ScheduleListActivity s = open(home, "1004");
        ListView list = list(s);
        list.performItemClick(row(list, 1), 1, 1);
        Intent details = shadowOf(s).getNextStartedActivity();
        assertEquals(ScheduleInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1004", details.getStringExtra("channel_id"));
        assertEquals("动作大片", details.getStringExtra("name"));

        File esg = File.createTempFile("esg", ".json");
        esg.deleteOnExit();
        Files.write(esg.toPath(), ("{\"channels\": [{\"id\": \"2001\", \"name\": \"测试频道\","
                + " \"programmes\": []}]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("cmmb.esg", esg.getPath());
        try {
            home = Host.boot(6, v -> { });
        } finally {
            System.clearProperty("cmmb.esg");
        }
        IntentUtil.intentScheduleActivity(home, "2001");
        ScheduleListActivity empty = Host.next(home, ScheduleListActivity.class);
        assertTrue(Host.runUntil(() -> name(empty).equals("测试频道"), 5000));
        assertEquals(0, list(empty).getCount());
        TextView none = empty.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(empty.getString(R.string.schedule_listview_null), none.getText().toString());
    }
}
