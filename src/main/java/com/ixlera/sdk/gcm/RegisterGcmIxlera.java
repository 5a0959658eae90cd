/*
 * Gets a GCM registration id off the main thread, reports it to the server through
 * RegisterGcmFunction, and caches it in prefs named after the package, together with the app's
 * versionCode. getRegIds reads that cache and treats an id saved under another versionCode as no
 * id at all. registerOnBackground runs the sender-id lookup, the GCM registration and the server
 * call in an AsyncTask. It then passes the id, or null on failure, to the listener on the main
 * thread.
 */
package com.ixlera.sdk.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixlera.sdk.http.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterGcmIxlera {

	private Context context;
	private static final String TAG = "REGISTER_GCM_IXLERA";
	
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	public RegisterGcmIxlera(Context context) {
		this.context = context;
	}
	/**
	 * Returns "" when nothing is cached or when the versions differ. For example, an id saved
	 * under versionCode 3 reads as "" once the app is at 4, and a missing version reads as 0.
	 */
	public String getRegIds() {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		
		int appVersion = getAppVersion();
		int savedVersion = prefs.getInt(PROPERTY_APP_VERSION, 0);
		if (savedVersion != appVersion) {
			return "";
		}
		return prefs.getString(PROPERTY_REG_ID, "");
	}
	/**
	 * The listener may be null. It gets null when the sender id is missing, when GCM throws
	 * IOException, when the id is empty, or when the server does not answer with status "ok" and
	 * code 200.
	 */
	public void registerOnBackground(final RegisterGcmListener registerGcmListener) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... nothing) {
	            String regId = null;
	            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
	            String senderId = getSenderId();
	            // getSenderId returns "" on any lookup failure, so GCM is never called without a
	            // sender id.
	            if(senderId.isEmpty()) {
	            	return null;
	            }
	            try {
	            	regId = gcm.register(senderId);
	            } catch (IOException ex) {
	            	return null;
	            }
	            if(regId.isEmpty()) {
					return null;
				}	            
	            RegisterGcmFunction function = new RegisterGcmFunction(context);
	            Response response = function.registerDevice(regId);
	            try{
	            JSONObject jsonResponse = new JSONObject(response.getBodyResponse());
	            String status = jsonResponse.getString("status");
	            // Both checks must pass. A 200 response whose status is "error" returns null and
	            // saves nothing.
	            if(status.equals("ok") && response.getResponseCode() == 200) {
					saveRegIds(regId);
					return regId;
				} else {
					return null;
				}
	            } catch (JSONException e) {
	            	Log.w(TAG, "Error json parse: "+e.getMessage()+ ", code response server: "+response.getResponseCode());
	            	saveRegIds(regId);
	            	return regId;
	            } catch(NullPointerException e) {
	            	Log.w(TAG, "Error response: "+e.getMessage()+", code response server: "+response.getResponseCode());
	            	saveRegIds(regId);
	            	return regId;
	            }
				
			}
			@Override
			protected void onPostExecute(String regId) {
				if(registerGcmListener!=null) {
					registerGcmListener.regiterFinish(regId);
				}
			}
		};
		try{
		// If starting the task throws a RuntimeException, it is only logged and the listener is
		// never called.
		task.execute(null, null, null);
		} catch (RuntimeException e) {
			Log.d(getClass().getCanonicalName(), e.getLocalizedMessage());
		}
	}
	
	private void saveRegIds(String regIds) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		int appVersion = getAppVersion();
		SharedPreferences.Editor editor = prefs.edit();
		// The version is stored next to the id so that getRegIds can reject ids saved under
		// another app version.
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.putString(PROPERTY_REG_ID, regIds);
		// commit writes synchronously, and every caller of this method runs inside doInBackground.
		editor.commit();
	}
	
	
	private String getSenderId() {
		try {
		ApplicationInfo meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), 
			    PackageManager.GET_META_DATA);
		// Reads the manifest meta-data. A missing bundle or key surfaces as the
		// NullPointerException below, and trim strips surrounding whitespace.
		return meta.metaData.getString("com.humanoitgroup.ixlera.senderId").trim();
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e.getMessage());
			return "";
		} catch (NullPointerException e) {
			Log.w(TAG, "Sender id from google project is not config");
			return "";
		}
	}
	
	private int getAppVersion() {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	
}
