/*
 * Tests the background service from outside, after booting the app through Host and creating the
 * service from the start request the channel screen made. It watches four effects: the tuner's
 * signal-level calls counted by CountingTuner, the notification under SignalUtil's id, the Timer
 * objects kept in FusionField, and the receivers the service registers. Each test boots first,
 * because startService reads the intent that boot's home screen started. Broadcasts are followed
 * by idling the main looper so receivers have run before the assertions, and a timer counts as
 * stopped when it refuses a new task.
 */
package zte.com.cn.cmmb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;
import zte.com.cn.cmmb.ui.setting.SetActivity;
import zte.com.cn.cmmb.uimodel.ShadowUIModel;
import zte.com.cn.cmmb.uimodel.UIModel;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.util.SignalUtil;

/** Job 9: the background service (signal timer, screen and clock events, notification, earphone). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MobileTVServiceTest.CountingTuner.class)
public class MobileTVServiceTest {

    /** The tuner stand-in, counting the app's requests for the signal level. */
    @Implements(UIModel.class)
    public static class CountingTuner extends ShadowUIModel {
        /**
         * Static, so it keeps counting across tests; each test reads a baseline and compares
         * against it rather than against zero.
         */
        static final AtomicInteger signalAsks = new AtomicInteger();

        @Implementation
        @Override
        protected int getSignalStrength() {
            // Counts before delegating, so the level returned is unchanged. The counter is atomic
            // because calls can also come from the service's timer thread.
            signalAsks.incrementAndGet();
            return super.getSignalStrength();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theSignalTimerKeepsTheNotificationIconAndItsTapReturnsToTheCurrentScreen()
            throws Exception {
        HomePageActivity home = Host.boot(4, screen -> { });
        // Baseline taken after the boot, so only calls the service causes are counted; creating
        // the service asks once, giving asked + 1.
        int asked = CountingTuner.signalAsks.get();
        startService(home);
        assertEquals(asked + 1, CountingTuner.signalAsks.get());

        Notification signal = notification();
        assertEquals(R.drawable.tv_icon4, signal.icon); // the broadcast file's level 4
        assertTrue((signal.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(HomePageActivity.class.getName(), tapTarget(signal));

        // After the settings screen opens, the notification's tap target follows it, so the
        // notification is rebuilt when the front screen changes.
        shadowOf((Activity) home).clickMenuItem(R.id.menu_setting);
        Host.next(home, SetActivity.class);
        assertEquals(SetActivity.class.getName(), tapTarget(notification()));

        // the timer asks again 10 s later
        assertTrue(Host.runUntil(() -> CountingTuner.signalAsks.get() > asked + 1, 15000));
    }

    @Test
    public void screenAndClockEventsStopAndRestartTheTimersAndTheEarphoneSendsItsMessages()
            throws Exception {
        HomePageActivity home = Host.boot(4, screen -> { });
        ServiceController<MobileTVService> service = startService(home);
        // Held so the test can prove that screen-off cancels this very object; screen-on then
        // installs a new timer in the field.
        Timer signalTimer = FusionField.signalTimer;

        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(stopped(signalTimer));

        int asked = CountingTuner.signalAsks.get();
        broadcast(Intent.ACTION_SCREEN_ON);
        // Screen-on asks the tuner once right away and leaves a live timer in the field.
        assertEquals(asked + 1, CountingTuner.signalAsks.get());
        assertFalse(stopped(FusionField.signalTimer));

        signalTimer = FusionField.signalTimer;
        Timer resumeTimer = FusionField.resumeMBBMS; // CMMB mode watches for the network
        // A clock change replaces both timers: the old objects are cancelled and the fields hold
        // new live ones. It also asks the signal once more, giving asked + 2.
        broadcast(Intent.ACTION_TIME_CHANGED);
        assertEquals(asked + 2, CountingTuner.signalAsks.get());
        assertTrue(stopped(signalTimer));
        assertFalse(stopped(FusionField.signalTimer));
        assertTrue(stopped(resumeTimer));
        assertFalse(stopped(FusionField.resumeMBBMS));

        BroadcastReceiver earphone = receiverFor(Intent.ACTION_HEADSET_PLUG);
        // Taken before the earphone intents so that hasMessages checks the handler the channel
        // screen registered.
        Handler screen = FirstUINotifyCallBack.getIUINotifyCallBack(); // the channel screen's
        // The receiver is called directly and no idle follows, so its messages are still queued
        // when hasMessages looks for 27 and then 28.
        earphone.onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG));
        assertTrue(screen.hasMessages(27));
        earphone.onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(screen.hasMessages(28));

        // Destroying the service cancels the current signal timer, removes the notification and
        // unregisters the earphone receiver.
        service.destroy();
        assertTrue(stopped(FusionField.signalTimer));
        assertNull(notification());
        assertNull(receiverFor(Intent.ACTION_HEADSET_PLUG));

        // MBBMS mode on the MMS APN: the clock change restarts the MMS keep-alive timer
        startService(Host.boot(6, s -> { }));
        // After a mode-6 boot, the clock change replaces restartMBBMS in the same way it replaced
        // the other timers.
        Timer restartTimer = FusionField.restartMBBMS;
        broadcast(Intent.ACTION_TIME_CHANGED);
        assertTrue(stopped(restartTimer));
        assertFalse(stopped(FusionField.restartMBBMS));
    }

    @Test
    public void theSignalIconComesBackAtItsLevelWhenTheServiceStartsAgain() throws Exception {
        // Destroy removes the icon; a bare create afterwards, with no start command, must post it
        // again at level 4.
        startService(Host.boot(4, screen -> { })).destroy(); // the icon goes, as on a restart
        assertNull(notification());
        Robolectric.buildService(MobileTVService.class).create();
        assertEquals(R.drawable.tv_icon4, notification().icon);
    }

    /** The host's part: the system creates the service the channel screen asked for. */
    private static ServiceController<MobileTVService> startService(Activity home) {
        // getNextStartedService consumes the pending intent, so each boot's service can be started
        // through this helper only once.
        Intent start = shadowOf(home).getNextStartedService();
        assertEquals(MobileTVService.class.getName(), start.getComponent().getClassName());
        ServiceController<MobileTVService> service =
                Robolectric.buildService(MobileTVService.class, start).create().startCommand(0, 1);
        // Runs whatever create and startCommand posted to the main looper before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when nothing is showing under that id, which the checks after destroy rely on.
        return shadowOf(nm).getNotification(SignalUtil.NOTIFICATION_ID);
    }

    private static String tapTarget(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BroadcastReceiver receiverFor(String action) {
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(new Intent(action));
        // Returns only the first matching receiver; null means none is registered for the action,
        // as after destroy.
        return receivers.isEmpty() ? null : receivers.get(0);
    }

    /** A cancelled Timer takes no more tasks. */
    private static boolean stopped(Timer timer) {
        // schedule on a cancelled Timer throws IllegalStateException. A live one accepts the
        // probe, which is cancelled at once, so its 60 s delay never runs out.
        TimerTask probe = new TimerTask() {
            @Override
            public void run() {
            }
        };
        try {
            timer.schedule(probe, 60000);
            probe.cancel();
            return false;
        } catch (IllegalStateException cancelled) {
            return true;
        }
    }
}
