/*
 * Robolectric tests that drive the TV play activity the way a user and the system would, using
 * PlayScreen's helpers. A test opens the screen from the channel list, lets the host create its
 * video surfaces, then taps buttons, picks menu items, swipes, and sends tuner status, broadcasts
 * and life-cycle steps. It then checks views, toasts, dialogs, started activities and static
 * fields of TVPlayActivity and FusionField. PlayScreen.open and playing store the channel screen
 * and the activity controller in PlayScreen's static fields, and later steps of the same test read
 * them. Most actions are followed by idle or idleFor, because the activity posts its work to the
 * main looper; the 1500 ms waits let a channel change actually play.
 */
package zte.com.cn.cmmb.ui.tvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zte.com.cn.cmmb.ui.tvplay.PlayScreen.choose;
import static zte.com.cn.cmmb.ui.tvplay.PlayScreen.idle;
import static zte.com.cn.cmmb.ui.tvplay.PlayScreen.idleFor;
import static zte.com.cn.cmmb.ui.tvplay.PlayScreen.is;
import static zte.com.cn.cmmb.ui.tvplay.PlayScreen.tuner;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import org.robolectric.shadows.ShadowToast;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.service.DBManager;
import zte.com.cn.cmmb.ui.order.OrderMainActivity;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.PlayerResult;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;

@RunWith(RobolectricTestRunner.class)
public class TVPlayActivityTest {

    /**
     * The status group tuner is called with for play results; the PlayerResult constants are the
     * statuses within it.
     */
    private static final int PLAY = IUINotifyCallBack.Model_PlayStates;

