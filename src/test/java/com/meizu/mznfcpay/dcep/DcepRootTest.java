package com.meizu.mznfcpay.dcep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.dcep.ui.DcepCreatingActivity;
import com.meizu.mznfcpay.dcep.ui.DcepDetailsActivity;
import com.meizu.mznfcpay.dcep.ui.DcepRootActivity;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.util.SeMemoryManager;
import com.meizu.mznfcpay.dcep.eventbus.DcepOpenEvent;
import com.valdavel.semanager.DCEPExportHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The hardware-wallet page checks the DCEP wallet app, sends the user there to add
 * a wallet, and goes on to the wallet's detail page once the app has added it through the SDK
 * helper (backend a stand-in on 127.0.0.1); the creating page waits for the same event.
 */
@RunWith(RobolectricTestRunner.class)
public class DcepRootTest {
    private static final String WALLET_APP = "cn.gov.pbc.dcep";
    private static final String AID = "A000000632444345504143434F554E54";

    private Application app;
    private ActivityController<?> controller;
    private int savedFreeMemory;

    @Before
    public void setUp() {
        app = EntranceStandIns.phone(true);
        savedFreeMemory = ReflectionHelpers.getField(SeMemoryManager.getInstance(), "freeMemory");
        seFreeMemory(300000);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        shadowOf(app.getPackageManager()).deletePackage(WALLET_APP);
        seFreeMemory(savedFreeMemory);
        EntranceStandIns.leave(app);
    }

    /** The SE's free memory as last read. */
    private static void seFreeMemory(int bytes) {
        ReflectionHelpers.setField(SeMemoryManager.getInstance(), "freeMemory", bytes);
    }

    private void installWalletApp(boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = WALLET_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WALLET_APP;
        info.applicationInfo.enabled = enabled;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(WALLET_APP, WALLET_APP + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private DcepRootActivity openRoot() {
        ActivityController<DcepRootActivity> root = Robolectric.buildActivity(DcepRootActivity.class,
                DcepRootActivity.createIntent(app, "card_list")).setup();
        controller = root;
        return root.get();
    }

    private static void tapAdd(DcepRootActivity activity) {
        activity.findViewById(R.id.main_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aWalletAddedInTheWalletAppOpensItsDetailPage() throws Exception {
        installWalletApp(true);
        DcepRootActivity activity = openRoot();
        tapAdd(activity);

        Intent wallet = shadowOf(activity).getNextStartedActivity();
        assertEquals(WALLET_APP, wallet.getComponent().getPackageName());
        assertEquals("dcep_root", wallet.getStringExtra("from"));

        // the wallet app adds its hardware wallet through the SDK (a binder thread); the backend
        // checks requests signed with the app's certificate
        try (java.io.InputStream cert = getClass().getResourceAsStream("/com/meizu/mznfcpay/signing-cert.der")) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new android.content.pm.Signature[]{new android.content.pm.Signature(cert.readAllBytes())};
        }
        try (BackendStandIn backend = new BackendStandIn()) {
            backend.answer("/bus/verifySign.do", call -> "{\"code\":200,\"message\":\"\",\"value\":null}");
            backend.answer("/dcep/updateWallet.do", call -> "{\"code\":200,\"message\":\"\",\"value\":\""
                    + call.form.get("wallet_id") + "\"}");
            DCEPExportHelper helper = new DCEPExportHelper();
            helper.setAppPackage(WALLET_APP);
            AtomicInteger result = new AtomicInteger(-100);
            Thread binder = new Thread(() -> result.set(
                    helper.addHardwareWallet("ctx-1", AID, "0001", "C0001", "sig", "data", null)));
            binder.start();
            EntranceStandIns.await(() -> !binder.isAlive());
            assertEquals(0, result.get());
            assertEquals("ctx-1", backend.lastCall.form.get("wallet_id"));
        }

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DcepDetailsActivity.class.getName(), detail.getComponent().getClassName());
        DcepCardItem card = detail.getParcelableExtra(BaseCardDetailActivity.EXTRA_CARD_ITEM);
        assertEquals("ctx-1", card.getWalletId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingWalletAppIsFoundInTheStoreADisabledOneInSettings() {
        // the store can show the wallet app's page
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, details);

        DcepRootActivity activity = openRoot();
        tapAdd(activity);
        AlertDialog dialog = dialog();
        assertEquals(app.getString(R.string.dcep_wallet_not_installed), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + WALLET_APP), next.getData());

        installWalletApp(false);
        // the button counts a tap again once the click guard's 800 ms have passed
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        tapAdd(activity);
        dialog = dialog();
        assertEquals(app.getString(R.string.dcep_wallet_service_disabled), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + WALLET_APP, next.getDataString());
    }

    @Test
    public void littleRoomOnTheSeAsksFirstAndSignedOutSignsIn() {
        shadowOf(android.accounts.AccountManager.get(app)).removeAllAccounts();
        installWalletApp(true);
        seFreeMemory(5000);
        DcepRootActivity activity = openRoot();
        tapAdd(activity);

        AlertDialog dialog = dialog();
        assertEquals(app.getString(R.string.se_memory_low_tip), message(dialog));
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // going on: no account yet, so the sign-in page comes before the wallet app
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.meizu.account", login.getComponent().getPackageName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theCreatingPageWaitsForTheWalletThenShowsIt() {
        ActivityController<DcepCreatingActivity> creating = Robolectric.buildActivity(DcepCreatingActivity.class,
                new Intent(app, DcepCreatingActivity.class)).setup();
        controller = creating;
        DcepCreatingActivity activity = creating.get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("CarKeyCreatingFragment"));

        DcepOpenEvent.postResult(null, "not yet");
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        DcepCardItem card = new DcepCardItem();
        card.setCardAid(AID);
        card.setWalletId("ctx-2");
        DcepOpenEvent.postResult(card, null);
        ShadowLooper.idleMainLooper();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DcepDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(DcepOpenEvent.SUCCESS, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
