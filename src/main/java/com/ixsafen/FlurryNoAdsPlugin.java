package com.ixsafen;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Class provides a wrapper for Flurry no ads includes.
 */
public class FlurryNoAdsPlugin extends FlurryNoAdsPluginBase {
	
	/**
	 * Only ever set to true, after onStartSession's runnable has called the Flurry session start;
	 * onStart and onStop do nothing until then.
	 */
	private static boolean _sessionStarted = false;
	private static String _apiKey = null;

	/**
	 * Lifecycle hook that starts a session again with the remembered key, so it needs
	 * onStartSession to have completed at least once.
	 */
	public static void onStart() {
		if( _sessionStarted && _apiKey != null ) {
			Log.i(TAG, "starting Flurry session with key: " + _apiKey);
			FlurryAgent.onStartSession(instance().getActivity(), _apiKey);
		}
	}

	/**
	 * Lifecycle hook that ends the session on the activity that getActivity currently returns.
	 */
	public static void onStop() {
		if( _sessionStarted ) {
			Log.i(TAG, "stopping Flurry session");
			FlurryAgent.onEndSession(instance().getActivity());
		}
	}

	/**
	 * Starts the Flurry session for the given app key. This is required before any other method is called.
	 * @param apiKey the Flurry API key for the current app
	 * @param initializeAds unused
	 * @param enableTestAdsAndLogging enable verbose logging
	 */
	public void onStartSession(final String apiKey, boolean initializeAds, final boolean enableTestAdsAndLogging) {
		// The work is posted to the UI thread, so an onStart that arrives before this runnable
		// runs still finds the flags unset.
		runSafelyOnUiThread(new Runnable() {
			public void run()
			{
				FlurryAgent.addOrigin("NSE-Prime31Android", "v4.1.0");
				FlurryAgent.setCaptureUncaughtExceptions(false);
				FlurryAgent.onStartSession(getActivity(), apiKey);
				// The flags are set only after the session call returns, so if that call throws,
				// runSafelyOnUiThread logs it and onStart and onStop stay inactive.
				_sessionStarted = true;
				_apiKey = apiKey;
				
				// Verbose logging is turned on only after the session has started.
				if( enableTestAdsAndLogging ) {
					Log.i(TAG, "enabling Flurry verbose log");
					FlurryAgent.setLogEnabled(true);
					FlurryAgent.setLogLevel(Log.VERBOSE);
				}
			}
		});

	}


	/**
	 * Stops the Flurry session.
	 */
	public void onEndSession() {
		FlurryAgent.onEndSession(getActivity());
	}
	

	/**
	 * Logs an event with the given name
	 * @param eventId
	 */
	public void logEvent( final String eventId ) {
		runSafelyOnUiThread( new Runnable() {
			public void run() {
				FlurryAgent.logEvent( eventId );				
			}
		} );
	}
	
	
	/**
	 * Logs a timed event with the given name. This must be matched by a call to endTimedEvent
	 * @param eventId
	 */
	public void logTimedEvent( final String eventId ) {
		runSafelyOnUiThread( new Runnable() {
			public void run() {
				FlurryAgent.logEvent( eventId, true );
			}
		} );
	}


	/**
	 * Logs an event with optional parameters. The parameters can be passed in as a JSON string that is automatically
	 * parsed into key/value pairs.
	 * @param eventId name of the event
	 * @param paramsJson optional parameters that are passed as a JSON encoded string
	 */
	public void logEventWithParams( final String eventId, final String paramsJson ) {
		runSafelyOnUiThread( new Runnable() {
			public void run() {
				// fromJSON returns null for null, empty or unparsable text, and that null is
				// passed straight to Flurry as the parameter map.
				Map<String, String> params = fromJSON( paramsJson );
				FlurryAgent.logEvent( eventId, params);
			}
		} );
	}
	
	
	/**
	 * Logs a timed event with optional parameters. The parameters can be passed in as a JSON string that is
	 * automatically parsed into key/value pairs. This must be matched by a call to endTimedEventWithParams
	 * @param eventId name of the event
	 * @param paramsJson optional parameters that are passed as a JSON encoded string
	 */
	public void logTimedEventWithParams( final String eventId, final String paramsJson ) {
		runSafelyOnUiThread( new Runnable() {
			public void run() {
				Map<String, String> params = fromJSON( paramsJson );
				FlurryAgent.logEvent( eventId, params, true );
			}
		} );
	}
	
	
	/**
	 * End the event with the given name for would would presumably be a timedEvent with the same name
	 * @param eventId name of the event
	 */
	public void endTimedEvent( final String eventId ) {
		runSafelyOnUiThread( new Runnable() {
			public void run() {
				FlurryAgent.endTimedEvent( eventId );
			}
		} );
	}


	/**
	 * End the event with the given name for would would presumably be a timedEvent with the same name. Optional
	 * parameters can alos be sent. The parameters can be passed in as a JSON string that is automatically
	 * parsed into key/value pairs.
	 * @param eventId name of the event
	 * @param paramsJson optional parameters that are passed as a JSON encoded string
	 */
	public void endTimedEventWithParams( final String eventId, final String paramsJson  ) {
		runSafelyOnUiThread( new Runnable() {
			public void run() {
				Map<String, String> params = fromJSON( paramsJson );
				FlurryAgent.endTimedEvent( eventId, params );
			}
		} );
	}
	
	/**
	 * Unlike the other logging methods, this runs on the calling thread, and it logs the raw
	 * arguments before reporting them.
	 */
	public void logError(String inError, String inTrace, String inException) {
		Log.i("NSE","NSEFlury logging error " + inError + " with trace " + inTrace + " and exception " + inException);
		FlurryAgent.onError(inError,inTrace,inException);
	}

}
