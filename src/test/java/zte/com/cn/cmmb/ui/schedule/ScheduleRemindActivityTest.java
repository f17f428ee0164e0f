/*
 * Drives the schedule reminder screen through the case where its handler learns that the mobile
 * network is back. The test reports a wired headset as plugged in and boots the app in mode 4. It
 * then opens the reminder screen over the channel screen and posts RESUME_MBBMS to its handler. It
 * checks the resume dialog's text and that FusionField holds a restart timer. Finally it checks
 * that the dialog's positive button sets FusionField.isIntentStart and finishes the screen.
 */
package zte.com.cn.cmmb.ui.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRemindActivityTest {

    @Test
    public void opensAndOffersTheResumeOnMessage21() throws Exception {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setWiredHeadsetOn(true);
        HomePageActivity home = Host.boot(4, v -> { }); // CMMB mode: the resume timer runs
        assertNotNull(home.getPackageManager().getActivityInfo(
                new ComponentName(home, ScheduleRemindActivity.class), 0)); // declared
        // The intent names the class directly, and setup() creates, starts and resumes the
        // activity, so mHandler exists before any message is sent to it.
        ScheduleRemindActivity remind = Robolectric.buildActivity(ScheduleRemindActivity.class,
                new Intent(home, ScheduleRemindActivity.class)).setup().get();

        remind.mHandler.sendEmptyMessage(FusionMessageCode.RESUME_MBBMS); // the resume timer saw the mobile network back
        // The message only sits in the main looper's queue until the looper is idled. Without this
        // step the dialog would not exist yet when getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog resume = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(resume.isShowing());
        assertEquals(remind.getString(R.string.resume_mbbms),
                ((ShadowAlertDialog) shadowOf(resume)).getMessage().toString());
        assertNotNull(FusionField.restartMBBMS); // the restart timer took over

        // An AlertDialog delivers its button listener through a message on the main looper, so the
        // looper is idled again before the flag and the finishing state are read.
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FusionField.isIntentStart); // the channel screen restarts the app when back
        assertTrue(remind.isFinishing());
    }
}
