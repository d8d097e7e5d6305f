package com.meizu.tsmagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.meizu.tsmagent.se.SEManager;
import com.meizu.tsmagent.se.service.SEManagerService;

import org.robolectric.Robolectric;

/**
 * What the SE and TSM access tests share: the app's SE connection over the Open Mobile API
 * stand-in, a service bound as another app binds it, and letting both go afterwards.
 */
public final class SeAccessStandIns {
    private SeAccessStandIns() {
    }

    /** The SE as the app holds it once started (an earlier test may have let it go). */
    public static SEManager connect(Application app) {
        // Idling lets the main thread deliver the SE service connection the manager waits for.
        SEManager manager = SEManager.getInstance(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A manager left by an earlier test may hold another app context or no reader; it is
        // dropped and rebuilt against this app.
        if (SEManager.getContext() != app || manager.getSEReader(0) == null) {
            manager.cleanData();
            manager = SEManager.getInstance(app, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return manager;
    }

    /** Drops the SE singletons for the tests after this one. */
    public static void release() {
        // Null arguments reach an existing instance only; a null result means there is nothing to
        // drop.
        SEManager manager = SEManager.getInstance(null, null);
        if (manager != null) {
            manager.cleanData();
        }
        SEManagerService service = SEManagerService.getInstance(null, null);
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Starts the service and binds it as another app does: the binder handed back only passes
     * transactions on, so the caller's interface wraps it in its proxy and every call is
     * marshalled through the service's onTransact, on a thread of its own.
     */
    public static IBinder bind(Application app, Class<? extends Service> type) {
        // An explicit component, so exactly this service class is checked and started.
        Intent intent = new Intent().setClassName(app, type.getName());
        // Another app reaches only a service the manifest declares exported.
        try {
            ServiceInfo info = app.getPackageManager().getServiceInfo(intent.getComponent(), 0);
            if (!info.exported) {
                throw new AssertionError(type.getName() + " is not exported");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(type.getName() + " is not declared", e);
        }
        // The service is created but onBind is called directly; idling then runs main-thread work
        // it posted before the first call.
        Service service = Robolectric.buildService(type, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return remote(binder);
    }

    /** A binder the service hands out (a device, a channel), as the other app holds it. */
    public static IBinder remote(IBinder binder) {
        // Null stays null, so a service that hands out no binder reaches the caller as null.
        return binder == null ? null : new Remote(binder);
    }

    /**
     * The other process's view of a binder. As on a phone, the call runs on a binder thread of the
     * app, while the app's main thread goes on (it delivers the SE service connection a first SE
     * call waits for).
     */
    private static final class Remote extends Binder {
        private final IBinder target;

        Remote(IBinder target) {
            this.target = target;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // One-slot arrays carry the outcome out of the lambda; join makes the writes visible
            // to this thread.
            boolean[] handled = new boolean[1];
            Throwable[] failure = new Throwable[1];
            Thread binderThread = new Thread(() -> {
                try {
                    handled[0] = target.transact(code, data, reply, flags);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }, "binder-call");
            binderThread.start();
            try {
                // This is the main looper's thread: a plain join could wait forever on a call
                // blocked for a connection only this looper delivers.
                while (binderThread.isAlive()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    // The 20 ms wait bounds how long main-thread work sits between idles.
                    binderThread.join(20);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag before turning it into the binder's exception type.
                Thread.currentThread().interrupt();
                throw new RemoteException("interrupted");
            }
            // Runs whatever the call posted in its last moments before the caller continues.
            shadowOf(Looper.getMainLooper()).idle();
            // RemoteException and runtime exceptions are rethrown as they are; anything else,
            // errors included, is wrapped.
            if (failure[0] instanceof RemoteException) {
                throw (RemoteException) failure[0];
            } else if (failure[0] instanceof RuntimeException) {
                throw (RuntimeException) failure[0];
            } else if (failure[0] != null) {
                throw new IllegalStateException(failure[0]);
            }
            // False means the target did not recognise the transaction code.
            return handled[0];
        }
    }
}
