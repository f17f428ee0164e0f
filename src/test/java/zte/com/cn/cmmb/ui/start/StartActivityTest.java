/*
 * Tests the start screen from launch to the channel screen in both phone modes, along with its
 * failure dialogs and its exits. Each case begins with launch. It starts a new process through
 * Host, clears the recorded dialogs and toasts, sets the tuner init result and the phone mode, and
 * sets up StartActivity. Much of the start work finishes some time after the call that begins it,
 * so the tests poll with Host.runUntil and waitForDialog under 10000 ms limits. A guide file
 * chosen through a system property is always cleared again in a finally block.
 */
package zte.com.cn.cmmb.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.logic.ChannelLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;
import zte.com.cn.cmmb.uimodel.ShadowUIModel;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.MobileTVResult;

/** Job 1: the start screen, from launch to the channel list, its failures and its exits. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The sample guide's channel names in list order; other tests compare against this list.
     */
    public static final List<String> CHANNELS =
            Arrays.asList("新闻综合", "音乐之声", "体育频道", "电影频道", "少儿动画");

    @Test
    public void bothModesReachTheChannelListAndALaterStartLoadsTheStoredGuideThenUpdatesIt()
            throws Exception {
        HomePageActivity home = Host.boot(6, screen -> { }); // a first start receives the sample
        // A first start in mode 6 stays in mode 6.
        assertEquals(6, FusionField.playMode);
        assertEquals(CHANNELS, channelNames(home));

        // Points the model at another guide file for the later start. That guide differs from the
        // sample in its fifth channel.
        System.setProperty(ShadowUIModel.ESG_PROPERTY, "src/test/resources/esg/schedules.json");
        try {
            StartActivity start = launch(4, 0); // a new process on the same phone
            waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // enter CMMB
            // Entering CMMB starts the channel screen only after more work, so the test polls for
            // a started activity.
            assertTrue(Host.runUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 10000));
            List<List<String>> shown = new ArrayList<>();
            // If the lock were not held here, the stored guide could fill the list before the
            // observer is registered. The first recorded list would then be the updated one and
            // the check on shown.get(0) would fail.
            synchronized (ChannelLogic.class) { // the screen's loads wait until the test watches
                HomePageActivity later = Host.next(start, HomePageActivity.class);
                find(later.getWindow().getDecorView(), ListView.class).getAdapter()
                        .registerDataSetObserver(new DataSetObserver() {
                            @Override
                            public void onChanged() {
                                shown.add(channelNames(later));
                            }
                        });
            }
            assertEquals(4, FusionField.playMode);
            List<String> updated = Arrays.asList("新闻综合", "音乐之声", "体育频道", "电影频道", "测试频道");
            // shown gains one entry on every data change, and the test waits until one of them
            // equals the updated list.
            assertTrue(Host.runUntil(() -> shown.contains(updated), 10000));
            assertEquals(CHANNELS, shown.get(0)); // the stored guide first
        } finally {
            System.clearProperty(ShadowUIModel.ESG_PROPERTY);
        }
    }

    @Test
    public void aStoredGuideThatCannotBeReadOffersARetry() throws Exception {
        Host.boot(4, screen -> { });
        // The stored guide that the first boot wrote is read aside and then overwritten with text
        // that is not valid JSON. It is written back before the retry so that the retry succeeds.
        File stored = new File(FusionCode.ESG_DIR_PATH, ShadowUIModel.STORED_ESG);
        byte[] guide = Files.readAllBytes(stored.toPath());
        Files.write(stored.toPath(), "{ not a guide".getBytes(StandardCharsets.UTF_8));

        StartActivity start = launch(4, 0);
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // enter CMMB
        // Clearing the recorded dialogs keeps waitForDialog from returning the enter-CMMB dialog a
        // second time.
        ShadowDialog.reset();
        AlertDialog failed = waitForDialog();
        assertEquals(start.getString(R.string.lose_get_esg), shadowOf(failed).getMessage().toString());
        assertNull(shadowOf(start).peekNextStartedActivity());

        Files.write(stored.toPath(), guide);
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // retry
        assertTrue(Host.runUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 10000));
        assertEquals(CHANNELS, channelNames(Host.next(start, HomePageActivity.class)));
    }

    @Test
    public void initFailuresShowTheirDialogsAndNoNetworkItsToast() throws Exception {
        // Each pair holds an init result code and the dialog text it must produce. After each one,
        // no activity may have started.
        int[][] dialogs = {
            { MobileTVResult.Result_Faild, R.string.lose_init_no_network },
            { MobileTVResult.Result_NoDevice, R.string.lose_init_no_device },
            { MobileTVResult.Result_DevUnplugged, R.string.lose_init_dev_unplugged },
        };
        for (int[] failure : dialogs) {
            StartActivity start = launch(4, failure[0]);
            AlertDialog dialog = waitForDialog();
            assertEquals(start.getString(failure[1]), shadowOf(dialog).getMessage().toString());
            assertNull(shadowOf(start).getNextStartedActivity());
        }

        // The no-network result shows a toast instead of a dialog, and the welcome line shows the
        // same text.
        StartActivity start = launch(4, MobileTVResult.Result_NoNetwork);
        assertTrue(Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        String noNetwork = start.getString(R.string.lose_init_no_network);
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        assertEquals(noNetwork, welcome(start));
    }

    @Test
    public void cancelAndBackUninitialiseAndExit() throws Exception {
        // Both exits run, each in a new process. The welcome text changes at once; the process
        // exit comes later, so it is polled.
        for (String how : new String[] { "cancel", "back" }) {
            StartActivity start = launch(4, 0);
            waitForDialog(); // init done: the "enter CMMB" dialog asks
            if (how.equals("cancel")) {
                start.findViewById(R.id.start_cancel).performClick();
            } else {
                start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK));
            }
            assertEquals(start.getString(R.string.load_exit_string), welcome(start));
            assertTrue(how, Host.runUntil(() -> Host.exitStatus() != null, 10000));
            assertEquals("0", Host.exitStatus());
            // An exit status of "0" and a null UIModelManage instance show that the exit happened
            // and the model was released.
            assertNull(UIModelManage.getUIModelManage());
        }
    }

    @Test
    public void theMmsApnWaitTimesOutIntoCmmbMode() throws Exception {
        StartActivity start = launch(6, 0); // the MMS network never comes up
        assertEquals(6, FusionField.playMode);
        // A condition that is never true turns runUntil into a 300 ms wait, during which no dialog
        // may appear.
        Host.runUntil(() -> false, 300);
        assertNull(ShadowDialog.getLatestDialog());

        // Advancing the main looper's clock by 20 seconds fires the pending MMS wait. After it,
        // playMode is 4 and the no-network text appears both in the welcome line and in the
        // enter-CMMB dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(4, FusionField.playMode);
        assertEquals(start.getString(R.string.welcome_no_network), welcome(start));
        AlertDialog enterCmmb = waitForDialog();
        assertEquals(start.getString(R.string.welcome_no_network),
                shadowOf(enterCmmb).getMessage().toString());
        enterCmmb.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 10000));
        assertEquals(CHANNELS, channelNames(Host.next(start, HomePageActivity.class)));
    }

    @Test
    public void sixFailedMmsNetworkReportsFallBackToCmmbMode() throws Exception {
        StartActivity start = launch(6, 0);
        // The mode is checked before each report. Because the check at report 6 still sees mode 6,
        // five failed reports keep mode 6 and only the sixth switches to mode 4.
        for (int report = 1; report <= 6; report++) {
            assertEquals("report " + report, 6, FusionField.playMode);
            // Each report marks the MMS network as down in Host and broadcasts a
            // CONNECTIVITY_ACTION carrying a disconnected MMS NetworkInfo. The looper is then
            // idled so that the receiver runs.
            Host.setNetwork(ConnectivityManager.TYPE_MOBILE_MMS, false);
            Intent down = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            down.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE_MMS, 0,
                    true, NetworkInfo.State.DISCONNECTED));
            start.sendBroadcast(down);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, FusionField.playMode);
        assertEquals(start.getString(R.string.welcome_no_network), welcome(start));
        assertEquals(start.getString(R.string.welcome_no_network),
                shadowOf(waitForDialog()).getMessage().toString());
    }

    @Test
    public void anEsgUpdateFailureSaysSoAndStillOpensTheChannelScreen() throws Exception {
        // A guide path that does not exist makes the update fail. The toast names that path, and
        // the dialog's neutral button still opens the channel screen.
        System.setProperty(ShadowUIModel.ESG_PROPERTY, "no/such/broadcast.json");
        try {
            StartActivity start = launch(4, 0);
            waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // enter CMMB
            ShadowDialog.reset();
            AlertDialog failed = waitForDialog();
            assertEquals(start.getString(R.string.lose_update_esg),
                    shadowOf(failed).getMessage().toString());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("no/such/broadcast.json"));
            assertNull(shadowOf(start).peekNextStartedActivity());
            failed.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(HomePageActivity.class.getName(),
                    shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.clearProperty(ShadowUIModel.ESG_PROPERTY);
        }
    }

    /** A new process on a phone in the given mode, its tuner's init answering failCode (0: success). */
    private static StartActivity launch(int mode, int failCode) throws Exception {
        // All resets come before the activity is built, so waitForDialog and the toast checks see
        // only what this launch produces.
        Host.startProcess();
        ShadowDialog.reset();
        ShadowToast.reset();
        ShadowUIModel.failInit(failCode);
        Host.phone(mode);
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private static AlertDialog waitForDialog() {
        // The check passes only once the latest recorded dialog exists and is showing; a recorded
        // dialog that has been dismissed does not count.
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String welcome(Activity start) {
        return ((TextView) start.findViewById(R.id.start_welcome)).getText().toString();
    }

    public static List<String> channelNames(Activity home) {
        // Takes the first ListView in the window's view tree. It then builds every adapter row
        // with a null reused view, so rows that are off screen are read too.
        ListView list = find(home.getWindow().getDecorView(), ListView.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.channel_name)).getText().toString());
        }
        return names;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first in child order and checks the view itself before its children;
        // it returns null when no view in the tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
