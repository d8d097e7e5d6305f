package com.meizu.mznfcpay.carkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.dk.DKPushHandleJob;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.job.JobManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cartype.CarKeyTypeUtils;

/**
 * The digital key pushes. DKPushHandleJob fetches the server's pushes; a remote
 * delete of a key deletes it on the framework and its card, and the push is confirmed; a BYD
 * delete of the maker's NFC key deletes the key through the TSM (BydNfcCarKeyDeleteJob).
 */
@RunWith(RobolectricTestRunner.class)
public class DkPushHandleTest {
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();

    @Test
    public void aRemoteDeleteRemovesTheKeyAndIsConfirmed() throws Exception {
        standIns.framework.addKey("dk-A", "VID-A", true);
        // The card for key dk-A, saved so the delete has a card to remove.
        CarKeyItem item = CCCCarKeyHelper.createCarKeyItem(CarKeyStandIns.OEM_ID, CarKeyStandIns.LYNKCO, "EX11", 1,
                false, false, "dk-A", CarKeyTypeUtils.TYPE_3C, false);
        CarKeyUtils.saveCarKey(item);
        standIns.serverPushes.add(new JSONObject().put("type", "digital_key_type")
                .put("value", new JSONObject().put("msgId", 41).put("event", "REMOTE_DELETE").put("bzId", "dk-A").toString()));

        JobManager.getInstance().addJob(new DKPushHandleJob());
        // The confirmation carries msgId 41 as pushId, with isControl "true".
        EntranceStandIns.await(() -> EntranceStandIns.last(CarKeyStandIns.PUSH_CONFIRM) != null);
        assertEquals("41", EntranceStandIns.last(CarKeyStandIns.PUSH_CONFIRM).form.get("pushId"));
        assertEquals("true", EntranceStandIns.last(CarKeyStandIns.PUSH_CONFIRM).form.get("isControl"));
        assertFalse(standIns.framework.hasKey("dk-A"));
    }

    @Test
    public void aBydAdminDeleteRemovesTheMakersNfcKeyThroughTheTsm() throws Exception {
        // The card's instance id and the push's oemId are both derived from the BYD brand, so the
        // push points at this saved card.
        String instance = CarKeyUtils.toInstanceId(CarKeyUtils.BRAND_BYD);
        CarKeyItem item = new CarKeyItem(CarKeyUtils.BRAND_BYD);
        item.setCardAid(instance);
        item.setCarKeyId("key-5");
        item.setVirtualCardRefId("key-5");
        item.setCardStatus(1);
        item.setCarKeyType(2);
        new com.meizu.mznfcpay.db.BaseCardItemStore(standIns.app).save(item);
        String oemId = CarKeyUtils.getVehicleBrand(CarKeyUtils.BRAND_BYD).getOemId();
        standIns.serverPushes.add(new JSONObject().put("type", "digital_key_type")
                .put("value", new JSONObject().put("msgId", 42).put("event", "BYD_ADMIN_DELETE")
                        .put("bzId", "key-5").put("oemId", oemId).toString()));

        JobManager.getInstance().addJob(new DKPushHandleJob());
        // Waits until the card with key key-5 is gone.
        EntranceStandIns.await(() -> CarKeyUtils.findCarKeyItem(instance, "key-5") == null);
        assertTrue(standIns.tsmOperations.contains("DELETE_KEY"));
        // the maker's delete events are not confirmed
        assertNull(EntranceStandIns.last(CarKeyStandIns.PUSH_CONFIRM));
    }

    @Test
    public void otherPushTypesAreNotConfirmed() throws Exception {
        standIns.serverPushes.add(new JSONObject().put("type", "bank_card_type").put("value", "{}"));
        JobManager.getInstance().addJob(new DKPushHandleJob());
        // Once the push list has been fetched, a short pause gives any confirmation time to be
        // sent before its absence is checked.
        EntranceStandIns.await(() -> EntranceStandIns.last(CarKeyStandIns.PUSH_LIST) != null);
        Thread.sleep(300);
        assertNull(EntranceStandIns.last(CarKeyStandIns.PUSH_CONFIRM));
        // The queued push is still there.
        assertTrue(standIns.serverPushes.size() == 1);
    }
}
