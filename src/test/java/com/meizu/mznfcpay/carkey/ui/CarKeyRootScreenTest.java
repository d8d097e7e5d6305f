/*
 * Robolectric tests of CarKeyRootActivity, with CarKeyStandIns standing in for the car-key backend
 * and the digital key framework. setUp marks the card sync as done and not running, and tearDown
 * clears the synced flag so later tests start without it. action builds the pairing intent, start
 * resolves it through the package manager before launching, and row finds a brand's row by its
 * subtype. The tests cover the brand list routing to an app-store page, a double tap that
 * personalizes once, a chosen model overriding the link's model, an invalid pairing link with a
 * stored key, and the row of brand 128 on a TEE phone without StrongBox.
 */
package com.meizu.mznfcpay.carkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.mznfcpay.widget.AddCardListItemView;
import com.meizu.nfcpay.cardaid.CardAids;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pairing.CardKeyIntentFactory;

/**
 * The car-key home (CarKeyRootActivity), started by its action
 * com.meizu.mznfcpay.ACTION_START_DK_PAIRING, with the car-key backend and the digital key
 * framework as stand-ins (CarKeyStandIns): the brand list, routing to a car maker's app that is
 * missing (its app-store page), and a pairing link that is not valid (a pairing link held by the
 * page sends every brand's key through the pairing path, so the list test opens the page plainly).
 */
@RunWith(RobolectricTestRunner.class)
public class CarKeyRootScreenTest {
    /**
     * Brand id of the rows looked up below, and the maker app package the store link must name.
     */
    private static final int GEELY = 97;
    private static final String GEELY_APP = "com.geely.consumer";
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();

    @Before
    public void setUp() throws Exception {
        SyncStateStore.setCardSynced(standIns.app);
        SyncStateStore.setCardSyncing(standIns.app, false);
    }

    @After
    public void tearDown() {
        SyncStateStore.clearCardSynced(standIns.app);
    }

    private static Intent action(String pairingUrl) {
        // The package is set so the action resolves only inside this app; the extras carry the
        // pairing link and the "from" source.
        return new Intent("com.meizu.mznfcpay.ACTION_START_DK_PAIRING")
                .setPackage("com.meizu.mznfcpay")
                .putExtra("pairingUrl", pairingUrl)
                .putExtra("from", "Message");
    }

    private CarKeyRootActivity start(Intent intent) {
        ResolveInfo resolved = standIns.app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the action names the car-key home", resolved);
        // The class name is taken from the resolved activity, so the page launched is the one the
        // manifest declares for the action.
        intent.setClassName(standIns.app, resolved.activityInfo.name);
        ActivityController<CarKeyRootActivity> controller =
                Robolectric.buildActivity(CarKeyRootActivity.class, intent).setup();
        // The page's first posted work runs before the test inspects it.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Every child of card_container is cast to AddCardListItemView, so any other kind of child
     * would throw. Returns null when no row has the brand id as subtype.
     */
    static AddCardListItemView row(CarKeyRootActivity activity, int brandId) {
        LinearLayout list = activity.findViewById(R.id.card_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            AddCardListItemView row = (AddCardListItemView) list.getChildAt(i);
            if (row.getSubType() == brandId) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void brandListRoutesToTheMissingMakerAppsStorePage() {
        // the phone's app store shows app pages
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
                "mstore://details?package_name=%s&source_apkname=%s", GEELY_APP, standIns.app.getPackageName())));
        ResolveInfo storeInfo = new ResolveInfo();
        storeInfo.activityInfo = new ActivityInfo();
        storeInfo.activityInfo.packageName = "com.meizu.mstore";
        storeInfo.activityInfo.name = "com.meizu.mstore.DetailsActivity";
        shadowOf(standIns.app.getPackageManager()).addResolveInfoForIntent(store, storeInfo);

        // opened from the wallet (no pairing link): the brand list
        ActivityController<CarKeyRootActivity> controller = Robolectric.buildActivity(CarKeyRootActivity.class,
                CarKeyRootActivity.buildIntent(standIns.app, "car_key_home")).setup();
        ShadowLooper.idleMainLooper();
        CarKeyRootActivity activity = controller.get();

        // every supported brand with a key kind it offers has a row; no stored key is needed
        AddCardListItemView geely = row(activity, GEELY);
        assertNotNull(geely);
        // The row count equals pendingCount, so every pending row was added and nothing extra.
        assertEquals(activity.pendingCount, ((LinearLayout) activity.findViewById(R.id.card_container)).getChildCount());
        // Geely's row appears with no stored Geely key, so the list does not depend on stored
        // keys.
        assertTrue(CarKeyUtils.getCarKeysByBrand(GEELY, false).isEmpty());

        // Geely's own key (family 1) needs the maker's app, which is missing: install it?
        geely.findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Confirming the install dialog leads to the started ACTION_VIEW intent that is checked
        // below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(GEELY_APP, next.getData().getQueryParameter("package_name"));
    }

