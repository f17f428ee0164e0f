/*
 * Holds the order screen tests and the helpers the other order tests share. The helpers open the
 * order screen from the channel menu, read the current tab's rows as name, validity and price, tap
 * rows and switch to the my-orders tab. They also build an options menu and confirm the latest
 * dialog. The order tab opens first, offers bundles not yet bought and can be refreshed. The
 * my-orders tab lists bought bundles and can unorder all of them. ShadowUIModel.markPaid sets
 * which bundles count as bought.
 */
package zte.com.cn.cmmb.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;
import zte.com.cn.cmmb.uimodel.ShadowUIModel;

@RunWith(RobolectricTestRunner.class)
public class OrderMainActivityTest {

    /**
     * Row text of the unbought sports bundle on the order tab, used by tests that expect it.
     */
    static final String SPORTS = "体育影视包（未订购） | 有效期：3个月 | 资费：30.00元";

    /** Opens the order screen from the channel screen's menu. */
    static OrderMainActivity openOrders(HomePageActivity home) {
        shadowOf((Activity) home).clickMenuItem(R.id.menu_order);
        return Host.next(home, OrderMainActivity.class);
    }

    /** The rows the list shows, each as "name | validity | price". */
    static List<String> rows(OrderMainActivity orders) {
        ListView list = list(orders);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so rows that are not
            // laid out are read too.
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.order_name) + " | " + text(row, R.id.order_time) + " | "
                    + text(row, R.id.order_money));
        }
        return out;
    }

    static ListView list(OrderMainActivity orders) {
        // The current tab's content is a frame whose first child is the list, so this cast depends
        // on that layout.
        ViewGroup frame = (ViewGroup) orders.getTabHost().getCurrentView();
        return (ListView) frame.getChildAt(0);
    }

    /** Taps a row as the user does. */
    static void tap(OrderMainActivity orders, int position) {
        ListView list = list(orders);
        View row = list.getAdapter().getView(position, null, list);
        // OrderMainActivityTest expects the started details Intent to carry the tapped row's
        // bundle id as order_id.
        list.performItemClick(row, position, position);
    }

    /** Switches to the my-orders tab and waits for the subscription callback. */
    static void showMyOrders(OrderMainActivity orders) {
        // Tab 0 is my orders. Switching to it shows a progress dialog that stays until the
        // subscription callback arrives, and runUntil waits up to 5000 for the dialog to close.
        orders.getTabHost().setCurrentTab(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // progress until the callback
        Host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
    }

    static Menu menu(Activity activity) {
        // A PopupMenu supplies a Menu without needing an action bar. Running both create and
        // prepare gives the item visibility and enabled state the activity sets for its current
        // tab.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the dialog now showing. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // The condition never holds, so this just lets the app run for 100, which gives the click
        // handler and the work it starts time to finish before the caller asserts.
        Host.runUntil(() -> false, 100);
    }

    @Test
    public void orderListShowsEveryUnboughtBundleRefreshesAndOpensDetails() throws Exception {
        OrderMainActivity orders = openOrders(Host.boot(6, s -> {}));

        assertEquals("order", orders.getTabHost().getCurrentTabTag());
        // At boot three bundles are unbought and are listed in this order. Refresh is visible on
        // this tab, and the my-orders actions are hidden.
        assertEquals(Arrays.asList("电影点播（未订购） | 按次订购，5.00元/次 | 资费：5.00元/次", SPORTS,
                "少儿包月（未订购） | 有效期：包月 | 资费：8.00元/月"), rows(orders));
        Menu menu = menu(orders);
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
        assertFalse(menu.findItem(R.id.menu_unorder_all).isVisible());
        assertFalse(menu.findItem(R.id.menu_delete).isVisible());

        ShadowUIModel.markPaid("B001"); // bought elsewhere; Refresh drops it from the offer
        shadowOf((Activity) orders).clickMenuItem(R.id.menu_refresh);
        assertEquals(2, rows(orders).size());

        // After the refresh only two rows remain, and row 1 is the sports bundle, so the details
        // Intent carries B131.
        tap(orders, 1);
        Intent next = shadowOf((Activity) orders).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B131", next.getStringExtra("order_id"));
    }

    @Test
    public void myOrdersListsTheBoughtOnesAndUnordersAll() throws Exception {
        HomePageActivity home = Host.boot(6, s -> {});
        ShadowUIModel.markPaid("B131");
        OrderMainActivity orders = openOrders(home);
        // With B131 paid, the order tab shows only the other two bundles.
        assertEquals(2, rows(orders).size());

        showMyOrders(orders);
        assertEquals(Arrays.asList("体育影视包（已订购） | 有效期：3个月 | 资费：30.00元"), rows(orders));
        Menu menu = menu(orders);
        assertTrue(menu.findItem(R.id.menu_unorder_all).isVisible());
        assertTrue(menu.findItem(R.id.menu_unorder_all).isEnabled());
        assertFalse(menu.findItem(R.id.menu_refresh).isVisible());

        shadowOf((Activity) orders).clickMenuItem(R.id.menu_unorder_all);
        Dialog ask = ShadowDialog.getLatestDialog();
        // After confirming, both the question and the progress dialog are closed. The list is
        // empty, unorder all is disabled and the empty view shows.
        confirm();
        assertFalse(ask.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress closed
        assertEquals("已退订全部节目包", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(orders).size());
        assertFalse(menu(orders).findItem(R.id.menu_unorder_all).isEnabled());
        assertEquals(View.VISIBLE, list(orders).getEmptyView().getVisibility());
    }

    @Test
    public void backOnTheOrderListBundlesAreOfferedAgain() throws Exception {
        HomePageActivity home = Host.boot(6, s -> {});
        ShadowUIModel.markPaid("B128");
        OrderMainActivity orders = openOrders(home);
        showMyOrders(orders);
        assertEquals(Arrays.asList("电影点播（已订购） | 按次订购，5.00元/次 | 资费：5.00元/次"), rows(orders));

        // Tab 1 is the order tab, which offers the sports and children's bundles because B128 is
        // bought. The details of the first one offer to order.
        orders.getTabHost().setCurrentTab(1);
        assertEquals(Arrays.asList(SPORTS, "少儿包月（未订购） | 有效期：包月 | 资费：8.00元/月"), rows(orders));
        OrderInfoActivity info = OrderInfoActivityTest.openInfo(orders, 0);
        assertEquals("订购", OrderInfoActivityTest.button(info).getText().toString());
    }
}
