package com.meizu.mznfcpay.homepage.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.meizu.mznfcpay.homepage.model.HomeDataModel;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;
import com.meizu.mznfcpay.homepage.model.ServiceConfigModel;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.export.ExportBinding;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import servicectrl.ServiceCtrlManager;

/**
 * The home page's service-control request (RequestServiceCtrlJob on the home page's job queue):
 * the server's function switches decide which home sections stay.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePieceServiceCtrlJobTest {
    private static final String PATH = "/unOauth/app/serviceCtrl.do";

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // a phone the app's requests can be made on (IMEI readable), no job of an earlier test queued
        app = EntranceStandIns.phone(false);
        // signed as installed: the app's signed requests carry the certificate's digest
        ExportBinding.signAsInstalled(app);
        app.getSharedPreferences("ServiceCtrl", Context.MODE_PRIVATE).edit().clear().commit();
        backend = new BackendStandIn();
    }

    @After
    public void tearDown() {
        backend.close();
        app.getSharedPreferences("ServiceCtrl", Context.MODE_PRIVATE).edit().clear().commit();
        // the SE and NFC singletons that phone() bound to this test's app go, as in the other phone() tests
        EntranceStandIns.leave(app);
    }

    @Test
    public void switchesFromTheServerDecideWhichHomeSectionsStay() throws Exception {
        // the union cards and the banners switched off (status 0 / hidden), transit on;
        // the reply names the phone that asked
        backend.answer(PATH, call -> "{\"code\":200,\"message\":\"\",\"value\":["
                + "{\"id\":2,\"name\":\"union " + call.headers.get("imei") + "\",\"init\":0,\"visible\":1},"
                + "{\"id\":3,\"name\":\"banner\",\"init\":1,\"visible\":0},"
                + "{\"id\":1,\"name\":\"transport\",\"init\":1,\"visible\":1}]}");
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ServiceConfigModel[]> got = new AtomicReference<>();
        ServiceJobManager.getInstance().addJob(new RequestServiceCtrlJob(app, "home", new RequestServiceCtrlJob.Callback() {
            @Override
            public void onSuccess(ServiceConfigModel[] models) {
                got.set(models);
                done.countDown();
            }

            @Override
            public void onCancelled() {
                done.countDown();
            }
        }));
        EntranceStandIns.await(() -> done.getCount() == 0);
        assertNotNull(got.get());
        assertEquals(3, got.get().length);
        assertEquals(PATH, backend.lastCall.path);

        ServiceCtrlManager manager = ServiceCtrlManager.getInstance();
        assertFalse(manager.isUnionEnabled());
        assertTrue(manager.isTransportEnabled());
        assertFalse(manager.isFunctionEnabled(3));
        // a function the server did not name stays on
        assertTrue(manager.isFunctionEnabled(4));

        // the home data then drops the banner section (function 3) and keeps the tabs and the service section (4)
        HomeDataModel data = new HomeDataModel();
        data.typeDataModels = new ArrayList<>();
        data.typeDataModels.add(section("top_tab"));
        data.typeDataModels.add(section("banner"));
        data.typeDataModels.add(section("service"));
        data.checkServicesAvailability();
        assertEquals(2, data.typeDataModels.size());
        assertEquals("top_tab", data.typeDataModels.get(0).type);
        assertEquals("service", data.typeDataModels.get(1).type);
    }

    @Test
    public void aFailingServerIsRetriedThenTheCallerHearsOfTheCancel() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        backend.answer(PATH, call -> {
            calls.incrementAndGet();
            return "{\"code\":500,\"message\":\"busy\",\"value\":null}";
        });
        CountDownLatch cancelled = new CountDownLatch(1);
        AtomicReference<ServiceConfigModel[]> got = new AtomicReference<>();
        ServiceJobManager.getInstance().addJob(new RequestServiceCtrlJob(app, "home", new RequestServiceCtrlJob.Callback() {
            @Override
            public void onSuccess(ServiceConfigModel[] models) {
                got.set(models);
            }

            @Override
            public void onCancelled() {
                cancelled.countDown();
            }
        }));
        EntranceStandIns.await(() -> cancelled.getCount() == 0);
        assertNull(got.get());
        assertEquals(3, calls.get());
        // nothing was stored: every function stays on
        assertTrue(ServiceCtrlManager.getInstance().isUnionEnabled());
    }

    @Test
    public void homeDataWithoutTabsKeepsItsSections() {
        // a phone outside China (the test's region is the US) that offers car keys
        HomeDataModel data = new HomeDataModel();
        data.typeDataModels = new ArrayList<>();
        data.typeDataModels.add(section("service"));
        data.checkServicesAvailability();
        assertEquals(1, data.typeDataModels.size());
        assertEquals("service", data.typeDataModels.get(0).type);
    }

    private static HomeTypeDataModel section(String type) {
        HomeTypeDataModel model = new HomeTypeDataModel();
        model.type = type;
        model.items = new ArrayList<>();
        HomeTypeDataModel.Item item = new HomeTypeDataModel.Item();
        item.action = "activity://com.meizu.mznfcpay.cardlist.ManageCardsActivity?card_type=1";
        model.items.add(item);
        return model;
    }
}
