/*
 * Tests start-up, the event tracker, client events, geolocation uploads and UrlImageView against
 * backEnd. The tracker tests set a batch size through Tracker.initialize and watch events either
 * reach backEnd.trackerEvents or wait in the local queue counted by pending. A refused upload is
 * produced by giving backEnd another tracker key. The image tests run with native graphics so real
 * bitmaps are decoded, and they rest on downloads running one at a time through AsyncTask's serial
 * executor.
 */
package com.ixlera.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixlera.sdk.tracking.ClientEventTracking;
import com.ixlera.sdk.tracking.GeoTrackingFunction;
import com.ixlera.sdk.tracking.GeoTrackingService;
import com.ixlera.sdk.tracking.Tracker;
import com.ixlera.sdk.tracking.TrackerParams;
import com.ixlera.widgets.UrlImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

public class StartAndTrackingJobsTest extends SdkTest {

    /**
     * This is the tracker queue category that screen events land in.
     */
    private static final String SCREEN = "client.mobile.application.screen";

    private Location position(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void initilizeSetsBothAlarmsAndTheTracker() throws Exception {
        Ixlera.Initilize(app);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Each alarm is reduced to its target service's short class name and its repeat
            // interval, and the list is sorted so the order of scheduling does not matter.
            alarms.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName() + " " + alarm.getIntervalMs());
        }
        alarms.sort(null);
        // BeaconService repeats every 30000 ms and GeoTrackingService once a day.
        Assert.assertEquals("[.beacon.BeaconService 30000, .tracking.GeoTrackingService " + AlarmManager.INTERVAL_DAY + "]", alarms.toString());
        Tracker.trackScreen("Home", null);
        // This one screen event stays queued and is not uploaded yet.
        Assert.assertEquals(1, pending(SCREEN));
    }

    @Test
    public void trackedEventsReachTheTrackerOnceTheBatchIsFull() throws Exception {
        // Batch size 3: two events leave backEnd empty, and the third, from Tracker.client, sends
        // all three in the order they were made.
        Tracker.initialize(app, 3, 3600);
        Tracker.setCustomIdentify("user-7");
        Tracker.trackEvent("Add to cart", new TrackerParams[] {new TrackerParams("sku", "TR1")});
        Tracker.trackScreen("Home", null);
        Assert.assertTrue(backEnd.trackerEvents().isEmpty());
        Tracker.client(new TrackerParams[] {new TrackerParams("email", "ann@shop.test")});

        await(() -> backEnd.trackerEvents().size() == 3);
        JSONObject event = backEnd.trackerEvents().get(0);
        Assert.assertEquals("event.log Add to cart", event.getString("action") + " " + event.getString("label"));
        JSONObject params = event.getJSONObject("params");
        Assert.assertEquals("TR1", params.getJSONObject("userParams").getString("sku"));
        // logSlug is lower-cased, values included, so 'Add to cart' and 'TR1' become 'add to cart'
        // and 'tr1', while userParams keeps the original case.
        Assert.assertEquals("android/add to cart/userparams/{\"sku\":\"tr1\"}", params.getString("logSlug"));
        // The custom identify and the client email are on the third event, the one made by
        // Tracker.client.
        Assert.assertEquals("user-7", backEnd.trackerEvents().get(2).getJSONObject("params").getString("customIdentify"));
        Assert.assertEquals("ann@shop.test", backEnd.trackerEvents().get(2).getJSONObject("params").getString("email"));
        // Once the upload is accepted, the screen event leaves the queue.
        await(() -> pending(SCREEN) == 0);
    }

    @Test
    public void aRefusedFlushStaysQueuedUntilTheNextFlush() throws Exception {
        // With batch size 1, every event is uploaded at once.
        Tracker.initialize(app, 1, 3600);
        // backEnd expects another key, so the upload to /tracker/ with API_KEY is refused and the
        // event has to stay queued.
        backEnd.setTrackerKey("another-key");
        Tracker.trackScreen("Home", null);
        await(() -> !backEnd.calls("/tracker/" + API_KEY).isEmpty());
        await(() -> pending(SCREEN) == 1);

        // Once the keys match, the next upload also carries the queued Home event, and Home
        // arrives first.
        backEnd.setTrackerKey(API_KEY);
        Tracker.trackScreen("Basket", null);
        await(() -> backEnd.trackerEvents().size() == 2);
        Assert.assertEquals("Home", backEnd.trackerEvents().get(0).getString("label"));
    }

    @Test
    public void aRefusedBeaconEventFallsBackToTheQueue() throws Exception {
        backEnd.setTrackerKey("another-key");
        // The refused event must end up in the beacon category of the queue.
        Tracker.createBeaconWithUUID(2, 1, "UUID-1", 1, app);
        await(() -> pending("beacon.mobile.application.core") == 1);

        backEnd.setTrackerKey(API_KEY);
        Tracker.createBeaconWithUUID(2, 1, "UUID-1", 0, app);
        await(() -> backEnd.trackerEvents().size() == 1);
        JSONObject event = backEnd.trackerEvents().get(0);
        // The label reads UUID, then the second argument, then the first: 2, 1 and UUID-1 give
        // UUID-1/1/2. With 0 as the fourth argument the action is range.out.
        Assert.assertEquals("range.out UUID-1/1/2", event.getString("action") + " " + event.getString("label"));
    }

    @Test
    public void aClientEventCarriesTheSessionEmail() throws Exception {
        // The login comes first, because the event is expected to carry the session's email.
        loggedIn("lou@shop.test");
        ClientEventTracking.sendUserEvent("Opened basket", ClientEventTracking.KEY_SHOW_VIEW_EVENT, app);
        await(() -> !backEnd.calls("/client/invoke-client-event").isEmpty());
        JSONObject sent = backEnd.calls("/client/invoke-client-event").get(0);
        Assert.assertEquals("lou@shop.test", sent.getString("email"));
        Assert.assertEquals(ClientEventTracking.KEY_SHOW_VIEW_EVENT, sent.getString("event"));
        Assert.assertEquals("android", sent.getJSONObject("params").getString("os"));
    }

    @Test
    public void aPositionUploadReportsItsStatus() throws Exception {
        Outcome outcome = new Outcome();
        // The callback receives the upload's status, and 200 is expected.
        new GeoTrackingFunction(app).setAsyncPosition(code -> outcome.success(code), position(54.35, 18.65));
        outcome.await();
        Assert.assertEquals(200, outcome.value);
        Assert.assertEquals(18.65, backEnd.calls("/geolocation/save").get(0).getDouble("lng"), 0);
    }

    @Test
    public void theGeoServiceSendsTheLastKnownPosition() throws Exception {
        // This is the last known GPS position that the service is expected to send.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, position(52.23, 21.01));
        Robolectric.buildService(GeoTrackingService.class).create().startCommand(0, 1);
        await(() -> !backEnd.calls("/geolocation/save").isEmpty());
        Assert.assertEquals(52.23, backEnd.calls("/geolocation/save").get(0).getDouble("lat"), 0);
    }

    @Test
    public void aRefusedPositionIsSentAgainAnHourLaterWithoutBlockingTheMainThread() throws Exception {
        // A NaN latitude is the refused case.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, position(Double.NaN, 21.01));
        Robolectric.buildService(GeoTrackingService.class).create().startCommand(0, 1);
        // A non-zero next task time shows the retry was posted on the main looper as a delayed
        // task rather than waited out on it.
        await(() -> !backEnd.calls("/geolocation/save").isEmpty() && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        // Advancing the looper clock by an hour runs the retry, which makes the second upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        await(() -> backEnd.calls("/geolocation/save").size() == 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageViewsLoadInTurnAndTrimWhiteSpace() throws Exception {
        List<UrlImageView> loaded = new ArrayList<>();
        UrlImageView promo = new UrlImageView(app);
        UrlImageView banner = new UrlImageView(app);
        // Both views report into one list, so its order is the order in which their loads
        // finished.
        promo.setListener(loaded::add);
        banner.setListener(loaded::add);
        banner.setFitWhiteSpace(true);
        promo.setUrl(backEnd.url() + "/images/promo.png");
        banner.setUrl(backEnd.url() + "/images/banner.png");

        await(() -> loaded.size() == 2);
        // promo finishes first because its URL was set first and downloads run one at a time.
        Assert.assertSame(promo, loaded.get(0));
        Assert.assertEquals(64, promo.getoHeight());
        Assert.assertEquals(200 - 120 + 60, banner.getoHeight());
        Assert.assertNotNull(banner.getDrawable());

        // Its content starts 60 rows down, so there is nothing to trim and the bitmap stays usable
        UrlImageView margin = new UrlImageView(app);
        margin.setListener(loaded::add);
        margin.setFitWhiteSpace(true);
        margin.setUrl(backEnd.url() + "/images/margin.png");
        await(() -> loaded.size() == 3);
        // The view's bitmap must not have been recycled.
        Assert.assertFalse(((BitmapDrawable) margin.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDownloadCancelledBeforeItRanLetsTheNextViewLoad() throws Exception {
        // The latch keeps the blocking task running until cancelDownload has been called, so the
        // cancelled download is still waiting in the queue and has not started.
        CountDownLatch busy = new CountDownLatch(1);
        // Another task holds AsyncTask's serial executor, so the first download waits its turn
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return null;
            }
        }.execute();
        UrlImageView cancelled = new UrlImageView(app);
        cancelled.setUrl(backEnd.url() + "/images/promo.png");
        cancelled.cancelDownload();
        // Releasing the latch lets the executor go on, past the cancelled download.
        busy.countDown();
        shadowOf(Looper.getMainLooper()).idle();

        List<UrlImageView> loaded = new ArrayList<>();
        UrlImageView next = new UrlImageView(app);
        next.setListener(loaded::add);
        next.setUrl(backEnd.url() + "/images/promo.png");
        // The next view must load, otherwise this wait times out.
        await(() -> loaded.size() == 1);
    }
}
