/*
 * Drives the crash path by posting APP_EXCEPTION to the registered screen handler, and reads the
 * crash count the app keeps in shared preferences. The first crash restarts StartActivity with
 * cleared-top flags, stops the service and stores a count of 1. The restart is then followed
 * through the enter-CMMB dialog to a new channel screen, so the second crash comes from that
 * screen. The second crash shows a non-cancelable exit dialog, whose button ends the process
 * through the host's exit trap and clears the count.
 */
package zte.com.cn.cmmb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.service.MobileTVService;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;
import zte.com.cn.cmmb.ui.start.StartActivity;
import zte.com.cn.cmmb.ui.start.StartActivityTest;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;

/** Job 9: message 25 on a screen; the first crash restarts the app, the next one offers exit. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aFirstCrashRestartsIntoTheChannelScreenAndTheNextOneOffersExit() throws Exception {
        Activity home = Host.boot(4, screen -> { });
        crash();
        Intent restart = shadowOf(home).peekNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        // Exact equality, so any extra flag on the restart intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
        assertEquals(MobileTVService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, exceptionCount());

        // the system opens the restarted start screen in the same process
        ShadowDialog.reset();
        Activity start = Host.next(home, StartActivity.class);
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 15000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick(); // enter CMMB
        assertTrue(Host.runUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 15000));
        home = Host.next(start, HomePageActivity.class);
        // The restarted app lists the same channels as a normal start.
        assertEquals(StartActivityTest.CHANNELS, StartActivityTest.channelNames(home));

        ShadowDialog.reset();
        crash();
        // The second crash starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(home.getString(R.string.lose_app_err), shadowOf(exit).getMessage().toString());
        assertFalse(shadowOf(exit).isCancelable());
        // Still 1, so the second crash does not raise the stored count.
        assertEquals(1, exceptionCount()); // the second is not stored: exiting clears the count

        exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling runs the exit on the main looper. The host's trap turns System.exit into a
        // SecurityException, which is caught here, and records the status.
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) { // System.exit, trapped by the host
        }
        assertEquals("0", Host.exitStatus());
        assertEquals(0, exceptionCount());
    }

    /** A screen's own catch block reports the failure, as the app's screens do. */
    private static void crash() {
        // Goes to whichever handler FirstUINotifyCallBack holds at the time, so a booted screen
        // must have registered one. The idle then delivers the message before returning.
        FirstUINotifyCallBack.getIUINotifyCallBack().sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int exceptionCount() {
        // Reads the same preferences file and key the app writes; 0 when the key is absent.
        return app.getSharedPreferences(FusionCode.SHARED_PREFERENCES_CMMB, Context.MODE_PRIVATE)
                .getInt(FusionCode.SHARED_EXCEPTION_COUNT, 0);
    }
}
