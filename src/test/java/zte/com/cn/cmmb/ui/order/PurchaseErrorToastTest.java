/*
 * Feeds each purchase status code from 11 to 25 into FirstUINotifyCallBack, as the tuner would,
 * and checks which toast appears on the order list and on the bundle details screen. A refused
 * order from the details screen then leaves a tuner description, and the next error toast shows
 * that text instead of the fixed one.
 */
package zte.com.cn.cmmb.ui.order;

import static org.junit.Assert.assertEquals;
import static zte.com.cn.cmmb.ui.order.OrderInfoActivityTest.button;
import static zte.com.cn.cmmb.ui.order.OrderInfoActivityTest.openInfo;
import static zte.com.cn.cmmb.ui.order.OrderMainActivityTest.confirm;
import static zte.com.cn.cmmb.ui.order.OrderMainActivityTest.openOrders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;

@RunWith(RobolectricTestRunner.class)
public class PurchaseErrorToastTest {

    /** Purchase result codes 11 to 25 and the toast each shows; 24 is no error and shows none. */
    private static final String[] TOASTS = {
        "设备认证失败（错误码001）", "订购项目不存在（错误码003）", "服务器错误（错误码007）",
        "请求消息格式错误（错误码008）", "尚未订购该业务（错误码010）", "不允许执行此操作（错误码011）",
        "服务器返回错误（错误码015）", "服务器返回错误（错误码022）", "服务器返回错误（错误码024）",
        "服务器返回错误（错误码027）", "服务器返回错误（错误码028）", "服务器返回错误（错误码029）",
        "服务器返回错误（错误码131）", null, "服务器返回错误（错误码016）",
    };

    /** The tuner reports a purchase result, as it would after a billing request. */
    private static String report(int status) {
        // Comparing the shown-toast count before and after tells a missing toast apart from a
        // repeat of the previous text, which getTextOfLatestToast alone cannot do.
        int shown = ShadowToast.shownToastCount();
        new FirstUINotifyCallBack().UINotifyCallBack(IUINotifyCallBack.Model_PurchaseStates, status);
        // Runs the app for 50 so that the toast triggered by the callback can appear.
        Host.runUntil(() -> false, 50);
        return ShadowToast.shownToastCount() == shown ? null : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachErrorCodeShowsItsToastPreferringTheTunersDescription() throws Exception {
        HomePageActivity home = Host.boot(6, s -> {});
        OrderMainActivity orders = openOrders(home);
        for (int code = 11; code <= 25; code++) {
            assertEquals("code " + code + " on the order list", TOASTS[code - 11], report(code));
        }
        OrderInfoActivity info = openInfo(orders, 0);
        for (int code = 11; code <= 25; code++) {
            assertEquals("code " + code + " on the details", TOASTS[code - 11], report(code));
        }

        // a refused order leaves the tuner's description, which the next error toast shows
        info = openInfo(orders, 1);
        button(info).performClick();
        confirm();
        assertEquals("code 12", "ordering is not available: billing answers unpaid", report(12));
    }
}
