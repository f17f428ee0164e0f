/*
 * Tests the search result screen, reached by submitting the form through SearchActivityTest's
 * helpers. results fills and submits the form and takes the started SearchResultActivity through
 * Host.next. It then polls until the list has laid-out rows or the empty view is visible, so the
 * result is already on screen when it returns. The tests check row texts, the tap that opens
 * programme details, and the two-item long-press menu. They also check the message shown when
 * nothing matches and the order offer for a pay channel the user has not bought.
 */
package zte.com.cn.cmmb.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import zte.com.cn.cmmb.ui.schedule.ScheduleInfoActivity;
import zte.com.cn.cmmb.ui.schedule.ScheduleListActivityTest;
import zte.com.cn.cmmb.ui.tvplay.TVPlayActivity;

/** Job: the search results, reached through the search form. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    /** Searches through the form and returns the result screen once the search has ended. */
    static SearchResultActivity results(SearchActivity form, String keyword, String channel, int day) {
        SearchActivityTest.search(form, keyword, channel, day);
        SearchResultActivity r = Host.next(form, SearchResultActivity.class);
        ListView list = r.findViewById(R.id.search_listview);
        // Waiting on child views rather than on the adapter count ensures the rows are laid out,
        // so getChildAt(0) returns a real row. A search with no matches ends the wait through the
        // empty view instead. Both cases share a 5000 ms limit.
        Host.runUntil(() -> list.getChildCount() > 0
                || r.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 5000);
        return r;
    }

    /**
     * Reads the text of one TextView inside a result row by its id.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheMatchingProgrammesAndOpensThemOrTellsNothingWasFound() throws Exception {
        HomePageActivity home = ScheduleListActivityTest.boot(6);
        SearchActivity form = SearchActivityTest.open(home);
        SearchResultActivity r = results(form, "新闻", null, 0);
        ListView list = r.findViewById(R.id.search_listview);
        // This keyword matches five programmes when the channel is left on row 0 and the day on
        // index 0.
        assertEquals(5, list.getCount());
        View first = list.getChildAt(0);
        assertEquals("新闻综合", text(first, R.id.channel_name));
        assertEquals("早间新闻", text(first, R.id.schedule_name));
        // The duration reads month, day and then the start and end times, for example 3月5日
        // 07:00-08:00. The actual text is passed as the assertion message, so a mismatch shows it.
        assertTrue(text(first, R.id.duration),
                text(first, R.id.duration).matches("\\d+月\\d+日 \\d\\d:\\d\\d-\\d\\d:\\d\\d"));

        // A tap opens ScheduleInfoActivity for the row's channel; the first result's channel id is
        // "1001".
        list.performItemClick(first, 0, 0);
        Intent details = shadowOf(r).getNextStartedActivity();
        assertEquals(ScheduleInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1001", details.getStringExtra("channel_id"));

        // The long press must return true, and it opens a menu of two items. Item 1 starts an
        // activity whose "name" extra is the programme name.
        assertTrue(first.performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, menu.getListView().getCount());
        shadowOf(menu).clickOnItem(1);
        assertEquals("早间新闻", shadowOf(r).getNextStartedActivity().getStringExtra("name"));
        // A second long press raises a new menu. Item 0 on this row shows the
        // toast_schedule_time_already_play text and still starts TVPlayActivity.
        assertTrue(first.performLongClick());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(r.getString(R.string.toast_schedule_time_already_play),
                ShadowToast.getTextOfLatestToast());
        assertEquals(TVPlayActivity.class.getName(),
                shadowOf(r).getNextStartedActivity().getComponent().getClassName());

        // The same form is reused. An empty keyword with a channel and day index 1 gives three
        // rows; the keyword plus a channel and day 2 narrows the result to one row timed
        // 20:00-22:00.
        r = results(form, "", "新闻综合", 1);
        assertEquals(3, ((ListView) r.findViewById(R.id.search_listview)).getCount());
        r = results(form, "足球", "体育频道", 2);
        list = r.findViewById(R.id.search_listview);
        assertEquals(1, list.getCount());
        assertTrue(text(list.getChildAt(0), R.id.duration).endsWith(" 20:00-22:00"));

        // Day 3 has no match for this keyword, so the empty view is shown with the keyword quoted
        // inside its message.
        r = results(form, "足球", null, 3);
        TextView none = r.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("没有找到与“足球”相关的节目", none.getText().toString());
    }

    @Test
    public void playingAResultOfAnUnboughtPayChannelOffersTheOrderScreen() throws Exception {
        // The first result for this keyword lies on "体育频道", which the user has not bought.
        // Choosing play brings up a dialog naming that channel and starts nothing. Only the
        // dialog's positive button leads to OrderMainActivity, after the looper runs the
        // listener's message.
        HomePageActivity home = ScheduleListActivityTest.boot(6);
        SearchResultActivity r = results(SearchActivityTest.open(home), "篮球", null, 0);
        View row = ((ListView) r.findViewById(R.id.search_listview)).getChildAt(0);
        assertEquals("体育频道", text(row, R.id.channel_name));
        assertTrue(row.performLongClick());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AlertDialog noBuy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(noBuy).getMessage().toString().contains("体育频道"));
        assertNull(shadowOf(r).getNextStartedActivity());
        noBuy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OrderMainActivity.class.getName(),
                shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }
}
