/*
 * Drives the default-card screen against the secure element handle and the card provider. Each
 * test starts from two stored cards, but only the first card's applet is installed, so whether the
 * second applet is installed decides whether picking the second card is accepted or refused.
 * open() builds the activity and waits for both rows; pickAndConfirm() lays out the list, taps a
 * row and presses the dialog's positive button. The tests then poll for a toast or a retry dialog,
 * since the pick finishes later than the tap. Teardown removes both applets and the cached default
 * again.
 */
package com.meizu.mznfcpay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.meizu.mznfcpay.cardlist.adapter.SetDefaultCardAdapter;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.mznfcpay.util.DefaultCardUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.simalliance.openmobileapi.SecureElement;

import flyme.support.v7.widget.MzRecyclerView;

/**
 * The shorter default-card screen, started by explicit intent with the default-card action (the
 * action picks its mode): it lists the stored cards, and a picked card, once confirmed, becomes
 * the default card on the secure element.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultCardShortSettingsTest {
    private static final String ACTION = "com.meizu.mznfcpay.action.DEFAULT_CARD_SETTINGS";
    private static final String FIRST_AID = "A0000003330101010000000000000021";
    private static final String SECOND_AID = "A0000003330101010000000000000022";

    private Application app;
    /**
     * setUp installs the first applet through this handle and some tests install the second, so
     * tearDown deletes both to leave the element as it found it.
     */
    private final SecureElement se = SecureElement.getDefault();
    /**
     * Set by open() and used by tearDown to pause, stop and destroy the activity; it stays null if
     * a test never opens the screen, hence the null check there.
     */
    private ActivityController<DefaultCardSettingsActivity> controller;

    @Before
    public void setUp() {
        app = EntranceStandIns.phone(true);
        // All card rows go first, so the count of two that open() waits for is made up of the two
        // cards inserted below and nothing else.
        app.getContentResolver().delete(Provider.cardUri, null, null);
        // no default card kept (the app caches it for the process) from an earlier test
        DefaultCardUtils.clearDefaultCardAid();
        // Only the first applet goes on; the second is left off so each test decides whether the
        // secure element will accept the second card.
        se.installApplet(FIRST_AID);
        insertCard(FIRST_AID, "First card");
        insertCard(SECOND_AID, "Second card");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity is taken down before its applets are deleted.
            controller.pause().stop().destroy();
        }
        se.deleteApplet(FIRST_AID);
        se.deleteApplet(SECOND_AID);
        DefaultCardUtils.clearDefaultCardAid();
        EntranceStandIns.leave(app);
    }

    /**
     * Both cards get type 1 and status 1 and carry no virtual card reference id, unlike the
     * payment card used for the receiver tests.
     */
    private void insertCard(String aid, String name) {
        ContentValues card = new ContentValues();
        card.put("card_aid", aid);
        card.put("card_name", name);
        card.put("card_type", 1);
        card.put("card_status", 1);
        app.getContentResolver().insert(Provider.cardUri, card);
    }

    /** Opens the screen in default-card mode and waits for its list. */
    private DefaultCardSettingsActivity open() {
        // The assert checks that the package manager resolves this intent to the settings
        // activity, so the test fails early if the activity cannot be resolved.
        Intent intent = new Intent(ACTION).setClassName(app, DefaultCardSettingsActivity.class.getName());
        assertEquals(DefaultCardSettingsActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        controller = Robolectric.buildActivity(DefaultCardSettingsActivity.class, intent).setup();
        DefaultCardSettingsActivity activity = controller.get();
        // The list fills after setup returns, so the test polls until the adapter holds both
        // inserted cards rather than reading it at once.
        EntranceStandIns.await(() -> adapter(activity).getItemCount() == 2);
        return activity;
    }

    private static SetDefaultCardAdapter adapter(DefaultCardSettingsActivity activity) {
        // Read by reflection from the private field; renaming that field breaks these tests only
        // when they run, not when they compile.
        return ReflectionHelpers.getField(activity, "mDefaultCardAdapter");
    }

    /** Taps the row of the card with this AID and confirms the dialog it opens. */
    private static void pickAndConfirm(DefaultCardSettingsActivity activity, String aid) {
        MzRecyclerView list = activity.findViewById(com.meizu.mznfcpay.R.id.recyclerView);
        // The list is measured and laid out at 1080 by 1920 so its row views exist; before a
        // layout findViewByPosition has no view to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Stays -1 when no listed card has the AID, and the tap below then finds no view; with
        // duplicate AIDs the last match wins.
        int row = -1;
        for (int i = 0; i < adapter(activity).getItemCount(); i++) {
            if (aid.equals(adapter(activity).getCard(i).getCardAid())) {
                row = i;
            }
        }
        // performClick returns true only when a click listener ran, so this asserts that the row
        // reacts; clickPositive then needs the dialog the tap opened.
        assertTrue(list.getLayoutManager().findViewByPosition(row).performClick());
        clickPositive();
    }

    private static void clickPositive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when the latest dialog is not an androidx AlertDialog or has already been
        // dismissed.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsTheStoredCardsAndMakesThePickedOneTheDefault() {
        // With the second applet installed before the screen opens, the secure element takes the
        // pick.
        se.installApplet(SECOND_AID);
        DefaultCardSettingsActivity activity = open();
        assertEquals("Default card", activity.getTitle().toString());

        pickAndConfirm(activity, SECOND_AID);
        // The success toast is awaited because the default is set after the confirmation returns.
        EntranceStandIns.await(() -> "Default card set".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(se.isActivated(SECOND_AID));
        assertEquals(SECOND_AID, DefaultCardManager.getDefaultCardAid());
        // Each row's default flag must match whether it is the second card, so the first card must
        // have lost the flag and only one row carries it.
        for (int i = 0; i < adapter(activity).getItemCount(); i++) {
            assertEquals(SECOND_AID.equals(adapter(activity).getCard(i).getCardAid()),
                    adapter(activity).getCard(i).isDefaultCard());
        }
    }

    @Test
    public void aRefusedCardOffersARetryThatSetsItOnceTheSecureElementTakesIt() {
        // The picked card's applet is not on the secure element: it refuses the card.
        DefaultCardSettingsActivity activity = open();
        pickAndConfirm(activity, SECOND_AID);
        // Polls until the latest dialog is showing with a positive button reading Retry.
        EntranceStandIns.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .getText().toString().equals("Retry"));
        // On refusal neither the secure element nor the stored default changed.
        assertFalse(se.isActivated(SECOND_AID));
        assertFalse(SECOND_AID.equals(DefaultCardManager.getDefaultCardAid()));

        // Installing the applet only now makes the retry, pressed through the same dialog's
        // positive button, succeed.
        se.installApplet(SECOND_AID);
        clickPositive();
        EntranceStandIns.await(() -> "Default card set".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(se.isActivated(SECOND_AID));
        assertEquals(SECOND_AID, DefaultCardManager.getDefaultCardAid());
    }
}
