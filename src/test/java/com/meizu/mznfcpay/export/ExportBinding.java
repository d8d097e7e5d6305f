/*
 * Lets export-service tests reach a service the way another app would, then call it. bind checks
 * that the manifest resolves the component and creates the service through Robolectric. It then
 * registers the service's onBind binder with the shadow application, so bindService hands that
 * binder to a connection, and wraps it as IMeizuPayExportService. unbind destroys the created
 * service, offMain runs one call on a separate thread while the main looper keeps turning, and
 * Results keeps every callback bundle.
 */
package com.meizu.mznfcpay.export;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.meizu.mznfcpay.export.service.IExportServiceCallback;
import com.meizu.mznfcpay.export.service.IMeizuPayExportService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Binds an export service as another app does: an intent naming the component, resolved through the
 * manifest, the service created by Robolectric, its binder handed to the caller's connection.
 */
public final class ExportBinding {
    final ServiceController<? extends Service> controller;
    final IMeizuPayExportService remote;
    final IBinder binder;

    /**
     * remote comes from the generated asInterface, so tests call the service through the AIDL
     * interface, not through its class.
     */
    private ExportBinding(ServiceController<? extends Service> controller, IBinder binder) {
        this.controller = controller;
        this.binder = binder;
        this.remote = IMeizuPayExportService.Stub.asInterface(binder);
    }

    static ExportBinding bind(Application app, Class<? extends Service> service) {
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), service.getName()));
        // resolveService gives null when the manifest declares no such component. Failing here
        // stops a test from passing against a service another app could not bind.
        if (app.getPackageManager().resolveService(intent, 0) == null) {
            throw new AssertionError(service.getName() + " is not declared");
        }
        ServiceController<? extends Service> controller = Robolectric.buildService(service, intent).create();
        IBinder served = controller.get().onBind(intent);
        // Without this registration, Robolectric's bindService has no binder to deliver; with it,
        // the connection receives served.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), served);
        AtomicReference<IBinder> got = new AtomicReference<>();
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                got.set(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is posted to the main looper, so got stays null until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        return new ExportBinding(controller, got.get());
    }

    /** The app signed as installed: signed backend requests carry its certificate's digest. */
    public static void signAsInstalled(Application app) {
        // The resource is read whole and becomes the only signature in the package info that
        // getInternalMutablePackageInfo returns for editing in place.
        try (java.io.InputStream cert = ExportBinding.class.getResourceAsStream("/com/meizu/mznfcpay/signing-cert.der")) {
            android.content.pm.PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            self.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature(cert.readAllBytes())};
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    void unbind() {
        controller.destroy();
    }

    /** The calling app's callback: keeps each result bundle. */
    static final class Results extends IExportServiceCallback.Stub {
        /**
         * A copy-on-write list lets onResult add from another thread while the test reads the
         * results.
         */
        final List<Bundle> results = new CopyOnWriteArrayList<>();

        @Override
        public void onResult(Bundle result) {
            // Keeps a copy, so later changes the service makes to its own bundle do not alter what
            // was recorded.
            results.add(new Bundle(result));
        }
    }

    /** Runs the call on a worker thread, as a binder call from another app arrives, and waits for it. */
    static void offMain(ThrowingRunnable call) throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        t.start();
        // Idles the main looper every 20 ms while the worker lives. Work the call posts to the
        // main thread and waits for can then run, where a plain join would wait forever.
        while (t.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            t.join(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A throwable caught on the worker is rethrown here on the test thread, so the test fails
        // instead of the error ending with the thread.
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }
}