    /**
     * Casts the view with this id to TextView; an id missing from the layout gives a
     * NullPointerException, not a failed assertion.
     */
    private static String text(TVPlayActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AudioManager audio() {
        return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * String.valueOf turns "no toast yet" into the text "null", so assertEquals reports both texts
     * instead of comparing against null.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playShowsTheWaitPanelThenTheChannelAndCountsThePlay() throws Exception {
        // open instead of playing, so the wait panel can be checked before the looper runs the
        // posted play messages.
        TVPlayActivity play = PlayScreen.open(0);
        // Both surfaces are created in the same order playing uses: the test surface first, then
        // the video surface.
        PlayScreen.create(play, R.id.tvplaytest);
        PlayScreen.create(play, R.id.tvplay);
        View wait = play.findViewById(R.id.wait_layout);
        // Before idle the panel shows the first channel's name and number "01", and the loading
        // animation is running.
        assertEquals(View.VISIBLE, wait.getVisibility());
        assertEquals("新闻综合", text(play, R.id.wait_station_title));
        assertEquals("01", text(play, R.id.wait_station_num));
        ImageView loading = play.findViewById(R.id.play_wait_load);
        assertTrue(((AnimationDrawable) loading.getBackground()).isRunning());
        // Running the posted messages plays the channel: the wait panel hides and the title bar
        // shows the same name.
        idle();
        assertEquals(View.GONE, wait.getVisibility());
        assertEquals("新闻综合", text(play, R.id.play_tv_titletext));

        // 1002, then 1001 a second time: each successful play is counted.
        play.findViewById(R.id.play_next).performClick();
        // Each idleFor(1500) lets the delayed play of the new channel happen, so 1002 plays once
        // and 1001 a second time.
        idleFor(1500);
        play.findViewById(R.id.play_back).performClick();
        idleFor(1500);
        assertEquals("1001", TVPlayActivity.oldChannelID);
        // The frequent list must put 1001 (two plays: the first one and the one after back) ahead
        // of 1002 (one play).
        java.util.ArrayList<ServiceInfo> often = DBManager.getInstance().obtainFrequently();
        assertEquals("1001", often.get(0).serviceID);
        assertEquals("1002", often.get(1).serviceID);
        // No switch along the way may have set the exception flag.
        assertFalse(FusionField.isException);
    }

    @Test
    public void aFailureShowsPlayFailedAndNoSuccessShowsTheTimeout() throws Exception {
        TVPlayActivity play = PlayScreen.open(0);
        PlayScreen.create(play, R.id.tvplaytest);
        PlayScreen.create(play, R.id.tvplay);
        play.mHandler.removeMessages(20); // the tuner's success never arrives
        // A failure changes the wait panel's text at once; no timeout toast is expected yet.
        tuner(PLAY, PlayerResult.Play_Faild);
        assertEquals(play.getString(R.string.play_failed), text(play, R.id.play_wait_wel));
        // With the success message removed, only the screen's own play timeout can raise this
        // toast, and runUntil is given 65000 as its limit.
        assertTrue(zte.com.cn.cmmb.host.Host.runUntil(
                () -> play.getString(R.string.toast_play_timeout).equals(toast()), 65000));
    }

    @Test
    public void nextBackSwipeAndGalleryChangeTheChannelWrappingRound() throws Exception {
        TVPlayActivity play = PlayScreen.playing(0);
        play.findViewById(R.id.play_back).performClick(); // 01 wraps to 05
        assertEquals("少儿动画", text(play, R.id.play_tv_titletext));
        assertEquals("05", text(play, R.id.wait_station_num));
        // Dragging from x 300 to x 100 (right to left) counts as next, so row 4 wraps forward to
        // row 0.
        PlayScreen.swipe(play.getWindow().getDecorView(), 300, 100, 200); // next: 05 wraps to 01
        assertEquals("新闻综合", text(play, R.id.play_tv_titletext));
        Gallery gallery = play.findViewById(R.id.play_tv_gallery);
        // Gallery position 1 is the second channel, "02"; this is the third change made without
        // letting time pass.
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        assertEquals("音乐之声", text(play, R.id.play_tv_titletext));
        assertEquals("02", text(play, R.id.wait_station_num));
        assertEquals("1001", TVPlayActivity.oldChannelID); // playback waits for the delay
        idleFor(1500);
        assertEquals("1002", TVPlayActivity.oldChannelID); // only the last choice plays
        // Once the last choice plays, the wait panel is hidden again.
        assertEquals(View.GONE, play.findViewById(R.id.wait_layout).getVisibility());
        assertFalse(FusionField.isException);
    }

    @Test
    public void soundButtonMutesVolumeKeysAndHeadsetMode() throws Exception {
        // A known volume of 7 lets the test see that unmuting restores the earlier level rather
        // than some default.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        TVPlayActivity play = PlayScreen.playing(0);
        Button vox = play.findViewById(R.id.play_vox);
        assertTrue(is(vox.getCompoundDrawables()[0], R.drawable.vox_on_icon));
        // Muting sets the music stream volume to 0 and swaps the button's left icon.
        vox.performClick();
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(is(vox.getCompoundDrawables()[0], R.drawable.vox_off_icon));
        // A pause and resume must not undo the mute or its icon.
        PlayScreen.controller.pause();
        PlayScreen.controller.resume();
        idle();
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_MUSIC)); // the mute survives
        assertTrue(is(vox.getCompoundDrawables()[0], R.drawable.vox_off_icon));
        vox.performClick();
        // Unmuting brings back the 7 saved when muting.
        assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(is(vox.getCompoundDrawables()[0], R.drawable.vox_on_icon));

        // Mute again, then a volume-up key press and release; the volume is back at the saved 7,
        // not raised above it.
        vox.performClick();
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_MUSIC)); // a key unmutes
        assertTrue(is(vox.getCompoundDrawables()[0], R.drawable.vox_on_icon));

        // Speaker or headset while a headset is in: the host starts the service the app asked
        // for (it listens for the headset), then the headset is plugged in.
        Button mode = play.findViewById(R.id.voice_mode);
        // With no headset the mode button shows the speaker-off icon.
        assertTrue(is(mode.getCompoundDrawables()[0], R.drawable.speaker_off_icon));
        Intent service = shadowOf(app()).getNextStartedService();
        org.robolectric.Robolectric.buildService(zte.com.cn.cmmb.service.MobileTVService.class, service)
                .create().startCommand(0, 1);
        // The audio manager reports the headset before the plug broadcast goes out, so whatever
        // handles the broadcast and asks the manager sees it plugged in.
        audio().setWiredHeadsetOn(true);
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // idleFor(500) rather than idle, so any delayed handling of the plug has run before the
        // icon is checked.
        idleFor(500);
        assertTrue(is(mode.getCompoundDrawables()[0], R.drawable.audio_icon));
        // With a headset in, each click toggles between the speaker and headset icons.
        mode.performClick();
        assertTrue(is(mode.getCompoundDrawables()[0], R.drawable.speaker_icon));
        mode.performClick();
        assertTrue(is(mode.getCompoundDrawables()[0], R.drawable.audio_icon));
        assertFalse(FusionField.isException);
    }

    @Test
    public void theStarAndTheMenuItemAddAndRemoveTheFavorite() throws Exception {
        TVPlayActivity play = PlayScreen.playing(0);
        ImageView star = play.findViewById(R.id.play_favorites);
        star.performClick();
        // Adding shows a toast with the channel name, fills the star, and turns the menu item into
        // its clear entry.
        assertEquals(play.getString(R.string.toast_ravorites, "新闻综合"), toast());
        assertTrue(is(star.getDrawable(), R.drawable.favorites_yes));
        assertEquals(play.getString(R.string.menu_favorites_clear),
                PlayScreen.menu(play).findItem(R.id.menu_favorites).getTitle().toString());
        // The menu entry removes the favorite: toast, empty star, and the model no longer lists
        // 1001.
        choose(play, R.id.menu_favorites);
        assertEquals(play.getString(R.string.toast_no_ravorites, "新闻综合"), toast());
        assertTrue(is(star.getDrawable(), R.drawable.favorites_no));
        assertFalse(zte.com.cn.cmmb.logic.UIModelManage.getUIModelManage().isFavorite("1001"));
    }

    @Test
    public void snapshotWritesThePictureAndOffersToViewIt() throws Exception {
        // Registered before the screen opens, so the media scan the snapshot triggers is recorded;
        // register also clears paths from earlier tests.
        MediaStand.register();
        TVPlayActivity play = PlayScreen.open(0);
        // Until the surfaces exist there is nothing to capture, so the snapshot item is disabled.
        assertFalse(PlayScreen.menu(play).findItem(R.id.menu_crop).isEnabled());
        PlayScreen.create(play, R.id.tvplaytest);
        PlayScreen.create(play, R.id.tvplay);
        idle();
        assertTrue(PlayScreen.menu(play).findItem(R.id.menu_crop).isEnabled());

        String sd = android.os.Environment.getExternalStorageDirectory().getPath();
        // An unmounted card stops the snapshot with the no-card toast before free space is looked
        // at.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        choose(play, R.id.menu_crop);
        assertEquals(play.getString(R.string.toast_sdcard_no_exist), toast());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(sd, 100, 2, 2); // 8 KB free
        choose(play, R.id.menu_crop);
        assertEquals(play.getString(R.string.toast_sdcard_no_free), toast());

        // 50 free blocks, 200 KB at the same block size, is enough for the picture to be written.
        ShadowStatFs.registerStats(sd, 100, 50, 50);
        choose(play, R.id.menu_crop);
        // Success shows a dialog whose message names the saved file.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        // The name is the text after the two-character marker up to and including ".bmp" (+4 keeps
        // the extension); for a message ending in "<marker>snap.bmp" it is "snap.bmp".
        String name = message.substring(message.indexOf("截图") + 2, message.indexOf(".bmp") + 4);
        File picture = new File("/sdcard/cmmb/" + name);
        // The finally block deletes the picture even when an assertion fails, so no file is left
        // for later runs.
        try {
            assertTrue(picture.length() > 0);
            // MediaStand records each path the scanner is asked for; runUntil allows 5000 for one
            // ending in the picture's path to appear.
            assertTrue(zte.com.cn.cmmb.host.Host.runUntil(
                    () -> MediaStand.scanned.stream().anyMatch(p -> p.endsWith("/sdcard/cmmb/" + name)), 5000));
            // The positive button stops play and starts a view of the file as an image.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(FusionField.isPlay);
            Intent view = shadowOf(play).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("image/*", view.getType());
            assertEquals(picture.getPath(), view.getData().getPath());

            choose(play, R.id.menu_mycrop); // My crops: the folder the snapshots are in
            idleFor(500);
            Intent crops = shadowOf(play).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, crops.getAction());
            // The view must be filtered to the snapshot folder through the bucketId query
            // parameter, computed here the same way.
            assertEquals(zte.com.cn.cmmb.util.IntentUtil.getBucketId("/sdcard/cmmb"),
                    crops.getData().getQueryParameter("bucketId"));
        } finally {
            picture.delete();
        }
    }

    @Test
    public void stopAndResumeFromTheMenuAndBackLeaves() throws Exception {
        TVPlayActivity play = PlayScreen.playing(0);
        // While playing, the control item offers stop.
        assertEquals(play.getString(R.string.menu_play_control_stop),
                PlayScreen.menu(play).findItem(R.id.menu_play_control).getTitle().toString());
        // Stopping shows the wait panel with the stopped text; the item then offers resume with
        // the play icon.
        choose(play, R.id.menu_play_control);
        assertFalse(FusionField.isPlay);
        assertEquals(View.VISIBLE, play.findViewById(R.id.wait_layout).getVisibility());
        assertEquals(play.getString(R.string.play_stop), text(play, R.id.play_wait_wel));
        android.view.MenuItem control = PlayScreen.menu(play).findItem(R.id.menu_play_control);
        assertEquals(play.getString(R.string.menu_play_control_resume), control.getTitle().toString());
        assertTrue(is(control.getIcon(), R.drawable.ic_menu_play_clip));
        // Resuming hides the panel and the item offers stop again.
        choose(play, R.id.menu_play_control);
        assertTrue(FusionField.isPlay);
        assertEquals(View.GONE, play.findViewById(R.id.wait_layout).getVisibility());
        assertEquals(play.getString(R.string.menu_play_control_stop),
                PlayScreen.menu(play).findItem(R.id.menu_play_control).getTitle().toString());

        // Back stops play at once, but the screen only finishes after a delay, shown by the 500 ms
        // wait before isFinishing turns true.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(FusionField.isPlay);
        assertFalse(play.isFinishing());
        idleFor(500);
        assertTrue(play.isFinishing());
        assertFalse(PlayScreen.home.isFinishing()); // Back returns to the channel list
    }

    @Test
    public void videoModeInLandscapeFillsTheWidth() throws Exception {
        TVPlayActivity play = PlayScreen.playing(0);
        // In portrait the video mode item is hidden.
        assertFalse(PlayScreen.menu(play).findItem(R.id.menu_video_mode).isVisible());
        RuntimeEnvironment.setQualifiers("+land"); // the user turns the phone
        // configurationChange recreates the activity unless it handles the change itself;
        // assertSame shows it was kept.
        PlayScreen.controller.configurationChange(play.getResources().getConfiguration());
        assertSame(play, PlayScreen.controller.get());
        View video = play.findViewById(R.id.tvplay);
        // In landscape the video view has a fixed positive width; video mode sets MATCH_PARENT and
        // a second choice goes back to a fixed width.
        assertTrue(video.getLayoutParams().width > 0);
        android.view.MenuItem item = PlayScreen.menu(play).findItem(R.id.menu_video_mode);
        assertTrue(item.isVisible());
        assertEquals(play.getString(R.string.menu_video_mode), item.getTitle().toString());
        choose(play, R.id.menu_video_mode);
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        assertEquals(play.getString(R.string.menu_normal_mode),
                PlayScreen.menu(play).findItem(R.id.menu_video_mode).getTitle().toString());
        choose(play, R.id.menu_video_mode);
        assertTrue(video.getLayoutParams().width > 0);
    }

    @Test
    public void menuScheduleEmergencyAndMyCropsStopAndOpenTheirScreens() throws Exception {
        TVPlayActivity play = PlayScreen.playing(0);
        // Each of these screens stops play first and is started only after 500 ms.
        choose(play, R.id.menu_emergency);
        assertFalse(FusionField.isPlay);
        idleFor(500);
        assertEquals(zte.com.cn.cmmb.ui.emergency.EmergencyActivity.class.getName(),
                shadowOf(play).getNextStartedActivity().getComponent().getClassName());

        // the phone's gallery, which My crops opens
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.android.gallery3d");
        // A launcher entry for the gallery package, so the package manager can resolve the app My
        // crops starts.
        android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery3d";
        gallery.activityInfo.name = "com.android.gallery3d.app.Gallery";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(launcher, gallery);
        choose(play, R.id.menu_play_control); // back from the list, the user resumes play
        assertTrue(FusionField.isPlay);
        choose(play, R.id.menu_mycrop);
        assertFalse(FusionField.isPlay);
        idleFor(500);
        assertEquals("com.android.gallery3d", shadowOf(play).getNextStartedActivity().getComponent().getPackageName());

        choose(play, R.id.menu_play_control);
        assertTrue(FusionField.isPlay);
        // The schedule screen is given the playing channel's id, and the play screen finishes.
        choose(play, R.id.menu_schedule);
        assertFalse(FusionField.isPlay);
        idleFor(500);
        Intent schedule = shadowOf(play).getNextStartedActivity();
        assertEquals(zte.com.cn.cmmb.ui.schedule.ScheduleListActivity.class.getName(),
                schedule.getComponent().getClassName());
        assertEquals("1001", schedule.getStringExtra("channel_id"));
        assertTrue(play.isFinishing());
    }

    @Test
    public void pipOpensTheNextChannelSwipesSwapsAndCloses() throws Exception {
        // The device model is set before the screen opens; on this model the PIP button is
        // visible.
        org.robolectric.shadows.ShadowBuild.setModel("U960");
        TVPlayActivity play = PlayScreen.open(0);
        // These bundles are marked paid before any channel plays.
        for (String bundle : new String[] {"B128", "B131", "B001"}) {
            zte.com.cn.cmmb.uimodel.ShadowUIModel.markPaid(bundle);
        }
        ImageView pipButton = play.findViewById(R.id.play_pip);
        assertEquals(View.VISIBLE, pipButton.getVisibility());
        PlayScreen.create(play, R.id.tvplaytest);
        PlayScreen.create(play, R.id.tvplay);
        idle();
        View pip = play.findViewById(R.id.PIPSurfaceView);
        // The button shows the PIP view with a toast; it plays only once its surface exists.
        pipButton.performClick();
        assertEquals(View.VISIBLE, pip.getVisibility());
        assertEquals(play.getString(R.string.toast_pip_play), toast());
        PlayScreen.create(play, R.id.PIPSurfaceView); // the host makes the window's surface
        idle();
        // The PIP starts on the channel after the main one.
        assertEquals("1002", TVPlayActivity.oldPIPChannelID);

        // Dragging from x 10 to x 100 (left to right) on the PIP moves it to the next channel,
        // 1002 to 1003.
        PlayScreen.swipe(pip, 10, 100, 10); // right: the next channel
        assertEquals("1003", TVPlayActivity.oldPIPChannelID);

        // Down, up, down at the same time and place is a double tap, which swaps the channels:
        // main becomes 1003 (row 2, "体育频道") and the PIP 1001.
        long t = android.os.SystemClock.uptimeMillis();
        pip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        pip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
        assertEquals("1003", TVPlayActivity.curChannelID);
        assertEquals("1001", TVPlayActivity.curPIPChannelID);
        assertEquals("体育频道", text(play, R.id.play_tv_titletext));
        assertEquals(2, TVPlayActivity.curItemNum);
        play.findViewById(R.id.play_back).performClick();
        play.findViewById(R.id.play_back).performClick(); // 02, then past the PIP's 01 to 05
        assertEquals("05", text(play, R.id.wait_station_num));
        // After the delay the main screen plays 1005 and the PIP keeps 1001.
        idleFor(1500);
        assertEquals("1005", TVPlayActivity.oldChannelID);
        assertEquals("1001", TVPlayActivity.oldPIPChannelID);

        // A second click hides the PIP; destroying its surface clears the PIP id to "" and its row
        // to -1, while the main channel plays on.
        pipButton.performClick();
        assertEquals(View.GONE, pip.getVisibility());
        PlayScreen.destroy(play, R.id.PIPSurfaceView);
        idle();
        assertEquals("", TVPlayActivity.oldPIPChannelID);
        assertEquals(-1, TVPlayActivity.curPIPItemNum);
        assertEquals("1005", TVPlayActivity.oldChannelID);
        assertFalse(FusionField.isException);
    }

    @Test
    public void tappingThePipChannelAfterTheMainFailedSwapsInTheMainSelection() throws Exception {
        org.robolectric.shadows.ShadowBuild.setModel("U960");
        TVPlayActivity play = PlayScreen.playing(0);
        play.findViewById(R.id.play_pip).performClick();
        PlayScreen.create(play, R.id.PIPSurfaceView);
        idle();
        assertEquals("1002", TVPlayActivity.oldPIPChannelID);
        // A failed main channel leaves the main id empty.
        tuner(PLAY, PlayerResult.Play_Faild); // the main channel fails
        assertEquals("", TVPlayActivity.oldChannelID);
        Gallery gallery = play.findViewById(R.id.play_tv_gallery);
        // Gallery position 1 is 1002, the PIP's channel; choosing it swaps, so the main plays 1002
        // and the PIP takes 1001 at row 0.
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        idleFor(1500);
        assertEquals("1002", TVPlayActivity.curChannelID);
        assertEquals("1001", TVPlayActivity.curPIPChannelID);
        assertEquals(0, TVPlayActivity.curPIPItemNum);
    }

    @Test
    public void statusEventsWeakSignalOrderAndKeyFailure() throws Exception {
        TVPlayActivity play = PlayScreen.playing(0);
        // Weak signal: toast, play stops, and the title gets the weak-signal suffix.
        tuner(PLAY, PlayerResult.Play_SignalWeak);
        assertEquals(play.getString(R.string.toast_not_signal), toast());
        assertFalse(FusionField.isPlay);
        assertEquals("新闻综合" + play.getString(R.string.play_signal_weak),
                text(play, R.id.play_tv_titletext));
        // Recovery restarts play on the same channel and restores the plain title.
        tuner(PLAY, PlayerResult.Play_SignalRecover);
        assertEquals(play.getString(R.string.toast_has_signal), toast());
        assertTrue(FusionField.isPlay);
        assertEquals("1001", TVPlayActivity.oldChannelID);
        assertEquals("新闻综合", text(play, R.id.play_tv_titletext));

        // A key failure adds its own suffix to the title and raises a toast.
        tuner(PLAY, PlayerResult.Play_GetMskFail);
        assertEquals(play.getString(R.string.play_get_msk_failed), toast());
        assertEquals("新闻综合" + play.getString(R.string.play_get_msk_failed_title),
                text(play, R.id.play_tv_titletext));

        // Not purchased shows its text in the wait panel.
        tuner(PLAY, PlayerResult.Play_NoPurchased);
        assertEquals(play.getString(R.string.play_no_purchased), text(play, R.id.play_wait_wel));

        // a pay channel not bought: the order dialog, whose OK opens the order screen
        play.findViewById(R.id.play_back).performClick();
        // Back from row 0 wraps to row 4, the channel named in the order dialog.
        idleFor(1500);
        AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(order.isShowing());
        assertEquals(play.getString(R.string.not_buy, "少儿动画"), shadowOf(order).getMessage().toString());
        // OK starts the order screen after a delay and finishes the play screen.
        order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(500);
        assertEquals(OrderMainActivity.class.getName(),
                shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertTrue(play.isFinishing());
    }

    @Test
    public void newEmergencyMessagesOpenOrAsk() throws Exception {
        TVPlayActivity play = PlayScreen.playing(0);
        // The first message, sent with 1 as its first argument, stops play and opens its info
        // screen, given the uuid the helper returned as a string extra.
        int uuid = zte.com.cn.cmmb.uimodel.ShadowUIModel.broadcastEBMsg(1, "市地震局", "地震", "地震预警");
        idle();
        assertFalse(FusionField.isPlay);
        Intent info = shadowOf(play).getNextStartedActivity();
        assertEquals(zte.com.cn.cmmb.ui.emergency.EmergencyInfoActivity.class.getName(),
                info.getComponent().getClassName());
        assertEquals(String.valueOf(uuid), info.getStringExtra("uuid"));

        // Play is resumed so the second message's effect on it can be seen.
        choose(play, R.id.menu_play_control);
        assertTrue(FusionField.isPlay);
        // This message, sent with 3, only asks; play goes on until OK stops it and opens the
        // message list.
        zte.com.cn.cmmb.uimodel.ShadowUIModel.broadcastEBMsg(3, "市气象台", "大风", "大风预警");
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(play.getString(R.string.eb_new_msg), shadowOf(ask).getMessage().toString());
        assertTrue(FusionField.isPlay);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(FusionField.isPlay);
        assertEquals(zte.com.cn.cmmb.ui.emergency.EmergencyActivity.class.getName(),
                shadowOf(play).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theReminderIconShowsWhileUnreadMessagesExist() throws Exception {
        // A copy of the ESG data with every emergency message marked read, pointed to by
        // ESG_PROPERTY, so the reminder icon starts hidden.
        File esg = File.createTempFile("esg", ".json");
        org.json.JSONObject root = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
                zte.com.cn.cmmb.uimodel.ShadowUIModel.esgFile().toPath()), "UTF-8"));
        org.json.JSONArray ebs = root.getJSONArray("emergency");
        for (int i = 0; i < ebs.length(); i++) {
            ebs.getJSONObject(i).put("read", true);
        }
        java.nio.file.Files.write(esg.toPath(), root.toString().getBytes("UTF-8"));
        System.setProperty(zte.com.cn.cmmb.uimodel.ShadowUIModel.ESG_PROPERTY, esg.getPath());
        try {
            TVPlayActivity play = PlayScreen.playing(0);
            View remind = play.findViewById(R.id.play_eb_remind);
            assertEquals(View.GONE, remind.getVisibility());
            zte.com.cn.cmmb.uimodel.ShadowUIModel.broadcastEBMsg(4, "市交通局", "交通", "道路封闭");
            idle();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            // Dismissing the dialog leaves the message unread, so the icon appears.
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertFalse(ask.isShowing());
            assertEquals(View.VISIBLE, remind.getVisibility());
            // A full leave-and-return cycle recomputes the icon; the message is still unread.
            PlayScreen.controller.pause().stop().restart().start().resume();
            assertEquals(View.VISIBLE, remind.getVisibility()); // still unread
            zte.com.cn.cmmb.logic.UIModelManage model = zte.com.cn.cmmb.logic.UIModelManage.getUIModelManage();
            // Each message the query returns is marked read; after the next cycle the icon hides.
            for (zte.com.cn.cmmb.uimodel.datastructure.EBMsg m : model.queryEBMsg(5)) {
                model.markEBMsgRead(m); // read, as the message screen does
            }
            PlayScreen.controller.pause().stop().restart().start().resume();
            assertEquals(View.GONE, remind.getVisibility());
        } finally {
            // Clearing the property and deleting the copy keeps other tests on the default ESG
            // data.
            System.clearProperty(zte.com.cn.cmmb.uimodel.ShadowUIModel.ESG_PROPERTY);
            esg.delete();
        }
    }

    /**
     * Sets the telephony state and sends the matching state broadcast, so code reading either one
     * sees the same call state.
     */
    private static void callState(int state, String extra) {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state);
        app().sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, extra));
        idle();
    }

    @Test
    public void nothingPlaysDuringACallAndPlayResumesWhenItEnds() throws Exception {
        zte.com.cn.cmmb.host.Host.boot(6, s -> {}); // the phone is up before the call comes
        callState(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK,
                android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK);
        TVPlayActivity play = PlayScreen.playing(0);
        // Opening during a call shows the call toast, does not play, and leaves the wait panel up.
        assertEquals(play.getString(R.string.toast_call_play), toast());
        assertFalse(FusionField.isPlay);
        assertEquals(View.VISIBLE, play.findViewById(R.id.wait_layout).getVisibility());
        // When the call ends, play resumes on the first channel and the panel hides.
        callState(android.telephony.TelephonyManager.CALL_STATE_IDLE,
                android.telephony.TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(FusionField.isPlay);
        assertEquals("1001", TVPlayActivity.oldChannelID);
        assertEquals(View.GONE, play.findViewById(R.id.wait_layout).getVisibility());
    }

    /** An SMS-DELIVER PDU (no service centre, 7-bit text) from a national number. */
    private static byte[] smsPdu(String from, String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(0x00); // no SMSC
        out.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes.
        out.write(from.length());
        out.write(0x81); // unknown type, ISDN plan
        // An odd-length number gets an F filler so the digits pair up into bytes.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each digit pair is written swapped: "10086" becomes "10086F" and then bytes 0x01,
            // 0x80, 0xF6.
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0x00); // protocol
        out.write(0x00); // 7-bit default alphabet
        for (int b : new int[] {0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x23}) {
            out.write(b); // time stamp
        }
        // The user data length is the number of 7-bit characters, not packed bytes.
        out.write(text.length());
        // Each character's 7 bits are appended at the current bit offset and full bytes are
        // flushed: for "hi", 'h' adds 7 bits with no output; 'i' makes acc 0x34E8 at 14 bits, so
        // 0xE8 is written, leaving 0x34 at 6 bits.
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>= 8;
                bits -= 8;
            }
        }
        // Leftover bits go out in a final byte; "hi" ends as E8 34.
        if (bits > 0) {
            out.write(acc & 0xff);
        }
        return out.toByteArray();
    }

    /**
     * Stores the message in the host's SMS provider, then has the receivers registered by the play
     * activity get SMS_RECEIVED with the PDU, the activity as their context.
     */
    private static void smsArrives(TVPlayActivity play, String from, String text) {
        android.content.ContentValues sms = new android.content.ContentValues();
        sms.put("address", from);
        sms.put("body", text);
        app().getContentResolver().insert(zte.com.cn.cmmb.host.SmsProvider.SMS, sms);
        PlayScreen.deliver(play, new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsPdu(from, text)}).putExtra("format", "3gpp"));
    }

    @Test
    public void anIncomingSmsAsksAndReadOpensTheConversation() throws Exception {
        TVPlayActivity play = PlayScreen.playing(0);
        smsArrives(play, "10086", "hello");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(play.getString(R.string.receive_sms), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Ignore
        idle();
        assertFalse(dialog.isShowing());
        // Ignore starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());

        smsArrives(play, "13800138000", "hi");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Read
        idle();
        assertFalse(dialog.isShowing());
        // Read opens the conversation view for that message's thread, expected as 2.
        Intent read = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, read.getAction());
        assertEquals("content://mms-sms/conversations/2", read.getDataString());
    }

    @Test
    public void leavingStopsButAnAlarmOrLowBatteryKeepsPlaying() throws Exception {
        // A known volume lets the test see that leaving mutes and returning restores 7.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        PlayScreen.playing(0);
        // After the alarm pause command, leaving the screen does not stop play.
        app().sendBroadcast(new Intent("com.android.music.musicservicecommand")
                .putExtra("command", "alarmingpause"));
        idle();
        PlayScreen.controller.pause();
        idle();
        assertTrue(FusionField.isPlay);
        PlayScreen.controller.resume();
        // Low battery has the same effect on the next pause.
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle();
        PlayScreen.controller.pause();
        idle();
        assertTrue(FusionField.isPlay);
        PlayScreen.controller.resume();
        idle();

        // A plain pause stops play and mutes the stream.
        PlayScreen.controller.pause();
        idle();
        assertFalse(FusionField.isPlay);
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        android.os.PowerManager pm = (android.os.PowerManager) app().getSystemService(Context.POWER_SERVICE);
        // With the screen turned off before the stop, the play state is kept, so returning plays
        // again with the volume restored.
        shadowOf(pm).setIsInteractive(false); // the screen goes off
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        PlayScreen.controller.stop();
        shadowOf(pm).setIsInteractive(true);
        PlayScreen.controller.restart().start().resume();
        idle();
        assertTrue(FusionField.isPlay); // the state was kept for resume
        assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

        // Leaving with the screen on and coming back does not restart play.
        PlayScreen.controller.pause().stop(); // left with the screen on
        PlayScreen.controller.restart().start().resume();
        idle();
        assertFalse(FusionField.isPlay);
    }

    @Test
    public void payChannelsInCmmbModeAndALostTvNetworkDoNotPlay() throws Exception {
        // Mode 4 (CMMB): the favorites star and its menu item are hidden.
        TVPlayActivity play = PlayScreen.open(4, 0);
        PlayScreen.create(play, R.id.tvplaytest);
        PlayScreen.create(play, R.id.tvplay);
        idle();
        assertEquals(View.GONE, play.findViewById(R.id.play_favorites).getVisibility());
        assertFalse(PlayScreen.menu(play).findItem(R.id.menu_favorites).isVisible());

        // The pay channel is refused in this mode: toast, failed text, and no channel id recorded.
        play.findViewById(R.id.play_back).performClick(); // 05, a pay channel
        idleFor(1500);
        assertEquals(play.getString(R.string.lose_cmmb_not_play), toast());
        assertEquals(play.getString(R.string.play_failed), text(play, R.id.play_wait_wel));
        assertEquals("", TVPlayActivity.oldChannelID);

        // After the tuner reports no network at init, even the free channel fails, with the
        // no-network toast.
        tuner(IUINotifyCallBack.Model_InitStates, IUINotifyCallBack.MobileTVResult.Result_NoNetwork);
        assertEquals(play.getString(R.string.lose_init_no_network), toast());
        play.findViewById(R.id.play_next).performClick(); // 01, free
        idleFor(1500);
        assertEquals(play.getString(R.string.toast_no_network), toast());
        assertEquals(play.getString(R.string.play_failed), text(play, R.id.play_wait_wel));
        assertFalse(FusionField.isException);
    }
}