    @Test
    public void oneTapOnADigitalKeyRowStartsTheOpenFlowOnce() {
        ActivityController<CarKeyRootActivity> controller = Robolectric.buildActivity(CarKeyRootActivity.class,
                CarKeyRootActivity.buildIntent(standIns.app, "car_key_home")).setup();
        ShadowLooper.idleMainLooper();
        CarKeyRootActivity activity = controller.get();
        android.view.View button = row(activity, CarKeyStandIns.LYNKCO).findViewById(R.id.button);
        button.performClick();
        // a second tap within the debounce window is dropped
        button.performClick();
        // the applet goes onto the SE and the instance CA follows; then the page decides how to open
        EntranceStandIns.await(() -> activity.prepareTask.protocolType != 0);
        // tsmOperations records each TSM call; exactly one "dkPersonalize" shows that the second
        // tap started no second personalization.
        assertEquals(1, java.util.Collections.frequency(standIns.tsmOperations, "dkPersonalize"));
        controller.pause().stop().destroy();
    }

    @Test
    public void theChosenModelReplacesTheModelAPairingLinkCarries() {
        CarKeyRootActivity activity = start(CarKeyRootActivity.buildIntent(standIns.app, "car_key_home"));
        // A model is chosen on the page before pairing starts. The link carries "&model=07", and
        // the started intent's pairing URL, parsed back, must hold "08".
        activity.selectedModel = new DKVehicleOem.Brand.Model();
        activity.selectedModel.modelName = "08";
        activity.startCccPairing(CardKeyIntentFactory.buildUrl(CarKeyStandIns.LYNKCO, "A1B2C3D4") + "&model=07");
        Intent pairing = shadowOf(activity).getNextStartedActivity();
        assertEquals("08", new CardKeyIntentFactory(pairing.getStringExtra("EXTRA_PAIRING_URL")).modelName);
    }

    @Test
    public void storedKeyAndInvalidPairingLink() {
        // a key of the brand is stored: the brand counts as opened
        CarKeyItem item = CarKeyItem.forBrand(GEELY, 1);
        item.setCardAid(CardAids.DK_AID);
        item.setVirtualCardRefId("vk-root-1");
        item.setCarKeyId("dk-root-1");
        CarKeyUtils.saveCarKeyItem(item);
        // This confirms the key counts as opened before the page starts, so the later checks run
        // with a stored key present.
        assertTrue(CarKeyUtils.hasOpenedKey(GEELY, 1));

        // A link with brand=0 and an empty pwd is the invalid case; the page is expected to toast
        // and start nothing.
        CarKeyRootActivity activity = start(action("dkpair://pairing?brand=0&pwd="));

        assertEquals(standIns.app.getString(R.string.car_key_pairing_url_invalid), ShadowToast.getTextOfLatestToast());
        // isValid is called on pairingKey, so pairingKey must be non-null here; the assertion
        // passes only when the held key is not valid.
        assertNull(activity.pairingKey.isValid() ? activity.pairingKey : null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(row(activity, GEELY));
    }

    @Test
    public void aPhoneWithATeeButNoStrongBoxListsBrand128WithItsTeeFamily() {
        // Both features are set before start, because the brand list is built when the page
        // starts.
        shadowOf(standIns.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_HARDWARE_KEYSTORE, true);
        shadowOf(standIns.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE, false);
        CarKeyRootActivity activity = start(CarKeyRootActivity.buildIntent(standIns.app, "car_key_home"));
        assertEquals(68, row(activity, 128).getData().getCarKeyType());
    }
}
