/*
 * Application object that initialises the Parse push library at start-up and lazily hands out
 * analytics trackers to the activities. getTracker creates at most one tracker per TrackerName and
 * caches it in mTrackers. onCreate registers the push callback and saves this device's
 * installation record on a background thread.
 */
package com.solvoto.festesvilafranca;

import android.app.Application;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.util.HashMap;

public class ParsePushApplication extends Application {
	
	// Analytics Trackers
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
	}
	
	/**
	 * Synchronized so that two threads asking for the same name at once cannot both create and
	 * store a tracker. The APP tracker takes its id from a string resource, and the other names
	 * load XML tracker configurations.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			
			Tracker t = null;		
		    if (trackerId == TrackerName.APP_TRACKER) {
		    	t = analytics.newTracker(getString(R.string.id_analytics));
		    }
		    else if (trackerId == TrackerName.GLOBAL_TRACKER) {
		        t = analytics.newTracker(R.xml.global_tracker);
		    } else {
		    	t = analytics.newTracker(R.xml.ecommerce_tracker);
		    }
		    
		    t.enableAdvertisingIdCollection(true);

		    mTrackers.put(trackerId, t);
		    
		}
		
		return mTrackers.get(trackerId);
	}

	@Override
	public void onCreate() {
		
		Log.d("Arranque", "Loading Parse");
		
		//Sets up your Application ID and Client Key
	    Parse.initialize(this, getString(R.string.parse_id), getString(R.string.parse_key));
 
	    //Start Push Notifications service
	    PushService.setDefaultPushCallback(this, MainActivity.class);
	    
        // installation.save() blocks until the server replies, so it runs off the main thread to
        // keep start-up from waiting on the network.
        Thread thread = new Thread() {
        public void run() {

        	ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			// The device's ANDROID_ID is stored on the installation under "UniqueId".
			installation.put("UniqueId", Settings.Secure.
							 getString(
									   getApplicationContext().getContentResolver(), 
									   Settings.Secure.ANDROID_ID)
						); 	
				
			//Guardar los cambios en Parse
			try {
				installation.save();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
            Log.d("Arranque", "Parse Loaded");
            
         }
        };
        thread.start();
	}
	
}
