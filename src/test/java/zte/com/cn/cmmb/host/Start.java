package zte.com.cn.cmmb.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zte.com.cn.cmmb.ui.channel.HomePageActivity;
import zte.com.cn.cmmb.ui.start.StartActivity;
import zte.com.cn.cmmb.uimodel.ShadowUIModel;

/**
 * The program's start: launches StartActivity as the phone would, playing only the host's part,
 * and prints what each screen shows up to the channel list. The mode comes from the system
 * property cmmb.mode (6 MBBMS with SIM and network, 4 CMMB without SIM), the broadcast file
 * from cmmb.esg.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        int mode = Integer.parseInt(System.getProperty("cmmb.mode", "6"));
        Host.startProcess();
        Host.phone(mode);
        System.out.println("Broadcast file: " + ShadowUIModel.esgFile());
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        show(start);
        if (mode == 6) {
            Host.mmsConnected();
        }
        Host.runUntil(() -> shadowOf(start).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != null, 30000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show(dialog);
            if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            Host.runUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 30000);
        }
        Intent next = shadowOf(start).getNextStartedActivity();
        if (next == null) {
            System.out.println("The start stopped here.");
            return;
        }
        Activity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
        Host.runUntil(() -> false, 500);
        show(home);
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void show(AlertDialog dialog) {
        System.out.println("== dialog");
        print(dialog.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof Button ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText().toString();
            System.out.println(indent + kind);
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println(indent + "- row " + (i + 1));
                print(row, indent + "    ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
