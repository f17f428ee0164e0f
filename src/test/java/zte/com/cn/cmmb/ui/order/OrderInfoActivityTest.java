/*
 * Tests the bundle details screen opened from the order screen's list. It checks the name,
 * validity, price, channel lines and description, and three ways a tap on the order button ends: a
 * failed order, an unorder of a bundle marked paid, and an order tried with no network. Each
 * outcome finishes the screen and restarts the channel screen. The third test points ShadowUIModel
 * at a temporary guide file through a system property, and clears the property in finally so later
 * tests read the default data.
 */
package zte.com.cn.cmmb.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zte.com.cn.cmmb.ui.order.OrderMainActivityTest.confirm;
import static zte.com.cn.cmmb.ui.order.OrderMainActivityTest.openOrders;
import static zte.com.cn.cmmb.ui.order.OrderMainActivityTest.showMyOrders;
import static zte.com.cn.cmmb.ui.order.OrderMainActivityTest.tap;
import static zte.com.cn.cmmb.ui.order.OrderMainActivityTest.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;
import zte.com.cn.cmmb.uimodel.ShadowUIModel;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {

    /** Taps a row of the order screen's current tab and opens the details it asks for. */
    static OrderInfoActivity openInfo(OrderMainActivity orders, int position) {
        // Taps the order screen's current tab, so callers pick the tab first, as the unorder test
        // does with showMyOrders.
        tap(orders, position);
        return Host.next(orders, OrderInfoActivity.class);
    }

    static Button button(OrderInfoActivity info) {
        return (Button) info.findViewById(R.id.bottom_button_left);
    }

    /** The screen has ended and asked for the channel list. */
    static void assertBackOnChannels(OrderInfoActivity info) {
        assertTrue(info.isFinishing());
        // The cast to Activity selects Robolectric's activity shadow, whose next started Intent
        // must name HomePageActivity.
        Intent next = shadowOf((Activity) info).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void showsTheBundleAndOrderingEndsOnTheFailedToast() throws Exception {
        // Row 1 of the order tab, which opens first, is the sports bundle.
        OrderInfoActivity info = openInfo(openOrders(Host.boot(6, s -> {})), 1);
        View root = info.getWindow().getDecorView();

        assertEquals("体育影视包（未订购）", text(root, R.id.order_name));
        assertEquals("有效期：3个月", text(root, R.id.order_validity));
        assertEquals("资费：30.00元", text(root, R.id.order_price));
        assertEquals("包含频道：\n  体育频道\n  电影频道\n", text(root, R.id.order_channel_info));
        assertEquals("体育频道和电影频道，按季度订购", text(root, R.id.order_description));
        // A bundle not flagged notLocal hides the not-local notice.
        assertEquals(View.GONE, root.findViewById(R.id.order_not_local).getVisibility());
        assertEquals("订购", button(info).getText().toString());

        // Ordering first asks for confirmation. confirm presses the positive button and lets the
        // app run, after which the progress dialog is closed and the order-failed toast is
        // showing.
        button(info).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        confirm();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress closed
        assertEquals("订购失败", ShadowToast.getTextOfLatestToast());
        assertBackOnChannels(info);
    }

    @Test
    public void aBundleMarkedPaidUnorders() throws Exception {
        HomePageActivity home = Host.boot(6, s -> {});
        // Marking B131 paid before opening the order screen moves the sports bundle to the
        // my-orders tab, where it is row 0.
        ShadowUIModel.markPaid("B131");
        OrderMainActivity orders = openOrders(home);
        showMyOrders(orders);
        OrderInfoActivity info = openInfo(orders, 0);

        assertEquals("体育影视包（已订购）", text(info.getWindow().getDecorView(), R.id.order_name));
        assertEquals("退订", button(info).getText().toString());
        button(info).performClick();
        confirm();
        assertEquals("体育影视包退订成功", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        // back on the channel list, the order screen offers the bundle again
        OrderMainActivity again = openOrders(Host.next(info, HomePageActivity.class));
        assertEquals(3, OrderMainActivityTest.rows(again).size());
    }

    @Test
    public void aNotLocalBundleWithoutDescriptionOrderedWithoutConnection() throws Exception {
        File esg = File.createTempFile("esg", ".json");
        // A guide with one pay channel and one bundle that has notLocal set and no description.
        // Its channel lines get a different heading from the sports bundle's.
        Files.write(esg.toPath(), ("{\"channels\": [{\"id\": \"1004\", \"number\": 4, "
                + "\"name\": \"电影频道\", \"free\": false, \"programmes\": []}], "
                + "\"bundles\": [{\"id\": \"B128\", \"name\": \"电影点播\", \"purchaseType\": 128, "
                + "\"price\": 5.0, \"notLocal\": true, \"channels\": [\"1004\"]}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The property is set before the app boots inside try. The finally block clears it and
        // deletes the file even when an assertion fails.
        System.setProperty(ShadowUIModel.ESG_PROPERTY, esg.getPath());
        try {
            OrderInfoActivity info = openInfo(openOrders(Host.boot(6, s -> {})), 0);
            View root = info.getWindow().getDecorView();
            assertEquals("包含节目：\n  电影频道\n", text(root, R.id.order_channel_info));
            assertEquals(View.VISIBLE, root.findViewById(R.id.order_not_local).getVisibility());
            assertEquals(View.GONE, root.findViewById(R.id.order_description).getVisibility());

            // With the mobile network reported down, confirming shows the no-connection toast, and
            // the screen still returns to the channel list.
            Host.setNetwork(ConnectivityManager.TYPE_MOBILE, false);
            button(info).performClick();
            confirm();
            assertEquals("没有可用的网络连接", ShadowToast.getTextOfLatestToast());
            assertBackOnChannels(info);
        } finally {
            System.clearProperty(ShadowUIModel.ESG_PROPERTY);
            esg.delete();
        }
    }
}
