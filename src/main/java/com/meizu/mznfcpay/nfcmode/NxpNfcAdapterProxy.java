/*
 * Switches which NFC technologies (A, B, F as a 3-bit mask) the device listens on for card
 * emulation, through a vendor adapter class reached by reflection. A lazily created singleton
 * looks up that adapter and one of two setter methods. setTypeAbfInternal checks the adapter, the
 * method and the NFC state, then calls the setter on a new thread under a class-wide lock,
 * re-initialising and retrying once on failure. onCardSelected picks the mask for a card AID,
 * resetToDefault feeds it the default card's AID, and setAbfMask applies a raw mask.
 */
package com.meizu.mznfcpay.nfcmode;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.NfcHelper;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.DefaultCardUtils;
import com.meizu.mznfcpay.util.PaymentDefaultUtils;

import org.joor.Reflect;

import java.lang.reflect.Method;

public class NxpNfcAdapterProxy
implements AbfMaskCodes {
    private static NxpNfcAdapterProxy instance;
    private Object nxpAdapter;
    private Method typeAbfMethod;
    private Method listenTechMethod;
    /**
     * Last mask that a worker thread applied without error; written under the class lock.
     */
    private static Integer lastAbfMask = null;

    public static NxpNfcAdapterProxy getInstance(Context context) {
        if (instance == null) {
            instance = new NxpNfcAdapterProxy(context.getApplicationContext());
        }
        return instance;
    }

    private NxpNfcAdapterProxy(Context context) {
        this.init(context);
    }

    private void init(Context context) {
        NfcAdapter nfcAdapter = NfcHelper.getNfcAdapter(context);
        if (nfcAdapter == null) {
            Logger.withTag("NxpNfcAdapterProxy").error("init() Can not get nfc adapter.");
        } else {
            try {
                Class<?> nxpAdapterCls = Class.forName("com.ralvelor.nfc.NxpNfcAdapter");
                // Obtains the vendor adapter from its static factory, passing the platform
                // NfcAdapter.
                this.nxpAdapter = Reflect.on(nxpAdapterCls).call("getNxpNfcAdapter", nfcAdapter).get();
                try {
                    this.typeAbfMethod = nxpAdapterCls.getMethod("setTypeABFMask", Integer.TYPE, Integer.TYPE);
                }
                catch (NoSuchMethodException e) {
                    Logger.withTag("NxpNfcAdapterProxy").debug("init() NoMethod: setTypeABF()");
                }
                // setTypeABFMask is preferred; SetListenTechMask is looked up only when it is
                // missing. If that lookup throws, the catch below leaves both methods null and
                // every later apply stops at the no-method check.
                if (this.typeAbfMethod == null) {
                    this.listenTechMethod = nxpAdapterCls.getMethod("SetListenTechMask", Integer.TYPE, Integer.TYPE);
                }
            }
            catch (Exception e) {
                Logger.withTag("NxpNfcAdapterProxy").debug("init() Init nxp nfc adapter failed:" + e.getMessage());
            }
        }
        if (this.nxpAdapter == null) {
            Logger.withTag("NxpNfcAdapterProxy").error("init() Can not get nxp nfc adapter.");
        }
    }

    private void applyAbfMask(final int abfMask) {
        this.setTypeAbfInternal(abfMask, false);
    }

    private void setTypeAbfInternal(final int abfMask, final boolean isRetry) {
        if (this.nxpAdapter == null) {
            Logger.withTag("NxpNfcAdapterProxy").debug("setTypeABFInternal() mNNfcAdapter == null, break!");
            return;
        }
        // These checks run on every call, so an adapter or NFC state that changed since init makes
        // the call return without doing anything.
        if (NfcHelper.getNfcAdapter(MeizuPayApp.getContext()) == null) {
            Logger.withTag("NxpNfcAdapterProxy").debug("setTypeABFInternal() mNfcAdapter == null, break!");
            return;
        }
        if (this.typeAbfMethod == null && this.listenTechMethod == null) {
            Logger.withTag("NxpNfcAdapterProxy").info("setTypeABFInternal() No method, break!");
            return;
        }
        if (!NfcUtils.isNfcEnabled(MeizuPayApp.getContext())) {
            Logger.withTag("NxpNfcAdapterProxy").debug("setTypeABFInternal() NFC is disabled, break!");
            return;
        }
        // The setter runs off the caller's thread, and the class lock lets only one mask change
        // run at a time.
        new Thread(new Runnable(){

            @Override
            public void run() {
                synchronized (NxpNfcAdapterProxy.class) {
                    try {
                        if (NxpNfcAdapterProxy.this.typeAbfMethod != null) {
                            NxpNfcAdapterProxy.this.typeAbfMethod.invoke(NxpNfcAdapterProxy.this.nxpAdapter, abfMask, 1);
                        } else {
                            // The fallback setter takes the converted mask from toNxpMask rather
                            // than the raw A/B/F bits.
                            NxpNfcAdapterProxy.this.listenTechMethod.invoke(NxpNfcAdapterProxy.this.nxpAdapter, NxpNfcAdapterProxy.toNxpMask(abfMask), 1);
                        }
                        lastAbfMask = abfMask;
                        Logger.withTag("NxpNfcAdapterProxy").info("setTypeABFInternal() switch ce mode success: " + AbfFormatter.toAbfString(abfMask));
                    }
                    catch (Exception ex) {
                        Logger.withTag("NxpNfcAdapterProxy").error("setTypeABFInternal() switch ce mode fail:" + ex.getMessage());
                        // On the first failure, re-acquire the adapter and try once more
                        if (!isRetry) {
                            NxpNfcAdapterProxy.this.init(MeizuPayApp.getContext());
                            NxpNfcAdapterProxy.this.setTypeAbfInternal(abfMask, true);
                        }
                    }
                    return;
                }
            }
        }).start();
    }

    // Converts an A/B/F mask into the value expected by SetListenTechMask
    private static int toNxpMask(int abf) {
        switch (abf & 7) {
            case 1: {
                return 1;
            }
            case 4: {
                return 4;
            }
            case 2: {
                return 5;
            }
            case 5: {
                return 7;
            }
            case 6: {
                return 2;
            }
            case 3: {
                return 6;
            }
        }
        return 3;
    }

    private void setTypeAbfForCard(BaseCardItem card) {
        if (card == null) {
            Logger.withTag("NxpNfcAdapterProxy").debug("setTypeABF() no card found, break!");
            return;
        }
        if (card == null || !card.isNfcCard()) {
            Logger.withTag("NxpNfcAdapterProxy").debug("setTypeABF() not NFC card, break!");
            return;
        }
        int abf = 0;
        // Type 1 is cast to BusCardItem and type 4 to EntranceCardItem; type 0 gets F only and any
        // other type gets all three bits.
        switch (card.getCardType()) {
            case 1: {
                abf = ((BusCardItem)card).getTypeABF();
                // A bus card whose mask has no A/B/F bits, such as 0 or 8, falls back to 7.
                if ((abf & 7) != 0) break;
                abf = 7;
                break;
            }
            case 4: {
                EntranceCardItem entranceCard = (EntranceCardItem)card;
                // The entrance card's mask is used as is, with no fallback for 0.
                abf = entranceCard.getABF();
                break;
            }
            case 0: {
                abf = 1;
                break;
            }
            default: {
                abf = 7;
            }
        }
        Logger.withTag("NxpNfcAdapterProxy").debug("setTypeABF() [" + AbfFormatter.toAbfString(abf) + "] for " + card.getCardName());
        this.applyAbfMask(abf);
    }

    public static void setAbfMask(int abf) {
        NxpNfcAdapterProxy nxp = NxpNfcAdapterProxy.getInstance(MeizuPayApp.getContext());
        nxp.applyAbfMask(abf);
    }

    public static void onCardSelected(String aid) {
        // Starts at F only; it is widened to 7 below when no AID resolves to a card.
        int abfAuto = 1;
        boolean hasCards = !CardStore.getAllCards().isEmpty();
        boolean explicitPay = PaymentDefaultUtils.isDefaultPaymentApp(MeizuPayApp.getContext());
        if (!TextUtils.isEmpty(aid)) {
            BaseCardItem card = CardStore.getCardByAid(aid);
            if (card == null) {
                // Example: cards are stored and this app is the default payment app, so F (1) is
                // applied; with no cards or another default app, 7 is applied.
                if (!hasCards || !explicitPay) {
                    abfAuto = 7;
                }
                NxpNfcAdapterProxy.setAbfMask(abfAuto);
            } else if (card instanceof EntranceCardItem && card.needAuth()) {
                NxpNfcAdapterProxy.setAbfMask(1);
            } else {
                NxpNfcAdapterProxy proxy = NxpNfcAdapterProxy.getInstance(MeizuPayApp.getContext());
                proxy.setTypeAbfForCard(card);
            }
        } else {
            if (!hasCards || !explicitPay) {
                abfAuto = 7;
            }
            NxpNfcAdapterProxy.setAbfMask(abfAuto);
        }
    }

    public static void resetToDefault() {
        // An empty default AID takes the no-AID branch of onCardSelected.
        NxpNfcAdapterProxy.onCardSelected(DefaultCardUtils.getDefaultCardAid());
    }

}
