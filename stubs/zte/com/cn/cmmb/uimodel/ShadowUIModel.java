/*
 * Stand-in for the CMMB tuner and its native libraries: a Robolectric shadow of UIModel's native
 * methods. It receives the ESG from a broadcast file (JSON, path from the system property
 * "cmmb.esg", default stubs/esg/sample.json relative to the working directory) and keeps a copy
 * of what it received in the work directory given by setWorkDir, which a later start loads. It
 * reports through the IUINotifyCallBack given to init(), on the caller's thread, once the work is
 * done.
 * Billing answers unpaid unless a test calls markPaid. Only the members UIModel declares.
 */
package zte.com.cn.cmmb.uimodel;

import android.telephony.TelephonyManager;
import android.view.Surface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.EBState;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.EsgResult;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.GBAResult;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.MobileTVResult;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.PlayerResult;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.PurchaseResult;
import zte.com.cn.cmmb.uimodel.datastructure.EBCondition;
import zte.com.cn.cmmb.uimodel.datastructure.EBMsg;
import zte.com.cn.cmmb.uimodel.datastructure.EBMsgHeader;
import zte.com.cn.cmmb.uimodel.datastructure.EsgDateTime;
import zte.com.cn.cmmb.uimodel.datastructure.EsgOneDaySchedule;
import zte.com.cn.cmmb.uimodel.datastructure.EsgPriceType;
import zte.com.cn.cmmb.uimodel.datastructure.FavoriteInfoNode;
import zte.com.cn.cmmb.uimodel.datastructure.IncludeServiceInfo;
import zte.com.cn.cmmb.uimodel.datastructure.ScheduleInfo;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceBelongBundle;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceBundleInfo;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;

@Implements(UIModel.class)
public class ShadowUIModel {

    public static final String ESG_PROPERTY = "cmmb.esg";
    public static final String DEFAULT_ESG = "stubs/esg/sample.json";
    /** The received ESG's copy, under the work directory. */
    public static final String STORED_ESG = "esg/sg/esg.json";
    /** Days of schedule handed out, today first (the app's day spinner and search use 3). */
    private static final int DAYS = 3;
    private static final int MAX_VOLUME = 15;
    private static final long MINUTE = 60000L;
    private static final Charset GBK = Charset.forName("GBK");

    // ---- what the ESG file holds, as last received ----
    private static class Channel {
        String id, name, genre, description, language, text, picture;
        int number, type;
        boolean free;
        final List<Programme> programmes = new ArrayList<>();
    }

    private static class Programme {
        String id, serviceId, title, description;
        long start, end;
        boolean free;
    }

    private static class Bundle {
        String id, name, description, currency, terms;
        int purchaseType, period;
        float price;
        boolean notLocal;
        final List<String> channels = new ArrayList<>();
    }

    private static class Eb {
        int uuid, level, status; // status 0 new, 1 read (EmergencyAdapter, EmergencyActivity)
        String promulgator, type, text;
        long date;
    }

    private static final Object LOCK = new Object();

    private static IUINotifyCallBack callback;
    private static int initFailCode;
    private static String lastError;

    private static boolean received;
    private static LinkedHashMap<String, Channel> channels = new LinkedHashMap<>();
    private static LinkedHashMap<String, Bundle> bundles = new LinkedHashMap<>();
    private static String welcome;
    private static int signal;

    private static final Set<String> paid = new HashSet<>();
    private static final LinkedHashMap<String, FavoriteInfoNode> favorites = new LinkedHashMap<>();
    private static final List<Eb> ebs = new ArrayList<>();
    private static final Set<Integer> ebSeen = new HashSet<>();

    /** serviceId -> window (0 main, 1 PIP) of the channels now playing. */
    private static final Map<String, Integer> playing = new HashMap<>();
    /** serviceId -> window it last played in. */
    private static final Map<String, Integer> lastWindow = new HashMap<>();
    /** serviceId -> surface last given by setWindow; surface -> window learnt at play. */
    private static final Map<String, Surface> surfaceOf = new HashMap<>();
    private static final Map<Surface, Integer> windowOfSurface = new IdentityHashMap<>();
    private static final Set<String> muted = new HashSet<>();

