package zte.com.cn.cmmb.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zte.com.cn.cmmb.ui.channel.ChannelScreens.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.uimodel.ShadowUIModel;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Test
    public void tabsListEveryChannelWithItsMarks() throws Exception {
        HomePageActivity home = boot(6);
        ShadowUIModel.markPaid("B131"); // the sports and film channels
        home.getTabHost().setCurrentTabByTag("favorites");
        home.getTabHost().setCurrentTabByTag("all");
        ListView lv = list(home);
        settle();
        assertEquals(5, lv.getAdapter().getCount());
        View news = row(lv, "1001");
        assertEquals("新闻综合", text(news, R.id.channel_name));
        assertEquals("新闻直播间", text(news, R.id.schedule_name));
        assertFalse(shows(news, R.id.isbuy));
        assertFalse(shows(news, R.id.favorite_img));
        assertEquals(R.drawable.buy, drawableOf(row(lv, "1003")));
        assertEquals(R.drawable.no_buy, drawableOf(row(lv, "1005")));

        home.getTabHost().setCurrentTabByTag("favorites");
        assertEquals(0, list(home).getAdapter().getCount());

        home = boot(4); // CMMB: no favorites
        View favTab = home.getTabHost().getTabWidget().getChildTabViewAt(1);
        assertFalse(favTab.isEnabled());
        assertEquals(Color.GRAY,
                ((TextView) favTab.findViewById(android.R.id.title)).getCurrentTextColor());
        assertEquals(5, list(home).getAdapter().getCount());
    }

    @Test
    public void tapPlaysOrSaysWhyNot() throws Exception {
        HomePageActivity home = boot(6);
        ListView lv = list(home);
        tap(lv, "1001");
        Intent play = next(home);
        assertEquals("zte.com.cn.cmmb.ui.tvplay.TVPlayActivity", play.getComponent().getClassName());
        assertEquals("1001", play.getStringExtra("channel_id"));

        tap(lv, "1003");
        AlertDialog notBought = dialog();
        assertEquals(s(R.string.not_buy, "体育频道"), message(notBought));
        press(notBought, DialogInterface.BUTTON_POSITIVE);
        assertEquals("zte.com.cn.cmmb.ui.order.OrderMainActivity", started(home));

        // the tuner reports the TV network lost
        new FirstUINotifyCallBack().UINotifyCallBack(IUINotifyCallBack.Model_InitStates,
                IUINotifyCallBack.MobileTVResult.Result_NoNetwork);
        settle();
        assertEquals(s(R.string.lose_init_no_network), ShadowToast.getTextOfLatestToast());
        tap(lv, "1001");
        assertEquals(s(R.string.toast_no_network), message(dialog()));
        assertNull(started(home));

        home = boot(4);
        lv = list(home);
        tap(lv, "1003");
        assertEquals(s(R.string.lose_cmmb_not_play), message(dialog()));
        assertNull(started(home));
    }

    @Test
    public void longPressPlaysSchedulesAndTogglesFavorite() throws Exception {
        HomePageActivity home = boot(6);
        ListView lv = list(home);
        AlertDialog menu = longPress(lv, "1002");
        assertEquals(s(R.string.menu_favorites), itemTitle(menu, 2));
        shadowOf(menu).clickOnItem(0);
        assertEquals("zte.com.cn.cmmb.ui.tvplay.TVPlayActivity", started(home));

        shadowOf(longPress(lv, "1002")).clickOnItem(1);
        Intent schedule = next(home);
        assertEquals("zte.com.cn.cmmb.ui.schedule.ScheduleListActivity",
                schedule.getComponent().getClassName());
        assertEquals("1002", schedule.getStringExtra("channel_id"));

        shadowOf(longPress(lv, "1002")).clickOnItem(2);
        assertEquals(s(R.string.toast_ravorites, "音乐之声"), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(row(lv, "1002"), R.id.favorite_img));
        home.getTabHost().setCurrentTabByTag("favorites");
        settle();
        assertEquals(1, lv.getAdapter().getCount());
        menu = longPress(lv, "1002");
        assertEquals(s(R.string.menu_favorites_clear), itemTitle(menu, 2));
        shadowOf(menu).clickOnItem(2);
        assertEquals(s(R.string.toast_no_ravorites, "音乐之声"), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, lv.getAdapter().getCount());
    }
}
