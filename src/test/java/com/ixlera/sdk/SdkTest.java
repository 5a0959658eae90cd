/*
 * Base for the SDK's Robolectric tests. Before each test it starts backEnd for API_KEY, writes the
 * key into the host's manifest meta-data, and uses reflection to clear the SDK's singletons and
 * static settings, so no state leaks from one test into the next. Subclasses reach the host's
 * ApplicationInfo through hostInfo and metaData, count queued tracker events with pending, and run
 * register and login through Outcome. await is the one waiting primitive, and it idles the main
 * looper between checks because callbacks posted there only run while the looper is idled.
 */
package com.ixlera.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.ixlera.sdk.beacon.BeaconApiFunction;
import com.ixlera.sdk.client.ClientLoginCallback;
import com.ixlera.sdk.client.ClientSession;
import com.ixlera.sdk.client.IxleraLogin;
import com.ixlera.sdk.client.IxleraRegister;
import com.ixlera.sdk.client.RegisterCallback;
import com.ixlera.sdk.tracking.EventDbHelper;
import com.ixlera.sdk.tracking.Tracker;

import backend.BackEndStub;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs a job as the host app would: the back end stand-in is started and the SDK pointed at it, and
 * the host's meta-data is set, before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    /**
     * The same key goes to backEnd and into the meta-data. Tests that want a refused upload give
     * backEnd another key.
     */
    protected static final String API_KEY = "host-api-key";
    protected BackEndStub backEnd;
    protected Application app;

    @Before
    public void startBackEnd() throws Exception {
        backEnd = BackEndStub.startForSdk(API_KEY);
        app = RuntimeEnvironment.getApplication();
        // metaData can be null on a fresh ApplicationInfo, so a Bundle is created before anything
        // is put into it.
        ApplicationInfo info = hostInfo();
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("com.humanoitgroup.ixlera.ApiKey", API_KEY);
        info.metaData.putString("com.facebook.sdk.ApplicationId", "fb-app-1");
        // Nulling the static instance keeps a session from an earlier test from carrying over.
        setStatic(ClientSession.class, "clientSessionInstance", null);
        Field tracker = Tracker.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        // A surviving Tracker's Timer is cancelled before the instance is dropped, so its
        // scheduled work cannot keep running into the next test's back end.
        if (tracker.get(null) != null) {
            Field timer = Tracker.class.getDeclaredField("timer");
            timer.setAccessible(true);
            ((Timer) timer.get(tracker.get(null))).cancel();
        }
        tracker.set(null, null);
        // The statics go back to batch size 10 and interval 60, and tests that need other values
        // pass them to Tracker.initialize.
        setStatic(Tracker.class, "checkTimerRunning", false);
        setStatic(Tracker.class, "customIdentify", "");
        setStatic(Tracker.class, "flushBufferSize", 10);
        setStatic(Tracker.class, "dispatchInterval", 60);
        // The cached database helper is dropped as well, so pending and the tracker reach it
        // through getInstance afresh.
        setStatic(EventDbHelper.class, "instance", null);
        // The registration flag is reset to 0 for every test.
        setStatic(BeaconApiFunction.class, "DEVICE_REGISTERED", 0);
    }

    /** The host app's application info, as its manifest would give it. */
    protected ApplicationInfo hostInfo() {
        // Robolectric's internal package info is the mutable one, so edits made through it are
        // what the SDK later reads from the package manager.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
    }

    /** The host app's meta-data. */
    protected Bundle metaData() {
        return hostInfo().metaData;
    }

    /** The tracker's events of a category waiting in the queue. */
    protected int pending(String category) {
        // Counts rows of the category whose status is 0, the waiting state, so a sent event no
        // longer counts.
        Cursor c = EventDbHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT id FROM events WHERE status = ? AND category = ?", new String[] {"0", category});
        int count = c.getCount();
        // The cursor is closed before returning so it does not stay open across tests.
        c.close();
        return count;
    }

    @After
    public void stopBackEnd() {
        backEnd.stop();
    }

    /** What a job's callback reported. */
    public static class Outcome {
        public boolean done;
        public boolean ok;
        public int code;
        public Object value;

        public void success(Object value) {
            this.value = value;
            ok = true;
            done = true;
        }

        public void error(int code) {
            this.code = code;
            done = true;
        }

        public void await() throws InterruptedException {
            SdkTest.await(() -> done);
        }
    }

    /**
     * A failed registration is no exception, only an Outcome with ok false, and loggedIn ignores
     * it and goes on to log in.
     */
    protected Outcome register(String password, String email) throws InterruptedException {
        Outcome outcome = new Outcome();
        new IxleraRegister(app).registerClient(password, email, new RegisterCallback() {
            public void onSuccess() { outcome.success(null); }
            public void onError(int code, String message, String text) { outcome.error(code); }
        });
        outcome.await();
        return outcome;
    }

    protected Outcome login(String password, String email) throws InterruptedException {
        Outcome outcome = new Outcome();
        new IxleraLogin(app).loginUser(password, email, new ClientLoginCallback() {
            public void onSuccess(ClientSession session) { outcome.success(session); }
            public void onError(int code, String message, String text) { outcome.error(code); }
        });
        outcome.await();
        return outcome;
    }

    /** Registers and logs in, and waits for the profile that the login fetches. */
    protected ClientSession loggedIn(String email) throws InterruptedException {
        register("secret1", email);
        // value holds the ClientSession passed to onSuccess, and after a failed login it is null,
        // so the await below throws.
        ClientSession session = (ClientSession) login("secret1", email).value;
        // The profile arrives after the login callback, so the wait ensures later jobs see the
        // client data.
        await(() -> session.getClientData() != null);
        return session;
    }

    /** Runs the main looper until the condition holds, for fifteen seconds at most. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 50 ms give the fifteen-second cap. The condition is checked before each
        // round, so a condition that already holds returns without idling.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The last check is repeated, so a condition that turned true during the final sleep still
        // passes.
        Assert.assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * field.set(null, value) only works on static fields, which every caller passes.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
