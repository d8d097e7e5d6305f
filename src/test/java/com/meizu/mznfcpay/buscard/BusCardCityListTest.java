package com.meizu.mznfcpay.buscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meizu.cardwallet.data.snbdata.LntSupportCityResp;
import com.meizu.mznfcpay.buscard.job.QueryCityAndCardListJob;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * City recommendation for the Lingnan Tong card: the operator's server is asked for the cities the
 * card serves near the phone, and answers with the recommended city and the others.
 */
@RunWith(RobolectricTestRunner.class)
public class BusCardCityListTest {
    /**
     * Sent to the server as target_id; the recorded requests below check it.
     */
    private static final String LNT_AID = "5943542E555345525800022058100000";

    private BackendStandIn backend;
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = new BackendStandIn();
        // the city nearest to the coordinates is recommended (east of 113.5: Shenzhen, else Guangzhou)
        backend.answer("/bus/v1.0/card/get-card-list-lnt.do", call -> {
            try {
                JSONObject req = new JSONObject(call.body);
                asked.add(req.optString("target_id") + " " + req.optString("longitude") + "," + req.optString("latitude"));
                // The line is 113.5 east: 114.06 gives Shenzhen, and 0 gives Guangzhou.
                boolean east = Double.parseDouble(req.optString("longitude")) > 113.5;
                String sz = "{\"app_code\":\"0755\",\"city_code\":\"440300\",\"city_name\":\"Shenzhen\"}";
                String gz = "{\"app_code\":\"020\",\"city_code\":\"440100\",\"city_name\":\"Guangzhou\"}";
                return "{\"result_code\":\"0\",\"result_msg\":\"success\",\"data\":{\"recommended_city\":"
                        + (east ? sz : gz) + ",\"available_city\":[" + gz + "," + sz + "]}}";
            } catch (Exception e) {
                // A body that cannot be read as JSON gets result code -1 instead of a thrown
                // error.
                return "{\"result_code\":\"-1\"}";
            }
        });
        // Runs whatever the application posted to the main looper before the first job is queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private LntSupportCityResp query(double longitude, double latitude) throws InterruptedException {
        AtomicReference<LntSupportCityResp> answer = new AtomicReference<>();
        JobManager.getInstance().addJob(new QueryCityAndCardListJob(LNT_AID, longitude, latitude, answer::set));
        long end = System.currentTimeMillis() + 20000;
        // On a 20 s timeout this returns null instead of failing; the callers' asserts catch that.
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer.get();
    }

    @Test
    public void recommendsTheCityNearThePhoneAndListsTheOthers() throws Exception {
        LntSupportCityResp cities = query(114.06, 22.54);
        assertNotNull(cities);
        assertEquals("0755", cities.getRecommended_city().getApp_code());
        assertEquals(2, cities.getAvailable_city().size());

        // with no location the coordinates go as plain zeros
        assertEquals("020", query(0, 0).getRecommended_city().getApp_code());
        // Both requests are recorded in order, with the coordinates as the job sent them: 0 goes
        // as "0".
        assertEquals("[" + LNT_AID + " 114.06,22.54, " + LNT_AID + " 0,0]", asked.toString());
    }
}
