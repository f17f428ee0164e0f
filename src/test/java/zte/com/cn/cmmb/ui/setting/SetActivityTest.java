/*
 * Tests the settings screen, a list of three rows: APN, ESG server and port. Each test opens the
 * screen from the channel screen's settings menu item and drives it through helpers. values reads
 * each row's second text line, click taps a row and drains the main looper, edit checks and
 * replaces the text in a row's dialog, and back sends a Back key press. The checks follow an edit
 * into the stored preferences, the FusionField copies and the server string handed to
 * ShadowUIModel. They cover the save, revert and restore menu items and the Back prompt.
 */
package zte.com.cn.cmmb.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.uimodel.ShadowUIModel;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.util.FileUtil;

/** Job 8: the settings screen (APN, ESG server and port; save, revert, restore). */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    /**
     * The server shown before any save. Restore brings it back together with port 80.
     */
    private static final String DEFAULT_SERVER = "sg.mbbms.chinamobile.com";

    @Test
    public void showsItsRowsAndSavesTheEditedServerAndPort() throws Exception {
        SetActivity set = open().get();
        assertEquals(Arrays.asList("cmwap", DEFAULT_SERVER, "80"), values(set));

        click(set, 0);
        Intent apn = shadowOf(set).getNextStartedActivity();
        // Row 0 is not edited in place; tapping it starts the system's ApnSettings screen.
        assertEquals("com.android.settings.ApnSettings", apn.getComponent().getClassName());

        edit(set, 1, DEFAULT_SERVER, "sg.example.com");
        edit(set, 2, "80", "8080");
        assertEquals(Arrays.asList("cmwap", "sg.example.com", "8080"), values(set));

        // Save stores EsgServer and EsgPort as preferences, updates FusionField and passes server
        // and port joined by a colon to the model, as in "sg.example.com:8080".
        shadowOf(set).clickMenuItem(R.id.menu_save);
        assertEquals(set.getString(R.string.toast_set_save_over), ShadowToast.getTextOfLatestToast());
        assertEquals("sg.example.com", FileUtil.loadPreference(set, "EsgServer"));
        assertEquals("8080", FileUtil.loadPreference(set, "EsgPort"));
        assertEquals("sg.example.com", FusionField.sgServerStr);
        assertEquals("8080", FusionField.sgPortStr);
        assertEquals("sg.example.com:8080", ShadowUIModel.getSgServer());
    }

    @Test
    public void revertLeavesUnsavedAndRestoreSavesTheDefaults() throws Exception {
        SetActivity set = open().get();
        edit(set, 1, DEFAULT_SERVER, "sg.example.com");
        // Revert finishes the screen without saving. The FusionField server keeps the default, and
        // the EsgServer preference was never written, so loading it gives null.
        shadowOf(set).clickMenuItem(R.id.menu_revert);
        assertTrue(set.isFinishing());
        assertEquals(DEFAULT_SERVER, FusionField.sgServerStr);
        assertEquals(null, FileUtil.loadPreference(set, "EsgServer"));

        set = Robolectric.buildActivity(SetActivity.class).setup().get();
        edit(set, 1, DEFAULT_SERVER, "sg.example.com");
        edit(set, 2, "80", "8080");
        shadowOf(set).clickMenuItem(R.id.menu_save);
        // Restore after a save puts the default server and port back in the rows. It also stores
        // them, overwriting the saved "sg.example.com" and "8080".
        shadowOf(set).clickMenuItem(R.id.menu_restore);
        assertEquals(Arrays.asList("cmwap", DEFAULT_SERVER, "80"), values(set));
        assertEquals(DEFAULT_SERVER, FileUtil.loadPreference(set, "EsgServer"));
        assertEquals("80", FileUtil.loadPreference(set, "EsgPort"));
        assertEquals(DEFAULT_SERVER + ":80", ShadowUIModel.getSgServer());
    }

    @Test
    public void backWithUnsavedEditsAsksToSave() throws Exception {
        SetActivity set = open().get();
        back(set); // nothing edited: it just leaves
        assertTrue(set.isFinishing());

        // The unsaved-edit case runs once per button. The negative button leaves without saving,
        // so the port stays "80"; the positive button saves "8080" before finishing.
        for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
            set = Robolectric.buildActivity(SetActivity.class).setup().get();
            edit(set, 2, "80", "8080");
            back(set);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            assertEquals(set.getString(R.string.logic_set_save), shadowOf(ask).getMessage().toString());
            assertFalse(set.isFinishing());
            ask.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(set.isFinishing());
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "8080" : "80", FusionField.sgPortStr);
        }
        // The loop's last pass pressed the positive button, so the model's server string now ends
        // in ":8080".
        assertEquals(DEFAULT_SERVER + ":8080", ShadowUIModel.getSgServer());
    }

    @Test
    public void comingBackFromTheApnSettingsShowsTheApnChosenThereAndTakesTheCallbacks() throws Exception {
        // The controller is kept so this same instance can be stopped and later restarted, as when
        // the user leaves for the APN settings and comes back.
        ActivityController<SetActivity> controller = open();
        SetActivity set = controller.get();
        click(set, 0);
        controller.pause().stop();

        // in the system's APN settings the user adds and chooses cmnet
        ContentValues cv = new ContentValues();
        cv.put("name", "cmnet");
        cv.put("apn", "cmnet");
        cv.put("mcc", "460");
        cv.put("mnc", "02");
        cv.put("type", "default");
        // Adds a carrier row and marks it as the preferred APN through the telephony provider's
        // URIs. The new row's id is the last path segment of the URI that insert returns.
        Uri row = set.getContentResolver().insert(Uri.parse("content://telephony/carriers"), cv);
        ContentValues prefer = new ContentValues();
        prefer.put("apn_id", row.getLastPathSegment());
        set.getContentResolver().update(Uri.parse("content://telephony/carriers/preferapn"), prefer,
                null, null);

        // and taps the app's notification, which opens the settings again; Back closes that one
        Robolectric.buildActivity(SetActivity.class, set.getIntent()).setup().pause().stop().destroy();

        // After another SetActivity has been built and destroyed, restarting the first one must
        // reread the preferred APN. It must also make itself FusionField.currentActivity and
        // register its handler as the callback target again.
        controller.restart().start().resume();
        assertEquals("cmnet", values(set).get(0));
        assertEquals("cmnet", FusionField.apn);
        assertSame(set, FusionField.currentActivity);
        assertSame(set.mHandler, FirstUINotifyCallBack.getIUINotifyCallBack()); // callbacks come here
    }

    /** Boots the app and opens the settings from the channel screen's menu. */
    private static ActivityController<SetActivity> open() throws Exception {
        Activity home = Host.boot(4, screen -> { }); // a TabActivity: its shadow as an Activity
        // The menu item only starts SetActivity. The screen is then built from the very intent the
        // channel screen sent.
        shadowOf(home).clickMenuItem(R.id.menu_setting);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SetActivity.class, intent).setup();
    }

    private static ListView list(SetActivity set) {
        return (ListView) set.findViewById(R.id.set_listview);
    }

    private static List<String> values(SetActivity set) {
        ListView lv = list(set);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Rows are built from the adapter instead of read from the ListView's children, so all
            // three rows are read even if they are not laid out. The null argument makes getView
            // inflate a new row each time.
            View row = lv.getAdapter().getView(i, null, lv);
            values.add(((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        }
        return values;
    }

    private static void click(SetActivity set, int position) {
        ListView lv = list(set);
        // performItemClick needs a row view, so a fresh one from the adapter is passed, with the
        // position also used as the id. Idling afterwards lets any dialog the click raises appear
        // before the caller looks for it.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row, checks the dialog's current text, types the new one and presses OK. */
    private static void edit(SetActivity set, int position, String shown, String typed) {
        click(set, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText text = (EditText) dialog.findViewById(8);
        assertEquals(shown, text.getText().toString());
        text.setText(typed);
        // OK is pressed through the positive button. The looper is drained so that the listener
        // runs and the row list shows the new value before the next check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(SetActivity set) {
        // Back is sent as a down event and then an up event through dispatchKeyEvent, as a real
        // key press arrives. Handlers on either event are therefore reached.
        set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
