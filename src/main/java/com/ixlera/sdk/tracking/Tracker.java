/*
 * Records app analytics (custom events, screen views, client updates, push and beacon messages) as
 * rows in a local SQLite store and uploads them in batches as a JSON array by HTTP PUT to a
 * tracker URL with the API key appended. A single static instance built by initialize holds the
 * context, API key and poll timer; setCustomIdentify, trackEvent, trackScreen and client throw
 * until it exists, while the message and beacon methods initialize it from the context they are
 * given. Each recorded event is inserted with status 0. checkEventsToSend, or a one-second poll
 * once the app leaves the foreground, starts SendGetEvent, which claims pending rows, sends them
 * and marks them sent or pending again. Beacon range changes skip the queue and go out at once
 * through SendEventImmediately, which queues the event only when that send fails.
 */
package com.ixlera.sdk.tracking;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {
	/**
	 * Shared singleton, null until initialize runs; the message and beacon entry points also treat
	 * a null context on it as not initialized.
	 */
	private static Tracker instance = null;
	private Context context;
	private Timer timer;
	/**
	 * An empty string means the value has not been read yet, so readers fall back to the tracker
	 * preferences file and cache what they find here.
	 */
	private static String customIdentify = "";
	/**
	 * Static guard so only one poll task is scheduled at a time; the task clears it when it
	 * cancels itself, and the next tracking call then schedules a new task on the same Timer.
	 */
	private static boolean checkTimerRunning = false;
	/**
	 * Number of pending events that triggers a batch upload in checkEventsToSend.
	 */
	private static int flushBufferSize = 10;
	/**
	 * Age in seconds of the oldest pending event that triggers a batch upload.
	 */
	private static int dispatchInterval = 60;

	/**
	 * Action suffixes for the message methods: a notificationAction of "tap" gives the action
	 * "message.tap".
	 */
	public static String BEACON_NOTIFICATION_OPEN = "open";
	public static String BEACON_NOTIFICATION_CANCEL = "cancel";
	public static String BEACON_NOTIFICATION_TAP = "tap";

	public static String PUSH_MESSAGE_OPEN = "open";
	public static String PUSH_MESSAGE_CANCEL = "cancel";
	public static String PUSH_MESSAGE_TAP = "tap";
	private static final String trackerUrl = "https://tck.example/tracker/";
	/**
	 * Read from manifest meta-data by loadApiKey and appended to the upload URL.
	 */
	private String apiKey;

	/**
	 * Updates the cached value and the preferences file; commit writes synchronously, so the value
	 * is stored before this returns and is found again after a restart.
	 */
	public static void setCustomIdentify(String id) {
		if (instance == null) {
			throw new IxleraTrackerException("Tracker is not initialize");
		}
		customIdentify = id;

		SharedPreferences pref = instance.context.getSharedPreferences(
				"syne_tracker", Context.MODE_PRIVATE);
		pref.edit().putString("customIdentify", id).commit();
	}

	/**
	 * User params are packed into one JSON string under "userParams", which SendGetEvent parses
	 * back into a nested object. The log slug is built from that single entry: event "Login" with
	 * ("Plan","Pro") gives "android/login/userparams/{"plan":"pro"}", and with no params just
	 * "android/login".
	 */
	public static void trackEvent(String eventName, TrackerParams[] userData) {
		if (instance == null) {
			throw new IxleraTrackerException("Tracker is not initialize");
		}
		instance.checkTimer();
		TrackerParams[] tP = null;
		if (userData != null) {
			tP = new TrackerParams[1];
			tP[0] = new TrackerParams("userParams",
					instance.buildUserData(userData));
		}
		instance.addEvent("client.mobile.application.event", "event.log",
				eventName, tP, true);
		// Runs after the insert so the new event counts toward both flush limits.
		instance.checkEventsToSend();
	}

	private static final String USER_PARAMS_KEY = "userParams";

	public static void trackScreen(String screenName, TrackerParams[] userParams) {
		if (instance == null) {
			throw new IxleraTrackerException("Tracker is not initialize");
		}
		instance.checkTimer();
		TrackerParams[] tP = null;
		if (userParams != null) {
			tP = new TrackerParams[1];
			tP[0] = new TrackerParams(USER_PARAMS_KEY,
					(instance.buildUserData(userParams)));
		}
		instance.addEvent("client.mobile.application.screen", "screen.view",
				screenName, tP, true);
		instance.checkEventsToSend();
	}

	/**
	 * Unlike trackEvent, each pair is stored as its own param row, the label is empty and no log
	 * slug is added.
	 */
	public static void client(TrackerParams[] userData) {
		if (instance == null) {
			throw new IxleraTrackerException("Tracker is not initialize");
		}
		instance.checkTimer();

		instance.addEvent("client.mobile.application.core",
				"client.createOrUpdate", "", userData, false);
		instance.checkEventsToSend();
	}

	/**
	 * Only queues the event; it is uploaded when a later tracking call hits a flush limit or when
	 * the poll sees the app leave the foreground. The label is the title, whereas push messages
	 * use the message id.
	 */
	public static void trackBeaconMessage(String messageId, String title,
			String message, String notificationAction,
			TrackerParams[] userParams, Context context) {
		if (instance == null || instance.context == null) {
			initialize(context);
		}
		instance.checkTimer();
		TrackerParams[] tP = null;

		// When user params are given they take the first slot, as one JSON string, ahead of
		// message, title and message_id.
		if (userParams != null) {
			tP = new TrackerParams[4];
			tP[0] = new TrackerParams("userParams",
					(instance.buildUserData(userParams)));
			tP[1] = new TrackerParams("message", message);
			tP[2] = new TrackerParams("title", title);
			tP[3] = new TrackerParams("message_id", messageId);
		} else {
			tP = new TrackerParams[3];
			tP[0] = new TrackerParams("message", message);
			tP[1] = new TrackerParams("title", title);
			tP[2] = new TrackerParams("message_id", messageId);
		}

		instance.addEvent("beacon.mobile.application.pushmessage", "message."
				+ notificationAction, title, tP, false);
	}

	public static void trackPushMessage(String messageId, String title,
			String message, String notificationAction,
			TrackerParams[] userParams, Context context) {
		if (instance == null || instance.context == null) {
			initialize(context);
		}
		instance.checkTimer();
		TrackerParams[] tP = null;

		if (userParams != null) {
			tP = new TrackerParams[4];
			tP[0] = new TrackerParams(USER_PARAMS_KEY,
					(instance.buildUserData(userParams)));
			tP[1] = new TrackerParams("message", message);
			tP[2] = new TrackerParams("title", title);
			tP[3] = new TrackerParams("message_id", messageId);
		} else {
			tP = new TrackerParams[3];
			tP[0] = new TrackerParams("message", message);
			tP[1] = new TrackerParams("title", title);
			tP[2] = new TrackerParams("message_id", messageId);
		}

		instance.addEvent("client.mobile.application.pushmessage", "message."
				+ notificationAction, messageId, tP, false);
	}

	/**
	 * A nonzero proximity is sent as "range.in" and zero as "range.out". The label joins uuid,
	 * major and minor, so uuid "U", major 2, minor 7 gives "U/2/7". The event is sent at once on a
	 * new thread rather than inserted into the queue.
	 */
	public static void createBeaconWithUUID(int minor, int major, String uuid,
			int proximity, Context context) {
		JSONObject data = new JSONObject();
		JSONObject params = new JSONObject();

		if (instance == null || instance.context == null) {
			// Clearing the field makes initialize build a new Tracker bound to the given context
			// instead of keeping an instance whose context is null.
			instance = null;
			initialize(context);
		}
		instance.checkTimer();

		try {
			data.put("category", "beacon.mobile.application.core");
			if (proximity != 0) {
				data.put("action", "range.in");
			} else {
				data.put("action", "range.out");
			}

			data.put("label", uuid + "/" + major + "/" + minor);
			params.put("beaconUUID", uuid);
			params.put("minor", minor);
			params.put("major", major);
			params.put("proximity", proximity);
			// If the preferences file has no value either, the field stays empty and is looked up
			// again next time.
			if (customIdentify.equals("")) {
				SharedPreferences pref = instance.context
						.getSharedPreferences("syne_tracker",
								Context.MODE_PRIVATE);
				customIdentify = pref.getString("customIdentify", "");
				params.put("customIdentify", customIdentify);
			} else {
				params.put("customIdentify", customIdentify);
			}

			data.put("params", params);
			instance.send(data);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flattens the pairs into one JSON object and returns its text; a repeated key keeps the last
	 * value put, and an empty array gives "{}".
	 */
	protected String buildUserData(TrackerParams[] userParams) {
		JSONObject params = new JSONObject();
		for (int i = 0; i < userParams.length; i++) {
			try {
				params.put(userParams[i].getKey(), userParams[i].getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return params.toString();
	}

	/**
	 * Runs the upload on its own thread so the caller never waits on the network.
	 */
	protected void send(JSONObject data) {
		Runnable sendEvent = new SendEventImmediately(data);
		new Thread(sendEvent).start();
	}

	/**
	 * Later calls keep the existing instance and its first context, but still reload the API key
	 * and restart the poll if it stopped.
	 */
	public static void initialize(Context context) {
		if (instance == null) {
			instance = new Tracker(context);
		}
		instance.loadApiKey();
		instance.checkTimer();
	}

	/**
	 * The limits are static, so they are set before initialize and apply even when the instance
	 * already exists.
	 */
	public static void initialize(Context context, int _flushBufferSize,
			int _dispatchInterval) {
		flushBufferSize = _flushBufferSize;
		dispatchInterval = _dispatchInterval;
		initialize(context);
	}

	private Tracker(Context cxt) {
		context = cxt;
	}

	private void checkTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (!checkTimerRunning) {
			// Set before scheduling, as the first run may clear it at once on the timer thread.
			checkTimerRunning = true;
			// Polls every second; once the app leaves the foreground, pending events are flushed
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Once the app is not in the foreground, pending events are flushed on a new
					// thread and this task cancels itself; the Timer thread itself is not
					// cancelled.
					if (!checkAppIsForeground()) {
						Runnable updateWork = new SendGetEvent(context);
						new Thread(updateWork).start();
						checkTimerRunning = false;
						cancel();
					}
				}
			}, 0L, 1000);
		}
	}

	/**
	 * Sorts the given array in place using TrackerParams' own ordering, then joins label, keys and
	 * values with "/" and lowercases the whole string, values included. Label "Home" with no
	 * params gives "android/home".
	 */
	protected String buildLogSlug(TrackerParams[] userData, String label) {
		Arrays.sort(userData);
		String logSlug = "android/" + label;
		for (int i = 0; i < userData.length; i++) {
			logSlug += "/" + userData[i].getKey() + "/" + userData[i].getValue();
		}
		return logSlug.toLowerCase();
	}

	/**
	 * True only if a running process whose name equals the package name has foreground importance;
	 * a null process list counts as background, which makes the poll flush.
	 */
	private boolean checkAppIsForeground() {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes one events row, then one eventParams row per pair linked by the new row id, plus a
	 * logSlug row when insertSlug is set. The inserts are separate, and insertOrThrow passes any
	 * SQLException to the caller after earlier rows are already stored.
	 */
	private void addEvent(String category, String action, String name,
			TrackerParams userData[], boolean insertSlug) {
		if (userData == null) {
			userData = new TrackerParams[0];
		}
		EventDbHelper evHelper = EventDbHelper.getInstance(context);
		SQLiteDatabase db = evHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		Calendar cal = GregorianCalendar.getInstance();
		// getTimeInMillis returns epoch milliseconds whatever zone is set, so stored times compare
		// directly with the current time in checkEventsToSend.
		cal.setTimeZone(TimeZone.getTimeZone("Europe/Warsaw"));

		cv.put("category", category);
		cv.put("label", name);
		cv.put("action", action);
		cv.put("time", cal.getTimeInMillis());
		// status: 0 = pending, 1 = being sent, 2 = sent
		cv.put("status", 0);
		long id = db.insertOrThrow("events", null, cv);

		// One ContentValues is reused; every pass overwrites the same three keys, so each insert
		// writes only the current pair.
		ContentValues cvParams = new ContentValues();

		for (int i = 0; i < userData.length; i++) {
			cvParams.put("key", userData[i].getKey());
			cvParams.put("eventId", id);
			cvParams.put("value", userData[i].getValue());
			db.insertOrThrow("eventParams", null, cvParams);
		}

		if (insertSlug) {
			cvParams.put("key", "logSlug");
			cvParams.put("eventId", id);
			// The slug is built after the param rows are written, so sorting inside buildLogSlug
			// changes only the array, not what was stored.
			cvParams.put("value", buildLogSlug(userData, name));
			db.insertOrThrow("eventParams", null, cvParams);
		}
	}

	/**
	 * Flushes when either limit is reached. The pending count must reach flushBufferSize (default
	 * 10), or the oldest pending event must be at least dispatchInterval seconds old (default 60,
	 * compared as 60 * 1000 = 60000 ms). Returns after starting one sender so a batch is not
	 * started twice here.
	 */
	private void checkEventsToSend() {
		EventDbHelper evHelper = EventDbHelper.getInstance(context);
		SQLiteDatabase db = evHelper.getReadableDatabase();
		Cursor c = db.rawQuery(
				"SELECT COUNT(id) as count FROM events WHERE status = ?",
				new String[] { "0" });
		// A COUNT query returns one row, so this loop body runs once.
		while (c.moveToNext()) {
			int cnt = c.getInt(c.getColumnIndex("count"));
			if (cnt >= flushBufferSize) {
				c.close();
				Runnable updateWork = new SendGetEvent(context);
				new Thread(updateWork).start();
				return;
			}
		}
		c.close();

		c = db.rawQuery(
				"SELECT MIN(time) time FROM events WHERE status = ?",
				new String[] { "0" });

		while (c.moveToNext()) {
			long minTime = c.getLong(c.getColumnIndex("time"));
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("Europe/Warsaw"));
			long nowTime = cal.getTimeInMillis();
			// With the default of 60 this compares against 60000 ms, so an event queued 61 s ago
			// starts a send.
			if (nowTime - minTime >= dispatchInterval * 1000) {
				c.close();
				Runnable updateWork = new SendGetEvent(context);
				new Thread(updateWork).start();
				return;
			}
		}
		c.close();
	}

	/**
	 * Runs on its own thread: builds one JSON object per pending event, PUTs them all as one
	 * array, then sets the claimed rows to 2 on success or back to 0 otherwise.
	 */
	private class SendGetEvent implements Runnable {
		private Context context;

		public SendGetEvent(Context c) {
			context = c;
		}

		@Override
		public void run() {
			EventDbHelper evHelper = EventDbHelper.getInstance(context);
			SQLiteDatabase db = evHelper.getWritableDatabase();
			Cursor c = db
					.rawQuery(
							"SELECT id, label, category, action, time, status FROM events WHERE status = ?",
							new String[] { "0" });
			JSONArray ja = new JSONArray();
			JSONObject ob = new JSONObject();
			JSONObject data = new JSONObject();
			ContentValues cv = new ContentValues();
			// Sized from the cursor count. Its first i entries are the ids that this pass marked 1; a
			// row that another sender claimed first is skipped.
			int[] ids = new int[c.getCount()];
			int i = 0;
			while (c.moveToNext()) {
				// New objects for each row, so params of one event never carry into the next.
				ob = new JSONObject();
				data = new JSONObject();
				int id = c.getInt(c.getColumnIndex("id"));
				cv.put("status", 1);
				// Only a row still pending is claimed, so two senders never send the same event.
				if (db.update("events", cv, "id = ? AND status = ?", new String[] { String.valueOf(id), "0" }) == 0) {
					continue;
				}
				ids[i] = id;
				i++;
				Cursor params = db
						.rawQuery(
								"SELECT key, value FROM eventParams WHERE eventId = ?",
								new String[] { String.valueOf(id) });
				while (params.moveToNext()) {
					try {
						// The userParams value was stored as JSON text, so it is parsed back into
						// a nested object; all other values are sent as strings.
						if (params
								.getString(params.getColumnIndex("key"))
								.equals(USER_PARAMS_KEY)) {
							data.put(params.getString(params
									.getColumnIndex("key")), new JSONObject(
									params.getString(params
											.getColumnIndex("value"))));
						} else {
							data.put(params.getString(params
									.getColumnIndex("key")), params
									.getString(params.getColumnIndex("value")));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				params.close();
				try {

					// Added after the stored params, so time, the device ANDROID_ID under "uuid"
					// and customIdentify replace any stored params of the same names.
					data.put("time", c.getLong(c.getColumnIndex("time")));
					data.put("uuid", Settings.Secure.getString(
							context.getContentResolver(),
							Settings.Secure.ANDROID_ID));
					if (customIdentify.equals("")) {
						SharedPreferences pref = instance.context
								.getSharedPreferences("syne_tracker",
										Context.MODE_PRIVATE);
						customIdentify = pref.getString("customIdentify", "");
						data.put("customIdentify", customIdentify);
					} else {
						data.put("customIdentify", customIdentify);
					}
					ob.put("category", c.getString(c.getColumnIndex("category")));
					ob.put("label", c.getString(c.getColumnIndex("label")));
					ob.put("action", c.getString(c.getColumnIndex("action")));

					ob.put("params", data);
					ja.put(ob);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			c.close();

			String s = ja.toString();
			// A system property, when set, replaces the default base URL; the API key is always
			// appended.
			HttpPut httpPut = new HttpPut(System.getProperty("ixlera.tracker", trackerUrl) + apiKey);

			HttpResponse response = null;
			HttpClient client = null;

			try {
				System.out.println(s);
				httpPut.setEntity(new ByteArrayEntity(s.getBytes("UTF8")));
				client = new DefaultHttpClient();
				response = client.execute(httpPut);
				// Only status 200 marks the claimed rows as sent (2); any other status prints the
				// response body and returns them to pending (0) for a later pass.
				if (response.getStatusLine().getStatusCode() == 200) {
					// Only the first i slots hold ids this pass claimed, so the loop stops at i.
					for (int j = 0; j < i; j++) {
						cv.put("status", 2);
						db.update("events", cv, "id = ?",
								new String[] { String.valueOf(ids[j]) });
					}
					return;
				} else {
					if (response.getEntity() != null) {
						BufferedReader bis = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent()));
						String line = bis.readLine();
						String cont = "";
						while (line != null) {
							cont += line;
							line = bis.readLine();
						}
						System.out.println(cont);
					}
					for (int j = 0; j < i; j++) {
						cv.put("status", 0);
						db.update("events", cv, "id = ?",
								new String[] { String.valueOf(ids[j]) });
					}
					return;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				for (int j = 0; j < i; j++) {
					cv.put("status", 0);
					db.update("events", cv, "id = ?",
							new String[] { String.valueOf(ids[j]) });
				}
			} catch (ClientProtocolException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				for (int j = 0; j < i; j++) {
					cv.put("status", 0);
					db.update("events", cv, "id = ?",
							new String[] { String.valueOf(ids[j]) });
				}
			} catch (IOException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				for (int j = 0; j < i; j++) {
					cv.put("status", 0);
					db.update("events", cv, "id = ?",
							new String[] { String.valueOf(ids[j]) });
				}
			} finally {
				// Releases the client's connections on every path, including the early returns.
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
		}
	}

	/**
	 * Sends one event as a single JSON object rather than an array, and stores it in the queue
	 * only if that send fails.
	 */
	private class SendEventImmediately implements Runnable {
		private JSONObject data;

		public SendEventImmediately(JSONObject data) {
			this.data = data;
		}

		@Override
		public void run() {
			HttpPut httpPut = new HttpPut(System.getProperty("ixlera.tracker", trackerUrl) + instance.apiKey);
			HttpResponse response = null;
			HttpClient client = null;
			try {
				httpPut.setEntity(new ByteArrayEntity(data.toString().getBytes(
						"UTF8")));
				client = new DefaultHttpClient();
				response = client.execute(httpPut);
				if (response.getStatusLine().getStatusCode() == 200) {
					return;
				}
				// A non-200 reply turns the params back into pairs and queues the event, then
				// returns so the fallback below does not queue it twice. getString turns numbers
				// into text, so minor 7 is queued as "7".
				try {
					JSONObject params = data.getJSONObject("params");
					Iterator<String> iter = params.keys();
					TrackerParams tp[] = new TrackerParams[params.length()];
					int i = 0;
					while (iter.hasNext()) {
						String key = iter.next();
						tp[i] = new TrackerParams(key, params.getString(key));
						i++;
					}
					instance.addEvent(data.getString("category"),
							data.getString("action"), data.getString("label"),
							tp, false);
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
			// Sending failed: keep the event in the local queue for a later flush
			try {
				// Reached after an encoding or network error; the event is rebuilt the same way
				// and queued with status 0.
				JSONObject params = data.getJSONObject("params");
				Iterator<String> iter = params.keys();
				TrackerParams tp[] = new TrackerParams[params.length()];
				int i = 0;
				while (iter.hasNext()) {
					String key = iter.next();
					tp[i] = new TrackerParams(key, params.getString(key));
					i++;
				}
				instance.addEvent(data.getString("category"),
						data.getString("action"), data.getString("label"), tp, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the key from the application's manifest meta-data and trims spaces around it; if the
	 * package lookup fails, apiKey keeps its previous value.
	 */
	private void loadApiKey() {
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			this.apiKey = ai.metaData.getString("com.humanoitgroup.ixlera.ApiKey").trim();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
