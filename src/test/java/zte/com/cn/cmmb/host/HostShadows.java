package zte.com.cn.cmmb.host;

import android.app.TabActivity;
import android.net.ConnectivityManager;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host parts in place of Robolectric's own: the phone's connectivity service grants the MMS
 * feature and its route, and tabs run the platform's real TabActivity and TabHost code (no
 * implementations here) instead of Robolectric's detached fakes.
 */
public class HostShadows {

    @Implements(ConnectivityManager.class)
    public static class Connectivity extends ShadowConnectivityManager {
        @Implementation
        protected int startUsingNetworkFeature(int networkType, String feature) {
            return 1; // request started: the network comes up later, by broadcast
        }

        @Implementation
        protected int stopUsingNetworkFeature(int networkType, String feature) {
            return 1;
        }

        @Implementation
        protected boolean requestRouteToHost(int networkType, int hostAddress) {
            return getNetworkInfo(networkType) != null && getNetworkInfo(networkType).isConnected();
        }
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
