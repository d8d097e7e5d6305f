/*
 * Wraps one shared eID service object (eidService) for worker-thread callers. Most public methods
 * run the worker-thread check and then ensureInitialized, which builds the service on first use
 * and waits for it to report ready, before forwarding to a single service method. Calls that read
 * card data, state or certificates also hold SEManager.SE_LOCK, so they are serialized with other
 * holders of that lock. EIDCardHolder is a separate process-wide cache of a card number, name and
 * picture that tells its listeners when its loaded flag flips. EIDState gives names to the
 * integers returned by getEidState and getSeEidState.
 */
package com.meizu.mznfcpay.eid.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.ImageUtil;
import com.meizu.mznfcpay.common.util.StringUtils;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.eid.model.EIDCardItem;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;
import com.ixlano.eidapi.b_2;
import com.ixlano.eidapi.c_2;
import com.ixlano.eidapi.d_2;
import com.ixlano.eidapi.e_2;

import java.util.concurrent.CopyOnWriteArraySet;

import log.Logger2;

public class EIDManager {
    /**
     * Eagerly created singleton; getInstance only returns this object.
     */
    public static final EIDManager INSTANCE = new EIDManager();

    /**
     * Stays null until the first ensureInitialized call, which assigns it under the EIDManager
     * class lock. hasEidCard reads it without initializing, so it needs an earlier call that went
     * through ensureInitialized.
     */
    public b_2 eidService;

    /**
     * Builds a multi-line log string that labels each getter of a d_2 or c_2 object, passing the
     * picture bytes through ImageUtil.toLogString instead of printing them. Any other value goes
     * through String.valueOf, so a null result logs as "null".
     */
    public static String describe(Object obj) {
        if (obj instanceof d_2) {
            d_2 info = (d_2) obj;
            return "SeIDInfo{ appletVersion=" + info.c() + " ,\n" + "cosVersion=" + info.f() + " ,\n" + "developer=" + info.g() + " ,\n" + "fwVersion=" + info.h() + " ,\n" + "idCarrier=" + info.j() + " ,\n" + "issuerOrg=" + info.k() + "}";
        } else if (obj instanceof c_2) {
            c_2 idCard = (c_2) obj;
            return "SeIDIDCard{ name=" + idCard.g() + " ,\n" + "cardNo=" + idCard.c() + " ,\n" + "sex=" + idCard.j() + " ,\n" + "picture=" + ImageUtil.toLogString(idCard.i()) + " ,\n" + "nationality=" + idCard.h() + " ,\n" + "address=" + idCard.a() + " ,\n" + "authority=" + idCard.b() + " ,\n" + "startDate=" + idCard.k() + " ,\n" + "endDate=" + idCard.e() + " ,\n" + "year=" + idCard.l() + " ,\n" + "month=" + idCard.f() + " ,\n" + "day=" + idCard.d() + "}";
        } else {
            return String.valueOf(obj);
        }
    }

    public static EIDManager getInstance() {
        return INSTANCE;
    }

    public static class EIDCardHolder {
        /**
         * Created lazily by the synchronized getInstance, so concurrent first callers share a
         * single holder.
         */
        public static EIDCardHolder INSTANCE = null;
        public Bitmap picture;
        public String cardNo;
        public String name;
        public boolean loaded;

        /**
         * A copy-on-write set lets setLoaded iterate while other threads add or remove listeners,
         * and adding the same listener twice keeps one entry.
         */
        public CopyOnWriteArraySet<StateListener> listeners = new CopyOnWriteArraySet<>();

        public static synchronized EIDCardHolder getInstance() {
            if (INSTANCE == null) {
                INSTANCE = new EIDCardHolder();
            }
            return INSTANCE;
        }

        /**
         * Null listeners are ignored here and in removeListener.
         */
        public void addListener(StateListener listener) {
            if (listener != null) {
                listeners.add(listener);
            }
        }

        /**
         * Drops every listener and nulls the number, name and picture, but leaves the loaded flag
         * as it is and notifies nobody.
         */
        public void clear() {
            listeners.clear();
            setCardNo(null);
            setName(null);
            setPicture(null);
        }

