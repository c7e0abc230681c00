/*
 * Resets shared test state by reflection. newProcess first waits out a config refresh that is
 * running, then nulls each static singleton field, so the next getInstance builds a fresh object.
 * standIn starts the server lazily under the class lock and resets it on every call, so each test
 * sees an empty server.
 */
package com.seldedex.android.support;

import android.support.v4.content.LocalBroadcastManager;

import com.seldedex.android.support.update.UpdateManager;
import com.seldedex.standin.StandInServer;

import java.lang.reflect.Field;

/**
 * Test helper: the support library keeps its singletons in static fields, which outlive one
 * Robolectric test; each test starts the library as a new process would. The stand-in server runs
 * once for the whole test run, on the port that the build settings point the app at.
 */
public final class SupportTestState {
    private static StandInServer standIn;

    public static synchronized StandInServer standIn() throws Exception {
        if (standIn == null) {
            // The port comes from the standin.port system property, which is read only on the
            // first call.
            standIn = StandInServer.start(Integer.getInteger("standin.port"));
        }
        standIn.reset();
        return standIn;
    }

    /** Waits for a refresh that is running, then forgets the singletons. */
    public static void newProcess() throws Exception {
        // Waiting comes first so that a refresh from the previous test finishes before the
        // singletons it uses are forgotten.
        awaitRefresh();
        clear(SupportManager.class, "instance");
        clear(UpdateManager.class, "instance");
        clear(Analytics.class, "instance");
        clear(Class.forName("com.seldedex.android.support.update.ApkInstaller"), "instance");
        // it holds the receivers of an earlier test's UpdateManager
        clear(LocalBroadcastManager.class, "mInstance");
    }

    public static void awaitRefreshQuietly() {
        try {
            awaitRefresh();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so callers can
            // still see it.
            Thread.currentThread().interrupt();
        }
    }

    public static void awaitRefresh() throws InterruptedException {
        // Polls every 25 ms for at most 200 rounds, so it gives up after about 5 seconds without
        // failing, and returns at once when no refresh runs.
        for (int i = 0; i < 200 && SupportManager.refreshInProgress; i++) {
            Thread.sleep(25);
        }
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target is allowed because the field is static; getDeclaredField finds only
        // fields declared on that exact class.
        field.set(null, null);
    }
}
