package zte.com.cn.cmmb.ui.tvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

    private static final int PLAY = IUINotifyCallBack.Model_PlayStates;

    private static String text(TVPlayActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AudioManager audio() {
        return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playShowsTheWaitPanelThenTheChannelAndCountsThePlay() throws Exception {
        TVPlayActivity play = PlayScreen.open(0);
        PlayScreen.create(play, R.id.tvplaytest);
        PlayScreen.create(play, R.id.tvplay);
        View wait = play.findViewById(R.id.wait_layout);
        assertEquals(View.VISIBLE, wait.getVisibility());
        assertEquals("新闻综合", text(play, R.id.wait_station_title));
        assertEquals("01", text(play, R.id.wait_station_num));
        ImageView loading = play.findViewById(R.id.play_wait_load);
        assertTrue(((AnimationDrawable) loading.getBackground()).isRunning());
        idle();
        assertEquals(View.GONE, wait.getVisibility());
        assertEquals("新闻综合", text(play, R.id.play_tv_titletext));

        // 1002, then 1001 a second time: each successful play is counted.
        play.findViewById(R.id.play_next).performClick();
        idleFor(1500);
        play.findViewById(R.id.play_back).performClick();
        idleFor(1500);
        assertEquals("1001", TVPlayActivity.oldChannelID);
        java.util.ArrayList<ServiceInfo> often = DBManager.getInstance().obtainFrequently();
        assertEquals("1001", often.get(0).serviceID);
        assertEquals("1002", often.get(1).serviceID);
        assertFalse(FusionField.isException);
    }

    @Test
    public void aFailureShowsPlayFailedAndNoSuccessShowsTheTimeout() throws Exception {
        TVPlayActivity play = PlayScreen.open(0);
        PlayScreen.create(play, R.id.tvplaytest);
        PlayScreen.create(play, R.id.tvplay);
        play.mHandler.removeMessages(20); // the tuner's success never arrives
        tuner(PLAY, PlayerResult.Play_Faild);
        assertEquals(play.getString(R.string.play_failed), text(play, R.id.play_wait_wel));
        assertTrue(zte.com.cn.cmmb.host.Host.runUntil(
                () -> play.getString(R.string.toast_play_timeout).equals(toast()), 65000));
    }
}
