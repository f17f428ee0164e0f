package zte.com.cn.cmmb.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zte.com.cn.cmmb.host.Host;
import zte.com.cn.cmmb.uimodel.ShadowUIModel;
import zte.com.cn.cmmb.util.FileUtil;

/** Job 9: a data-state change hands the APN table's proxy and the SG server to the tuner. */
@RunWith(RobolectricTestRunner.class)
public class ApnListenerBroadcastTest {

    private static final Uri CMWAP = Uri.parse("content://telephony/carriers/1");

    @Test
    public void aDataStateChangeRereadsTheProxyAndHandsTheSgServerToTheTuner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.boot(6, screen -> { }); // MBBMS on the MMS APN: the proxy is the cmwap row's MMS proxy
        assertEquals("10.0.0.172:80", ShadowUIModel.getProxy());

        ContentValues mms = new ContentValues();
        mms.put("mmsproxy", "10.0.0.200");
        mms.put("mmsport", "9201");
        app.getContentResolver().update(CMWAP, mms, null, null);
        dataStateChanged(app);
        assertEquals("10.0.0.200:9201", ShadowUIModel.getProxy());
        assertEquals("sg.mbbms.chinamobile.com:80", ShadowUIModel.getSgServer());

        // a saved server of one's own: no MMS APN, the preferred APN's proxy
        FileUtil.savePreference(app, "EsgServer", "sg.example.com");
        Host.boot(6, screen -> { });
        ContentValues wap = new ContentValues();
        wap.put("proxy", "10.0.0.201");
        wap.put("port", "8080");
        app.getContentResolver().update(CMWAP, wap, null, null);
        dataStateChanged(app);
        assertEquals("10.0.0.201:8080", ShadowUIModel.getProxy());
        assertEquals("sg.example.com:80", ShadowUIModel.getSgServer());
    }

    private static void dataStateChanged(Application app) {
        app.sendBroadcast(new Intent("android.intent.action.ANY_DATA_STATE"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