    private static int volume = MAX_VOLUME / 2;
    private static boolean speakerOn;
    private static String sgServer, proxy, workDir, userAgent, city;
    private static TelephonyManager telephonyManager;
    private static boolean scanning;

    @Resetter
    public static void reset() {
        synchronized (LOCK) {
            callback = null;
            initFailCode = 0;
            lastError = null;
            received = false;
            channels = new LinkedHashMap<>();
            bundles = new LinkedHashMap<>();
            welcome = null;
            signal = 0;
            paid.clear();
            favorites.clear();
            ebs.clear();
            ebSeen.clear();
            playing.clear();
            lastWindow.clear();
            surfaceOf.clear();
            windowOfSurface.clear();
            muted.clear();
            volume = MAX_VOLUME / 2;
            speakerOn = false;
            sgServer = proxy = workDir = userAgent = city = null;
            telephonyManager = null;
            scanning = false;
        }
    }

    // ================= helpers for tests =================

    /** The broadcast file the next ESG update reads. */
    public static File esgFile() {
        return new File(System.getProperty(ESG_PROPERTY, DEFAULT_ESG));
    }

    /** Marks a service bundle paid, as if it had been bought elsewhere. */
    public static void markPaid(String bundleId) {
        synchronized (LOCK) {
            paid.add(bundleId);
        }
    }

    /**
     * Delivers a new emergency message (level 1 to 4) as the tuner would: stored unread, dated
     * now, and reported with EB_NewMsgLevel1..4. Returns its uuid.
     */
    public static int broadcastEBMsg(int level, String promulgator, String type, String text) {
        if (level < 1 || level > 4) {
            throw new IllegalArgumentException("level must be 1..4: " + level);
        }
        Eb eb = new Eb();
        synchronized (LOCK) {
            int uuid = 0;
            for (int seen : ebSeen) {
                uuid = Math.max(uuid, seen);
            }
            eb.uuid = uuid + 1;
            eb.level = level;
            eb.promulgator = promulgator;
            eb.type = type;
            eb.text = text;
            eb.date = now();
            ebs.add(eb);
            ebSeen.add(eb.uuid);
        }
        report(IUINotifyCallBack.Model_EBState, EBState.EB_NewMsgLevel1 + level - 1);
        return eb.uuid;
    }

    /** The SG server ("host:port") last given to setNetInfo. */
    public static String getSgServer() {
        return sgServer;
    }

    /** The city last given to updateSGByCity. */
    public static String getCity() {
        return city;
    }

    /** The proxy ("host:port") last given to setNetInfo. */
    public static String getProxy() {
        return proxy;
    }

    /**
     * Makes init report this MobileTVResult code instead of success: Result_Faild (2),
     * Result_NoDevice (3) or Result_DevUnplugged (5). 0 makes init succeed again.
     */
    public static void failInit(int code) {
        initFailCode = code;
    }

    // ================= life cycle =================

    @Implementation
    protected int create() {
        return 0;
    }

    @Implementation
    protected int destroy() {
        synchronized (LOCK) {
            playing.clear();
            callback = null;
        }
        return 0;
    }

    @Implementation
    protected int init(IUINotifyCallBack callBack, int protoVersion) {
        if (callBack == null) {
            return -1;
        }
        int fail = initFailCode;
        synchronized (LOCK) {
            callback = callBack;
            lastError = fail == 0 ? null : "CMMB device init failed (" + fail + ")";
        }
        if (fail != 0) {
            report(IUINotifyCallBack.Model_InitStates, fail);
        } else {
            report(IUINotifyCallBack.Model_InitStates, MobileTVResult.Result_Success);
            report(IUINotifyCallBack.Model_InitStates, MobileTVResult.Result_NetWorkOK);
        }
        return 0;
    }

    @Implementation
    protected int deinit() {
        IUINotifyCallBack cb;
        synchronized (LOCK) {
            playing.clear();
            cb = callback;
            callback = null;
        }
        if (cb != null) {
            cb.UINotifyCallBack(IUINotifyCallBack.Model_UninitStates, MobileTVResult.Result_Success);
        }
        return 0;
    }

    @Implementation
    protected int startScan() {
        scanning = true;
        return 0;
    }

    @Implementation
    protected int cancelScan() {
        scanning = false;
        return 0;
    }