        public Bitmap getPicture() {
            return picture;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getName() {
            return name;
        }

        /**
         * False for both null and "".
         */
        public boolean hasCardNo() {
            return !TextUtils.isEmpty(cardNo);
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void removeListener(StateListener listener) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }

        public EIDCardHolder setPicture(Bitmap picture) {
            if (this.picture != null && this.picture.isRecycled()) {
                this.picture.recycle();
            }
            this.picture = picture;
            return this;
        }

        public EIDCardHolder setCardNo(String cardNo) {
            this.cardNo = cardNo;
            return this;
        }

        public EIDCardHolder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Listeners run on the calling thread, and only when the value actually changes; calling
         * setLoaded(true) twice in a row notifies them once.
         */
        public void setLoaded(boolean loaded) {
            if (this.loaded != loaded) {
                this.loaded = loaded;
                for (StateListener l : listeners) {
                    l.onLoadedChanged(loaded);
                }
            }
        }

        public interface StateListener {
            void onLoadedChanged(boolean loaded);
        }
    }

    public boolean verifyCard(long cardId) {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        return eidService.a(cardId);
    }

    public String getEidCode() {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        return eidService.j();
    }

    public boolean checkCardState(int cardId) {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        return eidService.m(cardId);
    }

    public int getCardStatus(long cardId) {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        return eidService.n(cardId);
    }

    /**
     * Reads with source 1 and counts a card only when its name and number are non-empty and its
     * picture byte array has at least one byte; any missing part gives false.
     */
    public boolean hasEidCard() {
        ThreadUtils.checkWorkerThread();
        synchronized (SEManager.SE_LOCK) {
            c_2 idCard = eidService.w(1);
            if (idCard != null) {
                String cardName = idCard.g();
                String cardNo = idCard.c();
                byte[] picBytes = idCard.i();
                if (!TextUtils.isEmpty(cardName) && !TextUtils.isEmpty(cardNo) && picBytes != null && picBytes.length > 0) {
                    return true;
                }
            }
            return false;
        }
    }

    public String getEncryptedData(long capabilityType, int type) {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        return eidService.p(capabilityType, type);
    }

    public String encryptData(long capabilityType, int source, byte[] data, int destType) {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        return eidService.q(capabilityType, source, data, destType);
    }

    /**
     * When DebugFlags.EID_DISABLED is set, returns null before the thread check and before any
     * service call.
     */
    public c_2 getIdCard(int source) {
        if (DebugFlags.EID_DISABLED) {
            return null;
        }
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        synchronized (SEManager.SE_LOCK) {
            c_2 res = eidService.w(source);
            if (Logger2.DEBUG) {
                Logger2.debug("EIDManager", "getEIDIDCard() ," + describe(res));
            }
            return res;
        }
    }

    public d_2 getEidInfo() {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        d_2 res = eidService.x();
        if (Logger2.DEBUG) {
            Logger2.debug("EIDManager", "getEIDInfo() ," + describe(res));
        }
        return res;
    }

    /**
     * Unlike getSeEidState, this rewrites an error state. Example: the service returns 0x2f (47)
     * and hasEidCard finds complete card data, so 3 is returned. The nested hasEidCard call takes
     * SE_LOCK again, which Java monitors allow on the same thread.
     */
    public int getEidState() {
        Logger2.info("EIDManager", "getEIDState()..");
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        synchronized (SEManager.SE_LOCK) {
            Logger2.info("EIDManager", "getEIDState() get Lock >>");
            int state = eidService.z();
            Logger2.info("EIDManager", "getEIDState() " + state);
            if (state == EIDState.ERROR.getState() && hasEidCard()) {
                // readable card data despite an error state counts as an installed certificate
                state = EIDState.INSTALLED_CERTIFICATE.getState();
            }
            return state;
        }
    }

    /**
     * Reads the code from the card database entry for CardAids.EID_AID, not from the service, and
     * makes no worker-thread check; it returns "" when no such card is stored.
     */
    public static String getAppEidCode() {
        EIDCardItem card = (EIDCardItem) CardDatabase.getCardByAid(CardAids.EID_AID);
        if (card != null) {
            synchronized (SEManager.SE_LOCK) {
                String appEIDCode = card.getAppEidCode();
                Logger2.info("EIDManager", "getAppEIDCode() " + appEIDCode);
                return appEIDCode;
            }
        } else {
            Logger2.info("EIDManager", "getAppEIDCode() no card found");
            return "";
        }
    }

    public String getRandomData() {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        String randomStr = eidService.r();
        Logger2.info("EIDManager", "getRandomData() " + randomStr);
        return randomStr;
    }

