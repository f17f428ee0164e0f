/*
 * Opens a programme's details by tapping a row of a channel schedule loaded from the test
 * broadcast file. The tests check the detail fields, and the play and order buttons for a pay
 * channel before and after B131 is paid. They also check that the order button is disabled for a
 * free channel and when the app is booted in mode 4. The navigation helpers come from
 * ScheduleListActivityTest.
 */
package zte.com.cn.cmmb.ui.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;
import zte.com.cn.cmmb.ui.order.OrderMainActivity;
import zte.com.cn.cmmb.ui.tvplay.TVPlayActivity;
import zte.com.cn.cmmb.uimodel.ShadowUIModel;

/** Job: a programme's details, opened by tapping it in its channel's schedule. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleInfoActivityTest {

    /** Taps the programme at the given row of the channel's schedule for today. */
    static ScheduleInfoActivity details(HomePageActivity home, String channelId, int position) {
        // The schedule-list helper waits until the channel name and rows are present, so the row
        // can be tapped straight away.
        ScheduleListActivity s = ScheduleListActivityTest.open(home, channelId);
        ListView list = ScheduleListActivityTest.list(s);
        list.performItemClick(ScheduleListActivityTest.row(list, position), position, position);
        return Host.next(s, ScheduleInfoActivity.class);
    }

    static String text(ScheduleInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProgrammeAndItsOrderStateAndPlayAndOrderWork() throws Exception {
        HomePageActivity home = ScheduleListActivityTest.boot(6);
        ScheduleInfoActivity info = details(home, "1004", 0);
        assertEquals("节目名称：动作大片（未订购）", text(info, R.id.name_text));
        // The date and times depend on when the test runs, so only their shape is matched.
        assertTrue(text(info, R.id.date_text).matches("播出日期：\\d+月\\d+日"));
        assertTrue(text(info, R.id.start_end_text).matches("播出时间：\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
        assertEquals("节目时长：00:10:00", text(info, R.id.duration_text));
        assertEquals("节目类型：电影", text(info, R.id.type_text));
        assertEquals("节目简介：首映", text(info, R.id.description_text));
        assertEquals("暂无", text(info, R.id.url_text));
        Button order = info.findViewById(R.id.schedule_info_right);
        assertTrue(order.isEnabled());
        assertEquals("订购", order.getText().toString());

        // Play on an unbought pay programme shows a dialog naming the channel instead of starting
        // playback.
        info.findViewById(R.id.schedule_info_left).performClick();
        AlertDialog noBuy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(noBuy.isShowing());
        assertTrue(shadowOf(noBuy).getMessage().toString().contains("电影频道"));

        // Order starts the order screen and closes the details screen.
        order.performClick();
        assertEquals(OrderMainActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());

        // Once B131 is paid, the same programme shows as bought and the right button changes to
        // unorder.
        ShadowUIModel.markPaid("B131");
        info = details(home, "1004", 0);
        assertEquals("节目名称：动作大片（已订购）", text(info, R.id.name_text));
        assertEquals("退订", ((Button) info.findViewById(R.id.schedule_info_right)).getText().toString());
    }

    @Test
    public void playWarnsAboutAnEndedProgrammeAndOrderIsOffForFreeOnesAndInCmmbMode()
            throws Exception {
        HomePageActivity home = ScheduleListActivityTest.boot(6);
        // Channel 1001 is free: the name has no order-state suffix and the order button is
        // disabled. Play warns that the programme has already aired but still starts
        // TVPlayActivity.
        ScheduleInfoActivity info = details(home, "1001", 0);
        assertEquals("节目名称：早间新闻", text(info, R.id.name_text));
        assertFalse(info.findViewById(R.id.schedule_info_right).isEnabled());
        info.findViewById(R.id.schedule_info_left).performClick();
        assertEquals(info.getString(R.string.toast_schedule_time_already_play),
                ShadowToast.getTextOfLatestToast());
        assertEquals(TVPlayActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // Booted in mode 4, the pay channel's order button is disabled too and the name loses its
        // order-state suffix.
        home = ScheduleListActivityTest.boot(4);
        info = details(home, "1004", 0);
        assertFalse(info.findViewById(R.id.schedule_info_right).isEnabled());
        assertEquals("节目名称：动作大片", text(info, R.id.name_text));
    }
}