    @Implementation
    protected int setNetInfo(String sgServerAddr, String proxyAddr) {
        synchronized (LOCK) {
            sgServer = sgServerAddr;
            proxy = proxyAddr;
        }
        return 0;
    }

    @Implementation
    protected int setWorkDir(String path) {
        workDir = path;
        return 0;
    }

    @Implementation
    protected void setTelephonyManager(TelephonyManager telephonyMgr) {
        telephonyManager = telephonyMgr;
    }

    @Implementation
    protected int setCMMBUserAgent(String ua) {
        userAgent = ua;
        return 0;
    }

    @Implementation
    protected int startGBA() {
        lastError = null;
        report(IUINotifyCallBack.Model_CAStates, GBAResult.Auth_Success);
        return 0;
    }

    @Implementation
    protected String getErrorDescription() {
        return lastError;
    }

    // ================= ESG =================

    @Implementation
    protected int isEsgExist() {
        return storedEsg().isFile() ? 1 : 0;
    }

    @Implementation
    protected int updateESGRequest() {
        boolean ok = receive(esgFile(), true);
        report(IUINotifyCallBack.Model_ESGStates, ok ? EsgResult.Esg_UpdateSuccess : EsgResult.Esg_UpdateFailed);
        return 0;
    }

    @Implementation
    protected int updateSGByCity(String city) {
        ShadowUIModel.city = city;
        if (city == null || city.trim().isEmpty()) {
            lastError = "no city given";
            return -1;
        }
        return updateESGRequest();
    }

    @Implementation
    protected int getESGRequest() {
        boolean ok = receive(storedEsg(), false);
        report(IUINotifyCallBack.Model_ESGStates, ok ? EsgResult.Esg_LoadSucc : EsgResult.Esg_Faild);
        return 0;
    }

    @Implementation
    protected int resetESGInfo() {
        synchronized (LOCK) {
            storedEsg().delete();
            received = false;
            channels = new LinkedHashMap<>();
            bundles = new LinkedHashMap<>();
            welcome = null;
            signal = 0;
        }
        return 0;
    }

    @Implementation
    protected String getWelcomeInfo() {
        return welcome;
    }

    @Implementation
    protected int getSignalStrength() {
        int level = signal;
        report(IUINotifyCallBack.Model_GetSignal, level);
        return level;
    }

    @Implementation
    protected ServiceInfo[] getServiceInfoList() {
        synchronized (LOCK) {
            if (!received) {
                return null;
            }
            long now = now();
            List<ServiceInfo> list = new ArrayList<>();
            for (Channel c : channels.values()) {
                ServiceInfo si = new ServiceInfo();
                si.serviceID = c.id;
                si.name = c.name;
                si.serviceNumber = c.number;
                si.serviceType = c.type;
                si.freeToAir = c.free;
                si.clearToAir = c.free;
                si.genre = c.genre;
                si.description = c.description;
                si.language = c.language;
                si.Text = c.text;
                si.PictureURI = c.picture;
                si.isFavorate = favorites.containsKey(c.id);
                List<ServiceBelongBundle> in = new ArrayList<>();
                for (Bundle b : bundles.values()) {
                    if (b.channels.contains(c.id)) {
                        ServiceBelongBundle sbb = new ServiceBelongBundle();
                        sbb.serviceBundleID = b.id;
                        sbb.serviceBundleName = b.name;
                        in.add(sbb);
                    }
                }
                si.serviceBelongBundleList = in.toArray(new ServiceBelongBundle[0]);
                Programme cur = onAir(c, now);
                si.currentScheduleInfo = cur == null ? null : toSchedule(cur);
                list.add(si);
            }
            return list.toArray(new ServiceInfo[0]);
        }
    }

    @Implementation
    protected ScheduleInfo[] getServiceScheduleInfo(String channelID) {
        synchronized (LOCK) {
            Channel c = channels.get(channelID);
            if (c == null) {
                return null;
            }
            ScheduleInfo[] days = new ScheduleInfo[DAYS];
            for (int d = 0; d < DAYS; d++) {
                long from = midnight(d), to = midnight(d + 1);
                List<EsgOneDaySchedule> list = new ArrayList<>();
                for (Programme p : c.programmes) { // kept sorted by start
                    if (p.start >= from && p.start < to) {
                        list.add(toSchedule(p));
                    }
                }
                ScheduleInfo si = new ScheduleInfo();
                si.dayIndex = d;
                si.curDate = toEsg(from);
                si.oneDayScheduleList = list.toArray(new EsgOneDaySchedule[0]);
                si.oneDayCount = list.size();
                days[d] = si;
            }
            return days;
        }
    }

