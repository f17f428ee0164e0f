/*
 * Tests the emergency message details screen, opened by tapping a row of the emergency list. It
 * checks the title and the content text, and the horizontal swipes that step through messages in
 * the list's display order, with a toast at either end. It also checks that every viewed message
 * comes back as read, and that the menu can forward a message by SMS and delete it. The row and
 * text helpers and the message constants come from EmergencyActivityTest. The list controller is
 * cycled from pause back to resume whenever the tests return to it, so it reloads from the store.
 */
package zte.com.cn.cmmb.ui.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zte.com.cn.cmmb.ui.emergency.EmergencyActivityTest.STORM;
import static zte.com.cn.cmmb.ui.emergency.EmergencyActivityTest.list;
import static zte.com.cn.cmmb.ui.emergency.EmergencyActivityTest.openList;
import static zte.com.cn.cmmb.ui.emergency.EmergencyActivityTest.row;
import static zte.com.cn.cmmb.ui.emergency.EmergencyActivityTest.rows;
import static zte.com.cn.cmmb.ui.emergency.EmergencyActivityTest.text;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;

@RunWith(RobolectricTestRunner.class)
public class EmergencyInfoActivityTest {

    /** A finger down at x 400 and up at the given x. */
    static void swipe(EmergencyInfoActivity info, float toX) {
        info.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
        info.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    static String content(EmergencyInfoActivity info) {
        // Reads the content field through the decor view, because the shared text helper takes a
        // View.
        return text(info.getWindow().getDecorView(), R.id.emer_content);
    }

    /** Taps a row of the list and opens the message. */
    static EmergencyInfoActivity open(ActivityController<EmergencyActivity> list, int position) {
        ListView lv = list(list.get(), R.id.emergency_list);
        // Passes the row view and its position to performItemClick, so the list's click listener
        // runs as it would on a tap.
        lv.performItemClick(row(lv, position), position, 0);
        return Host.next(list.get(), EmergencyInfoActivity.class);
    }

    @Test
    public void showsTheMessageMarksItReadSwipesForwardsAndDeletes() throws Exception {
        HomePageActivity home = Host.boot(6, s -> {});
        ActivityController<EmergencyActivity> list = openList(home);
        // The date is read from the list row first, because the content text embeds the same
        // formatted time and the assertion should not depend on the clock.
        String date = text(row(list(list.get(), R.id.emergency_list), 1), R.id.emer_time);
        EmergencyInfoActivity info = open(list, 1);

        assertEquals("应急广播<3><暴雨>", info.getTitle().toString());
        // The content is three lines, in order: publishing agency, publishing time and message
        // body.
        assertEquals("发布机构：市气象台\n发布时间：" + date + "\n内容：" + STORM, content(info));

        swipe(info, 600); // right: the previous message
        assertTrue(content(info).endsWith(EmergencyActivityTest.FLOOD));
        // A second right swipe at the first message stays put and raises the first-message toast.
        swipe(info, 600);
        assertEquals("已经是第一条消息", ShadowToast.getTextOfLatestToast());
        swipe(info, 300); // too short: nothing moves
        assertTrue(content(info).endsWith(EmergencyActivityTest.FLOOD));
        // Three left swipes from the first message pass the second and third messages and land on
        // the fourth, the last of the four.
        for (int i = 0; i < 3; i++) {
            swipe(info, 200); // left: the next message
        }
        assertTrue(content(info).endsWith("道路施工提示：部分路段封闭，请绕行。"));
        swipe(info, 200);
        assertEquals("已经是最后一条消息", ShadowToast.getTextOfLatestToast());

        // back on the list, every message seen is read
        info.finish();
        // Every message was displayed during the swipes, so every row now starts with the read
        // marker.
        list.pause().stop().restart().start().resume();
        for (String row : rows(list(list.get(), R.id.emergency_list))) {
            assertTrue(row, row.startsWith("read"));
        }

        info = open(list, 1);
        shadowOf(info).clickMenuItem(R.id.menu_forward);
        // Forward starts an SMS compose Intent with an empty smsto recipient. Only the message
        // body goes into sms_body, without the agency or time lines.
        Intent sms = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(STORM, sms.getStringExtra("sms_body"));

        // Delete from the menu finishes the details screen. After reloading, three rows remain and
        // none contains the storm text.
        shadowOf(info).clickMenuItem(R.id.menu_delete);
        assertTrue(info.isFinishing());
        list.pause().stop().restart().start().resume();
        List<String> left = rows(list(list.get(), R.id.emergency_list));
        assertEquals(3, left.size());
        assertFalse(left.toString(), left.toString().contains(STORM));
    }

    @Test
    public void swipesFollowTheListAsShownUnreadFirst() throws Exception {
        ActivityController<EmergencyActivity> list = openList(Host.boot(6, s -> {}));
        open(list, 0).finish(); // the newest message, now read, moves below the unread one
        list.pause().stop().restart().start().resume();

        // Position 0 now holds the storm message, which stayed unread. Because swipes follow the
        // displayed order, a right swipe is already at the first message and a left swipe reaches
        // the flood message that moved down.
        EmergencyInfoActivity info = open(list, 0);
        assertTrue(content(info).endsWith(STORM));
        swipe(info, 600);
        assertEquals("已经是第一条消息", ShadowToast.getTextOfLatestToast());
        assertTrue(content(info).endsWith(STORM));
        swipe(info, 200);
        assertTrue(content(info).endsWith(EmergencyActivityTest.FLOOD));
    }
}
