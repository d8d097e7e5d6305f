package com.meizu.mznfcpay.carkey.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.carkey.job.CarKeyDeleteJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.nfcpay.cardaid.CardAids;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import cartype.CarKeyTypeUtils;

/**
 * Issue 8 job 5: deleting a stored digital (CCC) car key with CarKeyDeleteJob, the job the key's
 * detail page runs (the page itself is not built yet), against the digital key framework
 * stand-in: the framework's key goes, and a key the framework no longer holds counts as deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CarKeyDetailsDeleteTest {
    private static final int TYPE = CarKeyTypeUtils.TYPE_BT | CarKeyTypeUtils.TYPE_3C;
    private CarKeyStandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = new CarKeyStandIns();
    }

    @After
    public void tearDown() {
        standIns.leave();
    }

    private static void storeKey(String keyId) {
        CarKeyItem item = CarKeyItem.forBrand(CarKeyStandIns.LYNKCO, TYPE);
        item.setCardAid(CardAids.DK_AID);
        item.setVirtualCardRefId("vk-" + keyId);
        item.setCarKeyId(keyId);
        CarKeyUtils.saveCarKeyItem(item);
    }

    private static SnbResultModel delete() {
        AtomicReference<SnbResultModel> result = new AtomicReference<>();
        boolean[] answered = {false};
        SeJobManager.getInstance().addJob(new CarKeyDeleteJob(CarKeyStandIns.LYNKCO, TYPE, CardAids.DK_AID,
                "cardDetail", r -> {
                    result.set(r);
                    answered[0] = true;
                }));
        EntranceStandIns.await(() -> answered[0]);
        return result.get();
    }

    @Test
    public void deletesTheFrameworksKey() {
        standIns.framework.addKey("dk-del-1", "VID-DEL", true);
        storeKey("dk-del-1");

        SnbResultModel result = delete();

        assertTrue(String.valueOf(result), result.isSuccess());
        assertFalse(standIns.framework.hasKey("dk-del-1"));
    }

    @Test
    public void keyTheFrameworkNoLongerHoldsCountsAsDeleted() {
        storeKey("dk-del-2");

        SnbResultModel result = delete();

        assertTrue(String.valueOf(result), result.isSuccess());
        assertNull(CarKeyUtils.findCarKeyItem(CardAids.DK_AID, "vk-dk-del-2"));
    }
}
