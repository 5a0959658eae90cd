/*
 * Pins the Tracker rules the analytics job depends on. Every entry point refuses to work before
 * initialize. Concurrent senders must deliver each stored event exactly once. The log slug is
 * built from sorted, lowercased parameters.
 */
package com.ixlera.sdk.tracking;

import android.database.sqlite.SQLiteDatabase;

import com.ixlera.sdk.SdkTest;

import java.lang.reflect.Field;

import org.junit.Assert;
import org.junit.Test;

/** The tracker's rules that the analytics job rests on. */
public class TrackerRulesTest extends SdkTest {

    @Test
    public void trackingBeforeInitializeThrows() {
        // Each public Tracker entry point checks for initialize on its own, so all four are
        // asserted separately.
        Assert.assertThrows(IxleraTrackerException.class, () -> Tracker.trackEvent("e", null));
        Assert.assertThrows(IxleraTrackerException.class, () -> Tracker.trackScreen("s", null));
        Assert.assertThrows(IxleraTrackerException.class, () -> Tracker.client(null));
        Assert.assertThrows(IxleraTrackerException.class, () -> Tracker.setCustomIdentify("id"));
    }

    @Test
    public void anEventOlderThanTheIntervalIsSentAlone() throws Exception {
        Tracker.initialize(app, 100, 0);
        Tracker.trackScreen("Home", null);
        // The single tracked screen is expected to reach the tracker as exactly one event.
        await(() -> backEnd.trackerEvents().size() == 1);
    }

    @Test
    public void sendersStartedTogetherSendEachEventOnce() throws Exception {
        Tracker.initialize(app, 1, 3600);
        SQLiteDatabase db = EventDbHelper.getInstance(app).getWritableDatabase();
        // Each event starts a sender; they all wait for the database until the test lets it go.
        db.beginTransaction();
        for (int i = 0; i < 5; i++) {
            Tracker.trackScreen("Screen " + i, null);
        }
        // The pause gives the five senders time to start and block on the open transaction before
        // it is released.
        Thread.sleep(300);
        db.setTransactionSuccessful();
        db.endTransaction();
        // Five tracker calls and five stored events mean that each event was sent exactly once,
        // with none lost or repeated despite the concurrent senders.
        await(() -> backEnd.calls("/tracker/" + API_KEY).size() == 5);
        Assert.assertEquals(5, backEnd.trackerEvents().size());
    }

    @Test
    public void logSlugSortsTheParamsByKeyAndLowercases() throws Exception {
        Tracker.initialize(app);
        // buildLogSlug is an instance method, so the instance set up by initialize is read from
        // the private static field by reflection.
        Field instance = Tracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        TrackerParams[] params = {new TrackerParams("size", "XL"), new TrackerParams("color", "Red")};
        // Example: size=XL and color=Red with screen Home give android/home/color/red/size/xl.
        // Keys are sorted, so color comes before size though it was given second, and every part
        // is lowercased.
        Assert.assertEquals("android/home/color/red/size/xl", ((Tracker) instance.get(null)).buildLogSlug(params, "Home"));
    }
}