    @Implementation
    protected EsgOneDaySchedule getCurrentServiceScheduleInfo(String channelID) {
        synchronized (LOCK) {
            Channel c = channels.get(channelID);
            Programme p = c == null ? null : onAir(c, now());
            return p == null ? null : toSchedule(p);
        }
    }

    // ================= favorites =================

    @Implementation
    protected int addToFavorite(FavoriteInfoNode node) {
        if (node == null || node.serviceID == null) {
            return -1;
        }
        FavoriteInfoNode copy = new FavoriteInfoNode();
        copy.favoriteType = node.favoriteType;
        copy.serviceID = node.serviceID;
        copy.serviceName = node.serviceName;
        synchronized (LOCK) {
            favorites.put(copy.serviceID, copy);
        }
        return 0;
    }

    @Implementation
    protected int removeFromFavorite(String assetID) {
        synchronized (LOCK) {
            return favorites.remove(assetID) != null ? 0 : -1;
        }
    }

    @Implementation
    protected FavoriteInfoNode[] getFavoriteInfoList() {
        synchronized (LOCK) {
            List<FavoriteInfoNode> list = new ArrayList<>();
            for (FavoriteInfoNode f : favorites.values()) {
                FavoriteInfoNode copy = new FavoriteInfoNode();
                copy.favoriteType = f.favoriteType;
                copy.serviceID = f.serviceID;
                copy.serviceName = f.serviceName;
                list.add(copy);
            }
            return list.toArray(new FavoriteInfoNode[0]);
        }
    }

    // ================= billing (MBBMS) =================

    /**
     * mediaType 0 is a programme (scheduleID), 1 a channel (serviceID), 2 a bundle. Returns 1
     * when bought or free (the app's PLAY_OK), 0 when not bought (PLAY_NO_BUY), -1 when unknown.
     */
    @Implementation
    protected int queryPurchaseStatus(int mediaType, String assetID) {
        synchronized (LOCK) {
            switch (mediaType) {
            case 0:
                for (Channel c : channels.values()) {
                    for (Programme p : c.programmes) {
                        if (p.id.equals(assetID)) {
                            return p.free || channelPaid(c.id) ? 1 : 0;
                        }
                    }
                }
                return -1;
            case 1: {
                Channel c = channels.get(assetID);
                return c == null ? -1 : (c.free || channelPaid(c.id) ? 1 : 0);
            }
            case 2:
                return bundles.containsKey(assetID) ? (paid.contains(assetID) ? 1 : 0) : -1;
            default:
                return -1;
            }
        }
    }

    /** The bundles on offer, i.e. not bought. */
    @Implementation
    protected ServiceBundleInfo[] getPurchaseInfoList() {
        synchronized (LOCK) {
            if (!received) {
                return null;
            }
            List<ServiceBundleInfo> list = new ArrayList<>();
            for (Bundle b : bundles.values()) {
                if (!paid.contains(b.id)) {
                    list.add(toBundleInfo(b));
                }
            }
            return list.toArray(new ServiceBundleInfo[0]);
        }
    }

    /** The bought bundles: none unless a test marked one paid. */
    @Implementation
    protected ServiceBundleInfo[] getAllSubscriptionList() {
        synchronized (LOCK) {
            List<ServiceBundleInfo> list = new ArrayList<>();
            for (Bundle b : bundles.values()) {
                if (paid.contains(b.id)) {
                    list.add(toBundleInfo(b));
                }
            }
            return list.toArray(new ServiceBundleInfo[0]);
        }
    }

    @Implementation
    protected int subscribePurchaseItems(String[] purchaseIdList, int puCode) {
        lastError = "ordering is not available: billing answers unpaid";
        report(IUINotifyCallBack.Model_PurchaseStates, PurchaseResult.Purchs_Faild);
        return 0;
    }

