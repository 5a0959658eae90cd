/*
 * Drives the push-message and beacon jobs end to end under Robolectric: a broadcast or a simulated
 * Bluetooth scan goes in, and the tests check notifications, started activities and the requests
 * recorded by backEnd. deliver() follows a message from the receive broadcast into
 * GcmIntentService and returns the posted notification. tap() and the deleteIntent run the
 * services that a notification's intents would start. call() waits for the n-th request to a path,
 * so each test has to count every earlier request to that path, including the status each delivery
 * sends.
 */
package com.ixlera.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlera.sdk.beacon.BeaconLeScann;
import com.ixlera.sdk.beacon.BeaconRegion;
import com.ixlera.sdk.beacon.BeaconRulesTest;
import com.ixlera.sdk.beacon.BeaconService;
import com.ixlera.sdk.gcm.CancelMessageService;
import com.ixlera.sdk.gcm.GcmIntentService;
import com.ixlera.sdk.gcm.ReadMessageService;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushAndBeaconJobsTest extends SdkTest {

    /** The host app's launcher activity. */
    public static class HostActivity extends Activity {
    }

    /**
     * This is the same UUID that BeaconRulesTest asserts for iBeaconRecord, so records built there
     * pass the filter when it is configured.
     */
    private static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

    /**
     * beacon_uuid is a comma-separated list, as configuredUuidMajorAndMinorFilterBeacons shows.
     */
    private void configureBeacons(String uuids) {
        metaData().putString("com.humanoitgroup.ixlera.senderId", "1234567890");
        metaData().putString("beacon_uuid", uuids);
    }

    /** GCM delivers a message: the receiver hands it to the service, which Android then runs. */
    private Notification deliver(Intent message, int id) throws Exception {
        // Set before the broadcast, so the icon is already on the host's ApplicationInfo when the
        // service builds the notification.
        hostInfo().icon = android.R.drawable.sym_def_app_icon;
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        // The receiver runs on the main looper, so the looper is idled before the started service
        // can be read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        Assert.assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services itself, so the service is built from the
        // captured intent and handleIntent is run on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The tests look up notifications by the message's numeric id: 501 for message_id 501, and
        // 9001 for the beacon message's hints_history.
        return shadowOf(manager).getNotification(id);
    }

    /**
     * message_id and messageID carry different values, and the tap's status report is checked
     * against message_id.
     */
    private Intent pushMessage(String openType) {
        return new Intent().putExtra("message_id", "501").putExtra("messageID", "m-501").putExtra("title", "Spring sale")
                .putExtra("message", "20% off running shoes").putExtra("openType", openType).putExtra("openTarget", "shop.test/spring");
    }

    private void tap(Notification notification) {
        // ReadMessageService runs with the exact intent saved in the notification's contentIntent,
        // as a tap would start it.
        Robolectric.buildService(ReadMessageService.class, shadowOf(notification.contentIntent).getSavedIntent()).create().startCommand(0, 1);
    }

    /** The params of the n-th call to a path, once it has come. */
    private JSONObject call(String path, int n) throws Exception {
        // Requests reach backEnd from other threads, so this polls with the main looper idled
        // between checks.
        await(() -> backEnd.calls(path).size() >= n);
        return backEnd.calls(path).get(n - 1);
    }

    @Test
    public void scanCyclesReportTheNearestBeaconsRegionAndItsExit() throws Exception {
        configureBeacons(UUID);
        // Logging in first means the region report can carry the session's email.
        loggedIn("max@shop.test");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(54.35);
        // This latitude is later expected in the lat field of the region report.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        Robolectric.buildService(BeaconService.class).create().startCommand(0, 1);

        await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        // Both records have the same txPower, but minor 2 is heard 16 dB weaker. Minor 1 is
        // therefore the nearest, and the first report is REGION_CLOSE for minor 1.
        scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:01"), -59, BeaconRulesTest.iBeaconRecord(1, 1, -59));
        scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:02"), -75, BeaconRulesTest.iBeaconRecord(1, 2, -59));
        JSONObject entry = call("/beacons/check_beacon_region", 1);
        Assert.assertEquals(BeaconRegion.REGION_CLOSE, entry.getInt("region"));
        Assert.assertEquals(1, entry.getInt("minor"));
        Assert.assertEquals("max@shop.test", entry.getString("email"));
        Assert.assertEquals(54.35, entry.getDouble("lat"), 0);
        // The report carries the same regIds that device registration sent, so /add_device has to
        // come first.
        Assert.assertEquals(entry.getString("regIds"), backEnd.calls("/add_device").get(0).getString("regIds"));

        // Waiting for the callbacks to empty and then refill steps past one stop and restart of
        // the scan cycle.
        await(() -> shadowOf(adapter).getLeScanCallbacks().isEmpty());
        await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // In the second cycle only minor 2 is heard, and minor 1, the beacon last reported, is
        // reported as REGION_OUTSIDE.
        scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:02"), -75, BeaconRulesTest.iBeaconRecord(1, 2, -59));
        JSONObject exit = call("/beacons/check_beacon_region", 2);
        Assert.assertEquals(BeaconRegion.REGION_OUTSIDE + " 1", exit.getInt("region") + " " + exit.getInt("minor"));
        await(() -> backEnd.trackerEvents().size() == 2);
    }

    @Test
    public void theBeaconServiceBindsAndStopsScanningWhenDestroyed() throws Exception {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ServiceController<BeaconService> service = Robolectric.buildService(BeaconService.class).create().startCommand(0, 1);
        // The binder from onBind must hand back the very instance the controller created.
        Assert.assertSame(service.get(), ((BeaconService.LocalBinder) service.get().onBind(new Intent())).getService());
        await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        service.destroy();
        // Scanning stops within destroy itself, because the callbacks are empty right away without
        // any await.
        Assert.assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void aBeaconWhoseUuidIsNotConfiguredIsNotSent() throws Exception {
        // This configured UUID differs from the one in the record.
        configureBeacons("F7826DA6-4FA2-4E98-8024-BC5B71E0893E");
        BeaconLeScann scann = new BeaconLeScann(app);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // The scanner's cycle methods are called directly, without the service and without
        // enabling the adapter.
        scann.onStartScan();
        scann.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:01"), -59, BeaconRulesTest.iBeaconRecord(1, 1, -59));
        scann.onStopScan();
        // The sleep and idle give a background request time to be made before asserting that none
        // was. A request made after this window would go unnoticed.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Assert.assertTrue(backEnd.calls("/add_device").isEmpty());
        Assert.assertTrue(backEnd.calls("/beacons/check_beacon_region").isEmpty());
    }

    @Test
    public void aPushMessageIsShownAndReportedShowed() throws Exception {
        Notification notification = deliver(pushMessage("2"), 501);
        Assert.assertEquals("Spring sale", notification.extras.getString(Notification.EXTRA_TITLE));
        Assert.assertEquals("20% off running shoes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Delivery alone reports showed, and this is the first change_status call.
        Assert.assertEquals("showed", call("/push_message/change_status", 1).getString("status"));
        // One tracker event of the push category waits in the local queue with status 0.
        Assert.assertEquals(1, pending("client.mobile.application.pushmessage"));
    }

    @Test
    public void tappingAPushOpensTheBrowserForTypeTwo() throws Exception {
        // Two deliveries make two showed calls, so the tap's report is the third change_status
        // call.
        Notification first = deliver(pushMessage("2"), 501);
        deliver(pushMessage("2").putExtra("message_id", "502").putExtra("openTarget", "shop.test/summer"), 502);
        // Only the first notification is tapped, and the report must name 501, not the later 502,
        // so each notification keeps its own message.
        tap(first);
        JSONObject status = call("/push_message/change_status", 3);
        Assert.assertEquals("reading 501", status.getString("status") + " " + status.getString("message_id"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        Assert.assertEquals(Intent.ACTION_VIEW + " http://shop.test/spring", opened.getAction() + " " + opened.getDataString());
    }

    @Test
    public void tappingABeaconMessageOpensTheAppWithThePromotion() throws Exception {
        // The test registers an activity with a launcher filter, because the tap is expected to
        // open HostActivity.
        ComponentName host = new ComponentName(app, HostActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(host);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(host, launcher);
        // promotion_id is sent as a string, but the opened intent must carry it as the int 2.
        Intent beacon = new Intent().putExtra("hints_history", "9001").putExtra("message_id", "m-3").putExtra("name", "Near you")
                .putExtra("message", "Spring sale inside").putExtra("openType", "3").putExtra("openTarget", "").putExtra("promotion_id", "2");

        tap(deliver(beacon, 9001));
        // n is 2 because delivery already made one call to this path.
        Assert.assertEquals("reading", call("/beacons/set_notification_status", 2).getString("status"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        Assert.assertEquals(HostActivity.class.getName(), opened.getComponent().getClassName());
        Assert.assertEquals(2, opened.getIntExtra("promotion_id", 0));
    }

    @Test
    public void dismissingAPushReportsCanceled() throws Exception {
        Notification notification = deliver(pushMessage("1"), 501);
        // The notification's deleteIntent is run as a dismissal would run it.
        Robolectric.buildService(CancelMessageService.class, shadowOf(notification.deleteIntent).getSavedIntent()).create().startCommand(0, 1);
        // This is the second call, because showed was the first.
        Assert.assertEquals("canceled", call("/push_message/change_status", 2).getString("status"));
    }

    @Test
    public void theActivityShowsThePromotionOfItsExtra() throws Exception {
        // Only promotion_id is given, and the dialog must show that promotion's title and text.
        Robolectric.buildActivity(ReadPushMessageActivity.class, new Intent().putExtra("promotion_id", 2)).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Assert.assertTrue(dialog.isShowing());
        // Child 0 holds the title and child 2 the description, and what sits at index 1 is not
        // checked.
        LinearLayout content = (LinearLayout) shadowOf(dialog).getView();
        Assert.assertEquals("Jacket week", ((TextView) content.getChildAt(0)).getText().toString());
        Assert.assertEquals("15 off every jacket", ((TextView) content.getChildAt(2)).getText().toString());
        // The request to /promotion is awaited separately from the dialog.
        await(() -> !backEnd.calls("/promotion").isEmpty());
    }
}
