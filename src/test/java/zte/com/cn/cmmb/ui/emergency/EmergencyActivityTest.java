/*
 * Robolectric tests of the emergency broadcast list, opened from the channel screen's menu and
 * from the play screen's menu. openList builds the list activity from the intent that home
 * started. rows turns each row built by the adapter into one string with its read mark, level icon
 * resource, level and type, and text, so the expected order is compared in a single assertion. The
 * tests cover the unread-first order, opening a message, the delete screens, deleting all and the
 * empty state.
 */
package zte.com.cn.cmmb.ui.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;
import zte.com.cn.cmmb.ui.tvplay.TVPlayActivity;

@RunWith(RobolectricTestRunner.class)
public class EmergencyActivityTest {

    /** The sample's texts by uuid. */
    static final String FLOOD = "洪水红色预警：河道水位超过警戒线，沿岸居民请立即撤离。";
    static final String STORM = "暴雨黄色预警：未来六小时有大到暴雨。";

    /** Opens the emergency list from the channel screen's menu, keeping its controller. */
    static ActivityController<EmergencyActivity> openList(HomePageActivity home) {
        // Robolectric only records the started intent, so that intent is used to build and set up
        // the list activity.
        shadowOf((Activity) home).clickMenuItem(R.id.menu_emergency);
        Intent intent = shadowOf((Activity) home).getNextStartedActivity();
        return Robolectric.buildActivity(EmergencyActivity.class, intent).setup();
    }

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row for the position, with no layout
        // pass needed.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row as "new/read | level icon | <level><type> | text". */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // A green background marks an unread message as "new"; any other color counts as
            // "read".
            int mark = ((ColorDrawable) row.findViewById(R.id.emer_isread).getBackground()).getColor();
            int icon = shadowOf(((ImageView) row.findViewById(R.id.emer_level_img)).getBackground())
                    .getCreatedFromResId();
            out.add((mark == Color.GREEN ? "new" : "read") + " | " + icon + " | "
                    + text(row, R.id.emer_level_type) + " | " + text(row, R.id.emer_content));
        }
        return out;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The date the stand-in gives a message sent at hh:mm the given days ago. */
    static String date(int daysAgo, int hour, int minute) {
        // The date is relative to the current day, with seconds set to zero; for example, date(1,
        // 18, 30) is yesterday at 18:30:00 in the pattern below.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    static Menu menu(Activity activity) {
        // The menu of a PopupMenu serves as a real Menu, so both onCreateOptionsMenu and
        // onPrepareOptionsMenu apply, and the enabled state set in onPrepareOptionsMenu can be
        // read.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void listsUnreadFirstOpensDeletesAndDeletesAll() throws Exception {
        HomePageActivity home = Host.boot(6, s -> {});
        EmergencyActivity emergency = openList(home).get();
        ListView list = list(emergency, R.id.emergency_list);

        // Unread messages come first (levels 1 and 3), then read ones (levels 2 and 4), each with
        // the icon for its level.
        assertEquals(Arrays.asList(
                "new | " + R.drawable.zte_alarm_1 + " | <1><洪水> | " + FLOOD,
                "new | " + R.drawable.zte_alarm_3 + " | <3><暴雨> | " + STORM,
                "read | " + R.drawable.zte_alarm_2 + " | <2><台风> | 台风橙色预警：预计明天登陆，请做好防范。",
                "read | " + R.drawable.zte_alarm_4 + " | <4><交通> | 道路施工提示：部分路段封闭，请绕行。"),
                rows(list));
        assertEquals(date(1, 18, 30), text(row(list, 2), R.id.emer_time));
        assertEquals(View.GONE, emergency.findViewById(R.id.empty).getVisibility());

        // The second row is the level 3 message, so the info screen receives uuid "3".
        list.performItemClick(row(list, 1), 1, 0);
        Intent info = shadowOf(emergency).getNextStartedActivity();
        assertEquals(EmergencyInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("3", info.getStringExtra("uuid"));

        shadowOf(emergency).clickMenuItem(R.id.menu_delete);
        assertEquals(EmergencyDeleteActivity.class.getName(),
                shadowOf(emergency).getNextStartedActivity().getComponent().getClassName());

        // Delete all is enabled while the list has rows and disabled once it has emptied the list.
        assertTrue(menu(emergency).findItem(R.id.menu_delete_all).isEnabled());
        shadowOf(emergency).clickMenuItem(R.id.menu_delete_all);
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(menu(emergency).findItem(R.id.menu_delete_all).isEnabled());

        // opened again, the list is empty and says so
        EmergencyActivity again = openList(home).get();
        // A new list activity is also empty, so deleting all persists beyond the activity that did
        // it.
        assertEquals(0, list(again, R.id.emergency_list).getAdapter().getCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.empty).getVisibility());
        assertEquals("没有紧急广播消息", ((TextView) again.findViewById(R.id.empty)).getText().toString());
    }

    @Test
    public void opensFromThePlayMenu() throws Exception {
        HomePageActivity home = Host.boot(6, s -> {});
        ListView channels = (ListView) home.getTabHost().getCurrentView();
        // Row 0 is a free channel, so tapping it starts the play screen.
        channels.performItemClick(row(channels, 0), 0, 0); // a free channel
        TVPlayActivity play = Host.next(home, TVPlayActivity.class);

        shadowOf(play).clickMenuItem(R.id.menu_emergency);
        // The play menu starts the emergency list after a delay, so the looper clock is moved on
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the menu's delay
        assertEquals(EmergencyActivity.class.getName(),
                shadowOf(play).getNextStartedActivity().getComponent().getClassName());
    }
}
