/*
 * Drives the emergency-message delete screen, which is opened from the emergency list's menu, and
 * reads each row back as its check mark plus its level-and-type text. The tests check that OK
 * removes only the checked rows and that Select all and Cancel selection turn every remaining box
 * on and off. They also check that Cancel or Back leave the screen without deleting anything.
 * After leaving the screen, the tests cycle the list's controller from pause back to resume so the
 * list reloads, and then compare its count with what the delete screen stored.
 */
package zte.com.cn.cmmb.ui.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zte.com.cn.cmmb.ui.emergency.EmergencyActivityTest.list;
import static zte.com.cn.cmmb.ui.emergency.EmergencyActivityTest.openList;
import static zte.com.cn.cmmb.ui.emergency.EmergencyActivityTest.row;
import static zte.com.cn.cmmb.ui.emergency.EmergencyActivityTest.text;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;

@RunWith(RobolectricTestRunner.class)
public class EmergencyDeleteActivityTest {

    /** Opens the delete screen from the list's menu. */
    static EmergencyDeleteActivity openDelete(ActivityController<EmergencyActivity> list) {
        // The menu click starts the delete screen from the list activity, and Host.next is then
        // asked for the EmergencyDeleteActivity that the list launched.
        shadowOf(list.get()).clickMenuItem(R.id.menu_delete);
        return Host.next(list.get(), EmergencyDeleteActivity.class);
    }

    /**
     * Looks up the check box inside the row at the given position, using the row helper shared
     * with the list tests.
     */
    static CheckBox box(ListView lv, int position) {
        return (CheckBox) row(lv, position).findViewById(R.id.emer_box);
    }

    /** Each row as "[x] type" or "[ ] type". */
    static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // Runs up to the adapter count, so each item appears once and in list order.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add((box(lv, i).isChecked() ? "[x] " : "[ ] ") + text(row(lv, i), R.id.emer_level_type));
        }
        return out;
    }

    static Button button(EmergencyDeleteActivity delete, int id) {
        return (Button) delete.findViewById(id);
    }

    @Test
    public void checksSelectsAllAndDeletes() throws Exception {
        HomePageActivity home = Host.boot(6, s -> {});
        ActivityController<EmergencyActivity> list = openList(home);
        EmergencyDeleteActivity delete = openDelete(list);
        ListView lv = list(delete, R.id.emer_delete_list);
        // Nothing is checked on entry, and the positions used below refer to this row order.
        assertEquals(Arrays.asList("[ ] <1><洪水>", "[ ] <3><暴雨>", "[ ] <2><台风>", "[ ] <4><交通>"),
                rows(lv));

        // Checks positions 0 and 2, the first and third rows, so OK should remove exactly those
        // two.
        box(lv, 0).performClick();
        box(lv, 2).performClick();
        assertEquals(Arrays.asList("[x] <1><洪水>", "[ ] <3><暴雨>", "[x] <2><台风>", "[ ] <4><交通>"),
                rows(lv));
        button(delete, R.id.bottom_button_left).performClick(); // OK
        // The two unchecked rows remain, and the screen stays open because rows are left.
        assertEquals(Arrays.asList("[ ] <3><暴雨>", "[ ] <4><交通>"), rows(lv));
        assertFalse(delete.isFinishing());

        shadowOf(delete).clickMenuItem(R.id.menu_select_all);
        assertEquals(Arrays.asList("[x] <3><暴雨>", "[x] <4><交通>"), rows(lv));
        shadowOf(delete).clickMenuItem(R.id.menu_select_cancel);
        assertEquals(Arrays.asList("[ ] <3><暴雨>", "[ ] <4><交通>"), rows(lv));

        // In the printed list, Select all checks every row without deleting, and Cancel selection
        // clears every check.
        button(delete, R.id.bottom_button_right).performClick(); // Cancel leaves, deleting nothing
        assertTrue(delete.isFinishing());
        // Two messages remain in the store, which shows that Cancel stored nothing beyond the
        // earlier OK.
        list.pause().stop().restart().start().resume();
        assertEquals(2, list(list.get(), R.id.emergency_list).getAdapter().getCount());

        // With every row selected, OK empties the store, and the screen finishes because no rows
        // remain, unlike after the first OK.
        delete = openDelete(list);
        shadowOf(delete).clickMenuItem(R.id.menu_select_all);
        button(delete, R.id.bottom_button_left).performClick();
        assertTrue(delete.isFinishing()); // nothing left
        list.pause().stop().restart().start().resume();
        assertEquals(0, list(list.get(), R.id.emergency_list).getAdapter().getCount());
    }

    @Test
    public void uncheckingAfterSelectAllDeletesOnlyTheCheckedAndBackDropsTheSelection() throws Exception {
        ActivityController<EmergencyActivity> list = openList(Host.boot(6, s -> {}));
        EmergencyDeleteActivity delete = openDelete(list);
        ListView lv = list(delete, R.id.emer_delete_list);

        shadowOf(delete).clickMenuItem(R.id.menu_select_all);
        // Unchecking row 0 after Select all leaves rows 1 to 3 checked, so OK removes them and
        // only the first message is left.
        box(lv, 0).performClick();
        button(delete, R.id.bottom_button_left).performClick();
        assertEquals(Arrays.asList("[ ] <1><洪水>"), rows(lv));

        // Checking the remaining row and then pressing Back, key down followed by key up, finishes
        // the screen without deleting it. The store still holds one message, and a fresh delete
        // screen shows it unchecked.
        box(lv, 0).performClick();
        delete.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        delete.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(delete.isFinishing());
        list.pause().stop().restart().start().resume();
        assertEquals(1, list(list.get(), R.id.emergency_list).getAdapter().getCount());
        assertEquals(Arrays.asList("[ ] <1><洪水>"), rows(list(openDelete(list), R.id.emer_delete_list)));
    }
}
