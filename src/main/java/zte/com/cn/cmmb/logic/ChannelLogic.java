/*
 * Fills caller-owned channel lists and decides what a channel click does. Each update method
 * clears the given list and then refills it, from the shared channel map, from the favourites
 * array kept by UIModelManage, or from DBManager's frequently played list. The caller's list
 * object therefore stays the same while its contents are replaced. clickPlayLogic checks the
 * network, then whether playing is allowed, then the channel's status, before it shows a dialog or
 * starts playback.
 */
package zte.com.cn.cmmb.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.service.DBManager;
import zte.com.cn.cmmb.uimodel.datastructure.FavoriteInfoNode;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;
import zte.com.cn.cmmb.util.DialogUtil;
import zte.com.cn.cmmb.util.IntentUtil;
import zte.com.cn.cmmb.util.LogUtil;

public class ChannelLogic {
    private static final String TAG = "-- " + "ChannelLogic" + " --";

    /**
     * Walks the favourites in stored order and keeps only ids that are present in allChannelMap.
     * Unknown ids are logged and skipped, so the list can be shorter than the favourites array,
     * and a null array leaves the list empty.
     */
    public static void updateFavoritesList(ArrayList<ServiceInfo> favoritesList) {
        LogUtil.i(TAG, "updateFavoritesIDList()");
        favoritesList.clear();
        FavoriteInfoNode[] favorateChannelArray = UIModelManage
                .getUIModelManage().getFavoriteInfoArray();
        if ((favorateChannelArray != null) && (FusionField.allChannelMap != null)) {
            for (int i = 0; i < favorateChannelArray.length; i++) {
                if (FusionField.allChannelMap.containsKey(favorateChannelArray[i].serviceID)) {
                    favoritesList.add(FusionField.allChannelMap
                            .get(favorateChannelArray[i].serviceID));
                } else {
                    LogUtil.e(TAG, "updateFavoritesList() error -> FusionField.allChannelMap is not channelid: " 
                                   + favorateChannelArray[i].serviceID);
                }
            }
        }

    }

    /**
     * Clearing first means repeated calls replace the contents rather than append to them; the
     * order follows the map's insertion order.
     */
    public static void updateAllList(ArrayList<ServiceInfo> allList) {
        LogUtil.i(TAG, "updateAllIDList()");
        allList.clear();
        if (FusionField.allChannelMap != null) {
            allList.addAll(FusionField.allChannelMap.values());
        }
    }
    /**
     * Refills the list with the most played channels DBManager holds (it needs a Context first).
     */
    public static void updateFrequentlyList(ArrayList<ServiceInfo> frequentlyList) {
        LogUtil.i(TAG, "updateFrequentlyIDList()");
        frequentlyList.clear();
        frequentlyList.addAll(DBManager.getInstance().obtainFrequently());
    }

    public static void initAllESGData() throws RuntimeException {
        UIModelManage.getUIModelManage().initAllChannelData();
    }

    /**
     * Checks run in order: no network shows message 9, a player that can't play shows message 10,
     * and otherwise the channel status decides. For example, status -2 shows message 7, status 0
     * shows the two-button message 112 with channelName, and 1 or any other value starts the play
     * activity for channelId.
     */
    public static void clickPlayLogic(Activity activity, String channelId, String channelName, 
            AlertDialog oneDialog, AlertDialog twoDialog, DialogInterface.OnClickListener clickListener) {
        if (!FusionField.hasNetwork) {
            DialogUtil.showAlertDialogOneButton(oneDialog, 9, clickListener);
        } else if (!FusionField.isCanPlay) {
            DialogUtil.showAlertDialogOneButton(oneDialog, 10, clickListener);
        } else {
            int status = UIModelManage.getUIModelManage().opinionCanPlay(channelId);
            switch (status) {
            case FusionCode.PLAY_CMMB_NOTPLAY:
            	DialogUtil.showAlertDialogOneButton(oneDialog, 7, clickListener);
                break;
            case FusionCode.PLAY_NO_BUY:
            	DialogUtil.showAlertDialog(twoDialog, 112, clickListener, channelName);
                break;
            default:
                IntentUtil.intentPlayActivity(activity, channelId);
                break;
            }
        }        
    }
}
