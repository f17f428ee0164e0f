package zte.com.cn.cmmb.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        System.out.println("Broadcast file: " + ShadowUIModel.esgFile());
        Host.keepStoredData(); // a later start loads the ESG an earlier one stored
        Activity home = Host.boot(mode, Start::show);
        if (home != null) {
            show(home);
        }
    }

    private static void show(Object screen) {
        if (screen instanceof Activity) {
            show((Activity) screen);
        } else {
            System.out.println("== dialog");
            print(((AlertDialog) screen).getWindow().getDecorView(), "  ");
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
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