    /**
     * Returns the raw service state with no error override.
     */
    public int getSeEidState() {
        Logger2.info("EIDManager", "getSeEIDState()..");
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        synchronized (SEManager.SE_LOCK) {
            Logger2.info("EIDManager", "getSeEIDState() get Lock >>");
            int state = eidService.z();
            Logger2.info("EIDManager", "getSeEIDState() " + state);
            return state;
        }
    }

    /**
     * Initializes with the caller's context rather than the app context. The result is logged only
     * through StringUtils.toLogString.
     */
    public String getSecureFaceData(Context context, byte[] data) {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(context);
        String rep = eidService.s(data);
        Logger2.info("EIDManager", "getSecureFaceData " + StringUtils.toLogString(rep));
        return rep;
    }

    public String getDesensitizedIdData(int type) {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        synchronized (SEManager.SE_LOCK) {
            String desc = eidService.v(type);
            Logger2.info("EIDManager", "geteIDDesensitizedIDData() " + desc);
            return desc;
        }
    }

    public String getSecureIdData(String id) {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        synchronized (SEManager.SE_LOCK) {
            String rep = eidService.y(id);
            Logger2.info("EIDManager", "geteIDSecureIDData() " + rep);
            return rep;
        }
    }



    /** Starts the certificate's key agreement in the eID applet: its phase-1 packet, null when refused. */
    public String applyCertificate() {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        synchronized (SEManager.SE_LOCK) {
            return eidService.applyeIDCertificate();
        }
    }

    /** Hands a key-agreement reply of the server to the applet: its next packet, "" once the certificate is in, null when refused. */
    public String installCertificate(String cert) {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        synchronized (SEManager.SE_LOCK) {
            return eidService.installeIDCertificate(cert);
        }
    }

    public boolean isReady() {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());
        synchronized (SEManager.SE_LOCK) {
            return eidService.A();
        }
    }

    /**
     * The class lock ensures concurrent callers create just one service. If the service is not
     * ready, k is called once and D is polled. When the wait runs out, the method returns normally
     * and later calls proceed against a service that may still not be ready.
     */
    public final void ensureInitialized(Context context) {
        ThreadUtils.checkWorkerThread();

        synchronized (EIDManager.class) {
            if (eidService == null) {
                eidService = new b_2(context.getApplicationContext());
            }
            if (!eidService.D()) {
                eidService.k(context.getApplicationContext());

                // Polls every 200 ms from 10000 ms, so there are at most 50 sleeps, and at least
                // one sleep always happens after k.
                int timeout = 10 * 1000; // 10s
                do {
                    ThreadUtils.sleep(200);
                    timeout -= 200;
                } while (timeout > 0 && !eidService.D());
            }
        }
    }

    public e_2 getCardInfo(String cardAid) {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());

        return eidService.B(cardAid);
    }

    public String getCardData(String cardAid) {
        ThreadUtils.checkWorkerThread();
        ensureInitialized(MeizuPayApp.getAppContext());

        return eidService.C(cardAid);
    }

    /**
     * Maps the integer states of the service to constants; desp holds a Chinese description of
     * each.
     */
    public enum EIDState {
        UNKNOWN(0, "未知"),
        UNINSTALLED_APP(1, "未安装应用实例"),
        INSTALLED_APP(2, "已安装实例"),
        INSTALLED_CERTIFICATE(3, "已安装证书"),
        PERSONALIZED(4, "已完成个人化"),
        ERROR(0x2f, "未知错误");
        private int state;
        private String desp;

        EIDState(int state, String desp) {
            this.state = state;
            this.desp = desp;
        }

        public int getState() {
            return state;
        }

        public String desp() {
            return desp;
        }

        /**
         * Compares against the raw integer, so it can test any value returned by getEidState.
         */
        public boolean is(int state) {
            return state == this.state;
        }

        /**
         * Returns English labels: str(3) gives "Open Success", while an unmatched value such as 7
         * gives "Unknown error 7". UNKNOWN's own 0 also falls through to "Unknown error 0".
         */
        public static String str(int state) {
            if (state == UNINSTALLED_APP.getState()) {
                return "Uninstalled";
            } else if (state == INSTALLED_APP.getState()) {
                return "Installed";
            } else if (state == INSTALLED_CERTIFICATE.getState()) {
                return "Open Success";
            } else if (state == PERSONALIZED.getState()) {
                return "Personalized";
            } else if (state == ERROR.getState()) {
                return "Error";
            } else {
                return "Unknown error " + state;
            }
        }
    }
}
