/*
 * Checks the order history delete screen when its list is empty. The screen is built straight from
 * the Intent the app uses, Select all and Cancel selection change nothing, OK with nothing checked
 * keeps the screen open, and Cancel finishes it.
 */
package zte.com.cn.cmmb.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderDeleteActivityTest {

    @Test
    public void selectionAndButtonsOnTheEmptyHistory() throws Exception {
        // Host.boot runs first so the app is set up before the delete screen is built on its own,
        // without navigating to it.
        HomePageActivity home = Host.boot(6, s -> {});
        // the Intent IntentUtil.intentOrderDeleteActivity sends
        OrderDeleteActivity delete = Robolectric.buildActivity(OrderDeleteActivity.class,
                new Intent(home, OrderDeleteActivity.class)).setup().get();
        ListView list = (ListView) delete.findViewById(R.id.order_delete_list);
        Button ok = (Button) delete.findViewById(R.id.bottom_button_left);
        Button cancel = (Button) delete.findViewById(R.id.bottom_button_right);

        assertEquals(0, list.getAdapter().getCount()); // the history is not realized
        // The OK label comes from the done string resource, while the Cancel label is compared
        // with literal text.
        assertEquals(delete.getString(R.string.button_done), ok.getText().toString());
        assertEquals("取消", cancel.getText().toString());

        shadowOf(delete).clickMenuItem(R.id.menu_select_all);
        ok.performClick(); // nothing checked: the screen stays
        assertFalse(delete.isFinishing());
        shadowOf(delete).clickMenuItem(R.id.menu_select_cancel);
        assertEquals(0, list.getAdapter().getCount());

        cancel.performClick();
        assertTrue(delete.isFinishing());
    }
}