    @Implementation
    protected int unsubscribePurchaseItems(String[] purchaseIdList, int puCode) {
        boolean ok;
        synchronized (LOCK) {
            int n = purchaseIdList == null ? 0 : Math.min(puCode, purchaseIdList.length);
            ok = n > 0;
            for (int i = 0; i < n; i++) {
                ok &= paid.contains(purchaseIdList[i]);
            }
            if (ok) {
                for (int i = 0; i < n; i++) {
                    paid.remove(purchaseIdList[i]);
                }
            }
            lastError = ok ? null : "not subscribed";
        }
        report(IUINotifyCallBack.Model_PurchaseStates, ok ? PurchaseResult.UnPurchs_Success : PurchaseResult.UnPurchs_Faild);
        return 0;
    }

    @Implementation
    protected int unsubscribleAllItems() {
        boolean ok;
        synchronized (LOCK) {
            ok = !paid.isEmpty();
            paid.clear();
            lastError = ok ? null : "no subscription";
        }
        report(IUINotifyCallBack.Model_PurchaseStates, ok ? PurchaseResult.UnPurchs_Success : PurchaseResult.UnPurchs_Faild);
        return 0;
    }

    @Implementation
    protected int updateSubscription() {
        report(IUINotifyCallBack.Model_PurchaseStates, PurchaseResult.Purchs_ReqSubscriptionSucc);
        return 0;
    }

    @Implementation
    protected int querySubscription() {
        report(IUINotifyCallBack.Model_PurchaseStates, PurchaseResult.Purchs_UpdateSubscriptionSucc);
        return 0;
    }

    // ================= playback =================

    @Implementation
    protected int setWindow(Surface surface, String serviceId) {
        synchronized (LOCK) {
            surfaceOf.put(serviceId, surface);
            Integer win = surface == null ? null : windowOfSurface.get(surface);
            if (win != null && playing.containsKey(serviceId)) {
                playing.put(serviceId, win); // main and PIP swapped their surfaces
                lastWindow.put(serviceId, win);
            }
        }
        return 0;
    }

    @Implementation
    protected int play(String serviceId, int nWin) {
        int win = nWin == 0 ? 0 : 1;
        int group = win == 0 ? IUINotifyCallBack.Model_PlayStates : IUINotifyCallBack.Model_PIPPlayStates;
        boolean known;
        synchronized (LOCK) {
            known = channels.containsKey(serviceId);
            if (known) {
                playing.values().removeIf(w -> w == win); // one channel per window
                playing.put(serviceId, win);
                lastWindow.put(serviceId, win);
                Surface s = surfaceOf.get(serviceId);
                if (s != null) {
                    windowOfSurface.put(s, win);
                }
            }
            lastError = known ? null : "no such channel in the ESG: " + serviceId;
        }
        report(group, known ? PlayerResult.Play_Success : PlayerResult.Play_Faild);
        return known ? 0 : -1;
    }

    @Implementation
    protected int stop(String serviceId) {
        Integer win;
        synchronized (LOCK) {
            if (!channels.containsKey(serviceId)) {
                return -1;
            }
            win = playing.remove(serviceId);
            if (win == null) {
                win = lastWindow.getOrDefault(serviceId, 0);
            }
        }
        report(win == 0 ? IUINotifyCallBack.Model_PlayStates : IUINotifyCallBack.Model_PIPPlayStates,
                PlayerResult.Stop_Success);
        return 0;
    }

    @Implementation
    protected int switchMute(String serviceId, int mutex) {
        if (serviceId == null) {
            return -1;
        }
        synchronized (LOCK) {
            if (mutex != 0) {
                muted.add(serviceId);
            } else {
                muted.remove(serviceId);
            }
        }
        return 0;
    }

    @Implementation
    protected int setCMMBSpeakerOn(boolean on, String serviceId) {
        speakerOn = on;
        return 0;
    }

