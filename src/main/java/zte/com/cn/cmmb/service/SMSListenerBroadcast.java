/*
 * An owner supplies a Handler and registers an instance with getintentFilter. On an incoming SMS
 * the dialog is shown before the message is parsed, and the sender address and selection are kept
 * in fields for the later button click. On screen off, when isClickMute is false and getCurrntVox
 * returns 0, TVPlayLogic.openVoxLogic is called and TVPlayActivity is flagged as screen off. On
 * the positive button, msgListener looks up that sender's SMS in the provider to choose which
 * messaging screen to start.
 */
package zte.com.cn.cmmb.service;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.util.Log;

import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.TVPlayLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.ui.tvplay.TVPlayActivity;
import zte.com.cn.cmmb.util.DialogUtil;

/**
 * Listens for SMS, screen-off and volume-change broadcasts. For an incoming SMS it shows dialog
 * LOGIC_RECEVICE_SMS, and on confirm it opens the messaging app at that sender's messages.
 */
public class SMSListenerBroadcast extends BroadcastReceiver {
    /**
     * Stays null until the first SMS arrives; a click before that queries the provider with no
     * filter.
     */
    private String where;

    // address of the last received SMS, bound to the "where" selection
    private String senderAddress;

    /**
     * Context of the latest broadcast, reused by the dialog click to reach the content resolver
     * and start activities.
     */
    private Context cx;

    /**
     * Thread id of the matched SMS; like id, it is set only on a single-row match and cleared
     * after a view is started.
     */
    private int theadId = 0;

    /**
     * 0 means no single SMS matched, which makes the click start the messaging app instead of a
     * conversation.
     */
    private int id = 0;

    /**
     * Built once and reused for every later SMS.
     */
    private AlertDialog twoDialog;

    /**
     * Receives VOLUME_CHANGED messages, so it must be non-null when volume broadcasts arrive.
     */
    private Handler mHandler;

    public SMSListenerBroadcast(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        cx = context;
        if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
            if (twoDialog == null) {
                twoDialog = new AlertDialog.Builder(context).create();
            }
            DialogUtil.showAlertDialog(twoDialog, DialogUtil.LOGIC_RECEVICE_SMS, msgListener);

            // Each PDU becomes one SmsMessage; only the first one's sender is kept.
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");
            SmsMessage[] messages = new SmsMessage[pdus.length];
            for (int i = 0; i < messages.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }

            Log.e("lky", messages[0].getOriginatingAddress() + "," + messages[0].getStatus());
            // String.valueOf turns a null address into the text "null" rather than leaving the
            // field null.
            senderAddress = String.valueOf(messages[0].getOriginatingAddress());
            where = "address=?";
            Log.e("lky", "where = " + where);
        }
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            Log.e("lky", "android.intent.action.SCREEN_OFF FusionField.isClickMute = "
                    + FusionField.isClickMute);
            if (!FusionField.isClickMute
                    && UIModelManage.getUIModelManage().getCurrntVox() == 0) {
                Log.e("lky", "isScreenOff openVoxLogic");
                TVPlayLogic.openVoxLogic();
                TVPlayActivity.isScreenOff = true;
            }
        }
        if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            // Volume changes are forwarded to the owner's handler as VOLUME_CHANGED.
            mHandler.sendEmptyMessage(FusionMessageCode.VOLUME_CHANGED);
        }
    }

    /**
     * Filter for received SMS, screen off and volume changes.
     */
    public static IntentFilter getintentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        return intentFilter;
    }

    private DialogInterface.OnClickListener msgListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int witch) {
            switch (witch) {
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // get sms info
                ContentResolver resv = cx.getContentResolver();
                if (resv != null) {
                    String[] projection = new String[] { "_id", "thread_id", "address" };
                    // Without an earlier SMS, where is null and no arguments are bound, so every
                    // SMS row is read, newest first.
                    String[] whereArgs = where == null ? new String[] {}
                            : new String[] { senderAddress };
                    Cursor cur = resv.query(Uri.parse("content://sms"), projection, where,
                            whereArgs, "date desc");
                    if (cur.moveToFirst()) {
                        // id is 0 on entry, since it starts at 0 and is reset after each launch;
                        // it is filled only when the result has exactly one row, so three messages
                        // from the same sender leave it 0 and the fallback below runs.
                        if (cur.isLast()) {
                            int idIndex = cur.getColumnIndex("_id");
                            int threadIdIndex = cur.getColumnIndex("thread_id");
                            int addressIndex = cur.getColumnIndex("address");
                            theadId = cur.getInt(threadIdIndex);
                            id = cur.getInt(idIndex);
                            String address = cur.getString(addressIndex);
                            Log.e("lky", "id = " + id);
                            Log.e("lky", "address = " + address);
                        }
                    }
                    cur.close();
                    // The system setting SMS_CURR_MODE, default 0, picks the screen: 1 opens the
                    // BoxList activity of com.android.mms, and any other value opens the
                    // conversation for theadId.
                    int Modal = Settings.System.getInt(resv, "SMS_CURR_MODE", 0);
                    Log.e("lky", "msgListener Modal = " + Modal);
                    Log.e("lky", "msgListener id = " + id);
                    if (id != 0) {
                        Intent intent;
                        if (Modal == 1) {
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.mms",
                                    "com.android.mms.ui.BoxList");
                            cx.startActivity(intent);
                        } else {
                            Log.e("lky", "msgListener theadId = " + theadId);
                            Intent in = new Intent();
                            in.setAction(Intent.ACTION_VIEW);
                            in.setData(Uri.parse("content://mms-sms/conversations/" + theadId));
                            cx.startActivity(in);
                        }

                        // Cleared so that only a fresh single match on a later click opens a
                        // conversation again.
                        id = 0;
                        theadId = 0;
                    } else {
                        // With no single match, the messaging app is started at its launch screen.
                        Intent in = cx.getPackageManager().getLaunchIntentForPackage(
                                "com.android.mms");

                        cx.startActivity(in);
                    }
                    // The dialog is dismissed only when a content resolver was available;
                    // otherwise it stays open.
                    dialog.dismiss();
                }
                break;
            default:
                break;
            }
        }
    };
}
