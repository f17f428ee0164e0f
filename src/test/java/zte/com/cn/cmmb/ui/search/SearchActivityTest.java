/*
 * Tests the search form: how its two spinners are filled and what it sends when Search is pressed.
 * open fires the app's own intent for the form and takes the started SearchActivity through
 * Host.next. search types the keyword, picks a channel row by its label and a day row by index,
 * and clicks Search. SearchResultActivityTest calls both helpers to reach its screen.
 */
package zte.com.cn.cmmb.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;
import zte.com.cn.cmmb.ui.schedule.ScheduleListActivityTest;
import zte.com.cn.cmmb.util.IntentUtil;

/** Job: the search form, opened from the channel screen's Search menu item. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    static SearchActivity open(HomePageActivity home) {
        IntentUtil.intentSearchActivity(home);
        return Host.next(home, SearchActivity.class);
    }

    /** Fills the form (channel by its name, or null for all) and presses Search. */
    static void search(SearchActivity form, String keyword, String channelName, int day) {
        ((EditText) form.findViewById(R.id.searchtext)).setText(keyword);
        Spinner channels = form.findViewById(R.id.channel_spinner);
        int position = 0;
        // The loop keeps the last row whose label equals channelName. A null name, or a name not
        // in the list, leaves position 0, the first row.
        for (int i = 0; channelName != null && i < channels.getCount(); i++) {
            if (channelName.equals(channels.getItemAtPosition(i))) {
                position = i;
            }
        }
        channels.setSelection(position);
        ((Spinner) form.findViewById(R.id.date_spinner)).setSelection(day);
        form.findViewById(R.id.search).performClick();
    }

    @Test
    public void sendsKeywordChannelAndDayAndAsksForAConditionWhenAllAreLeftAsTheyAre()
            throws Exception {
        // The schedule list test's boot helper is used in mode 6. The channel spinner then holds a
        // leading row plus one row for each of five channels, six in all.
        HomePageActivity home = ScheduleListActivityTest.boot(6);
        SearchActivity form = open(home);
        Spinner channels = form.findViewById(R.id.channel_spinner);
        assertEquals(6, channels.getCount());
        assertEquals("全部", channels.getItemAtPosition(0));
        Spinner days = form.findViewById(R.id.date_spinner);
        assertEquals(4, days.getCount());
        assertEquals("全部日期", days.getItemAtPosition(0).toString());

        // With the keyword empty and both spinners still on row 0, Search shows the
        // toast_search_change toast and starts no activity.
        form.findViewById(R.id.search).performClick();
        assertEquals(form.getString(R.string.toast_search_change), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        search(form, "足球", "体育频道", 2);
        Intent sent = shadowOf(form).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("足球", sent.getStringExtra("searchKey"));
        // The channel goes out as an id string, not as its label: the row "体育频道" sends "1003". The
        // day goes out as the spinner index itself, here 2.
        assertEquals("1003", sent.getStringExtra("searchChannel"));
        assertEquals(2, sent.getIntExtra("searchDate", -1));

        // An empty keyword is accepted once the day differs from row 0. With no channel chosen,
        // the form sends "0" as the channel.
        search(form, "", null, 1);
        sent = shadowOf(form).getNextStartedActivity();
        assertEquals("0", sent.getStringExtra("searchChannel"));
        assertEquals(1, sent.getIntExtra("searchDate", -1));
    }
}