    /** Writes a small BMP image of the playing channel (the app names its snapshots .bmp). */
    @Implementation
    protected int snapShot(String savePicPath, String serviceId) {
        synchronized (LOCK) {
            if (savePicPath == null || !playing.containsKey(serviceId)) {
                lastError = "channel not playing: " + serviceId;
                return -1;
            }
        }
        File file = new File(savePicPath);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        int w = 64, h = 48, rgb = serviceId.hashCode() & 0xffffff;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bmp(w, h, rgb));
        } catch (IOException e) {
            lastError = "snapshot not written: " + e.getMessage();
            return -1;
        }
        lastError = null;
        return 0;
    }

    // ================= volume =================

    @Implementation
    protected int setVolume(int vol) {
        if (vol < 0 || vol > MAX_VOLUME) {
            return -1;
        }
        volume = vol;
        return 0;
    }

    @Implementation
    protected int getVolume() {
        return volume;
    }

    /** Returns the new level. */
    @Implementation
    protected int increaseVolume() {
        synchronized (LOCK) {
            return volume = Math.min(MAX_VOLUME, volume + 1);
        }
    }

    /** Returns the new level. */
    @Implementation
    protected int decreaseVolume() {
        synchronized (LOCK) {
            return volume = Math.max(0, volume - 1);
        }
    }

    // ================= emergency broadcasts =================

    /** type is an EBCondition value (1 to 7, an enumeration, not bit flags). Newest first. */
    @Implementation
    protected EBMsg[] queryEBMsg(int type) {
        synchronized (LOCK) {
            List<Eb> found = new ArrayList<>();
            for (Eb eb : ebs) {
                boolean isNew = eb.status == 0, low = eb.level <= 2;
                boolean match;
                switch (type) {
                case EBCondition.CMMBEB_NEW_1_2: match = low && isNew; break;
                case EBCondition.CMMBEB_OLD_1_2: match = low && !isNew; break;
                case EBCondition.CMMBEB_NEW_3_4: match = !low && isNew; break;
                case EBCondition.CMMBEB_OLD_3_4: match = !low && !isNew; break;
                case EBCondition.CMMBEB_NEW_ALL: match = isNew; break;
                case EBCondition.CMMBEB_OLD_ALL: match = !isNew; break;
                case EBCondition.CMMBEB_ALL: match = true; break;
                default: return null;
                }
                if (match) {
                    found.add(eb);
                }
            }
            found.sort((a, b) -> Long.compare(b.date, a.date));
            EBMsg[] out = new EBMsg[found.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = toEBMsg(found.get(i));
            }
            return out;
        }
    }

    @Implementation
    protected int markEBMsgRead(EBMsg msg) {
        if (msg == null || msg.msgHeader == null) {
            return -1;
        }
        synchronized (LOCK) {
            for (Eb eb : ebs) {
                if (eb.uuid == msg.msgHeader.uuid) {
                    eb.status = 1;
                    return 0;
                }
            }
        }
        return -1;
    }

    /** The int is the message's uuid (EmergencyInfoActivity, EmergencyDeleteActivity). */
    @Implementation
    protected int deleteOneEBMsg(int uuid) {
        synchronized (LOCK) {
            return ebs.removeIf(eb -> eb.uuid == uuid) ? 0 : -1;
        }
    }

    @Implementation
    protected int deleteAllEBMsg() {
        synchronized (LOCK) {
            ebs.clear();
        }
        return 0;
    }

    // ================= internals =================

    private static void report(int msgType, int status) {
        IUINotifyCallBack cb = callback;
        if (cb != null) {
            cb.UINotifyCallBack(msgType, status);
        }
    }

    private static File storedEsg() {
        return new File(workDir, STORED_ESG);
    }

    /** Reads and parses an ESG file; on success it replaces the ESG, and keeps a copy if asked. */
    private static boolean receive(File file, boolean keep) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            JSONObject root = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            long now = now() / MINUTE * MINUTE;
            LinkedHashMap<String, Channel> chs = new LinkedHashMap<>();
            JSONArray ja = root.optJSONArray("channels");
            for (int i = 0; ja != null && i < ja.length(); i++) {
                JSONObject o = ja.getJSONObject(i);
                Channel c = new Channel();
                c.id = o.getString("id");
                c.number = o.optInt("number", i + 1);
                c.name = o.optString("name", c.id);
                c.free = o.optBoolean("free", true);
                c.type = o.optInt("type", 0);
                c.genre = o.optString("genre", "");
                c.description = o.optString("description", "");
                c.language = o.optString("language", "");
                c.text = o.optString("text", null);
                c.picture = o.optString("picture", null);
                JSONArray jp = o.optJSONArray("programmes");
                for (int k = 0; jp != null && k < jp.length(); k++) {
                    JSONObject q = jp.getJSONObject(k);
                    Programme p = new Programme();
                    p.serviceId = c.id;
                    p.id = q.optString("id", c.id + "-" + (k + 1));
                    p.title = q.optString("title", "");
                    p.description = q.optString("description", "");
                    p.free = q.optBoolean("free", c.free);
                    int day = q.optInt("day", 0);
                    p.start = time(q.getString("start"), day, now);
                    p.end = time(q.getString("end"), day, now);
                    if (p.end <= p.start) {
                        p.end = time(q.getString("end"), day + 1, now); // runs past midnight
                    }
                    c.programmes.add(p);
                }
                c.programmes.sort((a, b) -> Long.compare(a.start, b.start));
                chs.put(c.id, c);
            }
            LinkedHashMap<String, Bundle> bs = new LinkedHashMap<>();
            ja = root.optJSONArray("bundles");
            for (int i = 0; ja != null && i < ja.length(); i++) {
                JSONObject o = ja.getJSONObject(i);
                Bundle b = new Bundle();
                b.id = o.getString("id");
                b.name = o.optString("name", b.id);
                b.description = o.optString("description", "");
                b.purchaseType = o.optInt("purchaseType", 0);
                b.price = (float) o.optDouble("price", 0);
                b.currency = o.optString("currency", "CNY");
                b.period = o.optInt("period", 1);
                b.notLocal = o.optBoolean("notLocal", false);
                b.terms = o.optString("terms", null);
                JSONArray jc = o.optJSONArray("channels");
                for (int k = 0; jc != null && k < jc.length(); k++) {
                    b.channels.add(jc.getString(k));
                }
                bs.put(b.id, b);
            }
            List<Eb> newEbs = new ArrayList<>();
            ja = root.optJSONArray("emergency");
            for (int i = 0; ja != null && i < ja.length(); i++) {
                JSONObject o = ja.getJSONObject(i);
                Eb eb = new Eb();
                eb.uuid = o.getInt("uuid");
                eb.level = Math.max(1, Math.min(4, o.optInt("level", 4)));
                eb.promulgator = o.optString("promulgator", "");
                eb.type = o.optString("type", "");
                eb.text = o.optString("text", "");
                eb.status = o.optBoolean("read", false) ? 1 : 0;
                eb.date = time(o.optString("time", "now"), o.optInt("day", 0), now);
                newEbs.add(eb);
            }
            if (keep) {
                storedEsg().getParentFile().mkdirs();
                Files.write(storedEsg().toPath(), bytes);
            }
            synchronized (LOCK) {
                channels = chs;
                bundles = bs;
                welcome = root.optString("welcome", null);
                signal = Math.max(0, Math.min(5, root.optInt("signal", 0)));
                for (Eb eb : newEbs) { // a message already received (even if deleted) is not taken again
                    if (ebSeen.add(eb.uuid)) {
                        ebs.add(eb);
                    }
                }
                received = true;
                lastError = null;
            }
            return true;
        } catch (Exception e) { // IOException, JSONException, bad time
            lastError = "ESG not read from " + file.getPath() + ": " + e.getMessage();
            return false;
        }
    }

    /** "HH:mm" on the given day from today, or "now", "now+N", "now-N" in minutes. */
    private static long time(String s, int day, long now) {
        s = s.trim();
        if (s.startsWith("now")) {
            String rest = s.substring(3).trim();
            return now + (rest.isEmpty() ? 0 : Integer.parseInt(rest.replace("+", "").trim())) * MINUTE;
        }
        String[] hm = s.split(":");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(midnight(day));
        cal.add(Calendar.MINUTE, Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim()));
        return cal.getTimeInMillis();
    }

    /**
     * The wall clock, as the app reads it. Robolectric redirects System.currentTimeMillis() in
     * instrumented packages (this one) to its fake clock, while the app's own classes read the
     * real one; Calendar is not redirected.
     */
    private static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    private static long midnight(int dayFromToday) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, dayFromToday);
        return cal.getTimeInMillis();
    }

    private static EsgDateTime toEsg(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        EsgDateTime t = new EsgDateTime();
        t.year = cal.get(Calendar.YEAR);
        t.month = cal.get(Calendar.MONTH) + 1;
        t.day = cal.get(Calendar.DAY_OF_MONTH);
        t.hour = cal.get(Calendar.HOUR_OF_DAY);
        t.minute = cal.get(Calendar.MINUTE);
        t.second = cal.get(Calendar.SECOND);
        return t;
    }

    private static Programme onAir(Channel c, long now) {
        for (Programme p : c.programmes) {
            if (p.start <= now && now < p.end) {
                return p;
            }
        }
        return null;
    }

    private static boolean channelPaid(String serviceId) {
        for (Bundle b : bundles.values()) {
            if (paid.contains(b.id) && b.channels.contains(serviceId)) {
                return true;
            }
        }
        return false;
    }

    private static EsgOneDaySchedule toSchedule(Programme p) {
        EsgOneDaySchedule s = new EsgOneDaySchedule();
        s.serviceID = p.serviceId;
        s.scheduleID = p.id;
        s.title = p.title;
        s.description = p.description;
        s.startTime = toEsg(p.start);
        s.endTime = toEsg(p.end);
        long len = (p.end - p.start) / 1000;
        s.Duration = new EsgDateTime();
        s.Duration.hour = (int) (len / 3600);
        s.Duration.minute = (int) (len / 60 % 60);
        s.Duration.second = (int) (len % 60);
        s.live = true;
        s.freeToAir = p.free;
        s.clearToAir = p.free;
        return s;
    }

    private static ServiceBundleInfo toBundleInfo(Bundle b) {
        ServiceBundleInfo info = new ServiceBundleInfo();
        info.serviceBundleID = b.id;
        info.serviceBundleName = b.name;
        info.serviceBundleDescription = b.description;
        info.purchaseDataID = b.id;
        info.purchaseType = b.purchaseType;
        info.period = b.period;
        info.notlocal = b.notLocal ? 1 : 0;
        info.termAndCondition = b.terms;
        EsgPriceType price = new EsgPriceType();
        price.currency = b.currency;
        price.count = b.price;
        info.price = new EsgPriceType[] { price };
        List<IncludeServiceInfo> inc = new ArrayList<>();
        for (String id : b.channels) {
            IncludeServiceInfo isi = new IncludeServiceInfo();
            isi.serviceID = id;
            Channel c = channels.get(id);
            isi.serviceName = c == null ? id : c.name;
            inc.add(isi);
        }
        info.serviceIDList = inc.toArray(new IncludeServiceInfo[0]);
        return info;
    }

    /** The text goes out as GBK bytes: the app decodes EBMsg.text with new String(text, "GBK"). */
    private static EBMsg toEBMsg(Eb eb) {
        EBMsgHeader h = new EBMsgHeader();
        h.msgID = eb.uuid;
        h.uuid = eb.uuid;
        h.msgLevel = eb.level;
        h.promulgator = eb.promulgator;
        h.status = eb.status;
        h.type = eb.type;
        h.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(eb.date));
        EBMsg m = new EBMsg();
        m.msgHeader = h;
        m.text = eb.text.getBytes(GBK);
        return m;
    }

    /** A 24-bit BMP, bottom-up rows padded to 4 bytes. */
    private static byte[] bmp(int w, int h, int rgb) {
        int row = (w * 3 + 3) & ~3, size = 54 + row * h;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54);
        b.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(row * h).putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int y = h - 1; y >= 0; y--) {
            for (int x = 0; x < w; x++) {
                int p = pixel(y, h, rgb);
                b.put((byte) p).put((byte) (p >> 8)).put((byte) (p >> 16));
            }
            for (int pad = w * 3; pad < row; pad++) {
                b.put((byte) 0);
            }
        }
        return b.array();
    }

    /** The channel's colour, shaded top to bottom. */
    private static int pixel(int y, int h, int rgb) {
        int f = 128 + 127 * (h - y) / h;
        int r = ((rgb >> 16) & 0xff) * f / 255, g = ((rgb >> 8) & 0xff) * f / 255, b = (rgb & 0xff) * f / 255;
        return (r << 16) | (g << 8) | b;
    }
}
