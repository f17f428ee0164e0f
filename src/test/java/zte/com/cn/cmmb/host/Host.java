package zte.com.cn.cmmb.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;
import zte.com.cn.cmmb.ui.start.StartActivity;
import zte.com.cn.cmmb.uimodel.ShadowUIModel;

/**
 * The host's part, played for the start and the tests: the phone's providers, SIM and network
 * state, the main looper and the app's own threads, and the process end (System.exit).
 */
public class Host {
    /** Classes whose static state lives for the process; a new run starts from their first values. */
    private static final String[] PROCESS_STATE = {
        "zte.com.cn.cmmb.fusion.FusionField", "zte.com.cn.cmmb.fusion.FusionCode",
        "zte.com.cn.cmmb.logic.UIModelManage", "zte.com.cn.cmmb.logic.StartLogic",
        "zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack",
        "zte.com.cn.cmmb.ui.tvplay.TVPlayActivity", "zte.com.cn.cmmb.ui.order.OrderMainActivity",
        "zte.com.cn.cmmb.ui.order.OrderDeleteActivity",
        "zte.com.cn.cmmb.ui.emergency.EmergencyActivity",
        "zte.com.cn.cmmb.ui.emergency.EmergencyDeleteActivity",
        "zte.com.cn.cmmb.ui.search.SearchActivity", "zte.com.cn.cmmb.service.DBManager",
        "zte.com.cn.cmmb.util.SignalUtil",
    };
    private static final Map<Field, Object> FIRST_VALUES = new HashMap<>();
    private static final String EXIT = "cmmb.exit";
    /** The phone the last process ran on: each test gets a new one, with no stored ESG or snapshots. */
    private static Application phone;

    /**
     * A new process: first values back, the tuner stand-in reset, the providers registered. The
     * phone's external storage is /sdcard, where the app's own paths write.
     */
    public static void startProcess() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        if (phone != RuntimeEnvironment.getApplication()) {
            phone = RuntimeEnvironment.getApplication();
            new File(FusionCode.ESG_DIR_PATH, ShadowUIModel.STORED_ESG).delete();
            new File(FusionCode.PIC_PATH).delete(); // no snapshots yet: the folder goes if empty
        }
        if (FIRST_VALUES.isEmpty()) {
            for (String name : PROCESS_STATE) {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        FIRST_VALUES.put(f, f.get(null));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> e : FIRST_VALUES.entrySet()) {
            Object now = e.getKey().get(null);
            if (now instanceof Timer) {
                ((Timer) now).cancel();
            }
            Object first = e.getValue();
            if (first instanceof Collection) {
                ((Collection<?>) first).clear();
            } else if (first instanceof Map) {
                ((Map<?, ?>) first).clear();
            }
            e.getKey().set(null, first);
        }
        ShadowUIModel.reset();
        Robolectric.setupContentProvider(ApnProvider.class, "telephony");
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        trapExit();
    }

    /** The app runs on the phone it ran on before: what it stored stays (the start). */
    public static void keepStoredData() {
        phone = RuntimeEnvironment.getApplication();
    }

    /** MBBMS (6): a ready SIM and a connected mobile network; CMMB (4): no SIM. */
    public static void phone(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(mode == 6 ? TelephonyManager.SIM_STATE_READY
                : TelephonyManager.SIM_STATE_ABSENT);
        setNetwork(ConnectivityManager.TYPE_MOBILE, mode == 6);
    }

    public static void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(type, network(type, connected));
    }

    /** The phone's MMS network comes up and the system says so. */
    public static void mmsConnected() {
        setNetwork(ConnectivityManager.TYPE_MOBILE_MMS, true);
        Intent i = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        i.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                network(ConnectivityManager.TYPE_MOBILE_MMS, true));
        RuntimeEnvironment.getApplication().sendBroadcast(i);
    }

    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Runs the main looper, giving the app's own threads time, until the condition holds. */
    public static boolean runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The next activity the given one started, created and shown as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the app as the phone would in the given mode (6 MBBMS, 4 CMMB through the "enter
     * CMMB" dialog) and returns the channel screen it opens. Each screen and dialog on the way is
     * handed to the viewer. The first dialog is answered with its button for going on (positive,
     * else neutral); a dialog the app shows after that ends the boot, as does a wait with neither
     * a screen nor a dialog: null then. The finished start screen is destroyed, as the system does.
     */
    public static HomePageActivity boot(int mode, Consumer<Object> viewer) throws Exception {
        startProcess();
        phone(mode);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        Activity start = controller.get();
        viewer.accept(start);
        if (mode == 6) {
            mmsConnected();
        }
        runUntil(() -> shadowOf(start).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != null, 30000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            viewer.accept(dialog);
            Button go = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            (go.isShown() ? go : dialog.getButton(DialogInterface.BUTTON_NEUTRAL)).performClick();
            runUntil(() -> shadowOf(start).peekNextStartedActivity() != null
                    || ShadowDialog.getLatestDialog().isShowing(), 30000);
            if (shadowOf(start).peekNextStartedActivity() == null
                    && ShadowDialog.getLatestDialog().isShowing()) {
                viewer.accept(ShadowDialog.getLatestDialog());
                return null;
            }
        }
        if (shadowOf(start).peekNextStartedActivity() == null) {
            return null;
        }
        HomePageActivity home = next(start, HomePageActivity.class);
        if (start.isFinishing()) {
            controller.pause().stop().destroy();
        }
        runUntil(() -> false, 200);
        return home;
    }

    /** System.exit ends a process the host owns: it is recorded here instead. */
    private static void trapExit() {
        System.clearProperty(EXIT);
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            System.setSecurityManager(new ExitTrap());
        }
    }

    /** The status the app gave System.exit, or null while it runs. */
    public static String exitStatus() {
        return System.getProperty(EXIT);
    }

    private static class ExitTrap extends SecurityManager {
        @Override
        public void checkExit(int status) {
            boolean app = false;
            for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                app |= e.getClassName().startsWith("zte.com.cn.cmmb.logic");
            }
            if (!app) {
                return;
            }
            System.setProperty(EXIT, String.valueOf(status));
            throw new SecurityException("System.exit(" + status + ")");
        }

        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkPermission(java.security.Permission perm, Object context) {
        }
    }
}
