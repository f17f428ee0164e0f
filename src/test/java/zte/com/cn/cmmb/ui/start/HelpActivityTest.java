/*
 * Checks that the help screen shows the help_content string in a TextView, the first child of a
 * ScrollView at the top of its content. The activity is built directly, with no app boot.
 */
package zte.com.cn.cmmb.ui.start;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zte.com.cn.cmmb.R;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsTheHelpText() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewGroup content = (ViewGroup) help.findViewById(android.R.id.content);
        // The casts fix the layout: any other arrangement of views fails with a
        // ClassCastException.
        TextView text = (TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        assertEquals(help.getString(R.string.help_content), text.getText().toString());
    }
}
