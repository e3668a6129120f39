package com.ixsafen;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * generic base class for Unity plugins. Handles getting the currentActivity from Unity and running
 * other commands on the UI thread.
 */
public class FlurryNoAdsPluginBase {
	
	/**
	 * Shared single plugin, created by the first call to instance().
	 */
	private static FlurryNoAdsPlugin _instance = null;
	/**
	 * Fallback activity that getActivity uses only when the UnityPlayer field is missing or cannot
	 * be read.
	 */
	public static Activity _activity;
	protected static final String TAG = "Prime31";
	protected static final String MANAGER_NAME = "FlurryAndroidManager";
	protected RelativeLayout _layout;
	
	// reflection objects needed to get the Unity Activity and to send messages back to Unity
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;
	private Class<?> _unityPlayerClass;


	public static FlurryNoAdsPlugin instance() {
		if( _instance == null )
			_instance = new FlurryNoAdsPlugin();
		return _instance;
	}
	
	
	/**
	 * UnityPlayer is looked up by name, so there is no compile-time dependency on Unity. The
	 * lookups run in order, so a failure leaves that field and every later one null. A failure is
	 * only logged.
	 */
	public FlurryNoAdsPluginBase() {
		try
		{
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
		}
		catch(ClassNotFoundException e) {
			Log.i( TAG, "could not find UnityPlayer class: " + e.getMessage() );
		}
		catch(NoSuchFieldException e) {
			Log.i( TAG, "could not find currentActivity field: " + e.getMessage() );
		}
		catch( Exception e) {
			Log.i( TAG, "unkown exception occurred locating getActivity(): " + e.getMessage() );
		}
	}


	/**
	 * returns the current Activity. It will get it through reflection if possible, otherwise the static _activity is used
	 * @return
	 */
	protected Activity getActivity() {
		if( _unityPlayerActivityField != null ) {
			try {
				// currentActivity is static, so the object passed to get is ignored.
				Activity activity = (Activity)_unityPlayerActivityField.get( _unityPlayerClass );
				if( activity == null )
					Log.e( TAG, "Something has gone terribly wrong." +
							" The Unity Activity does not exist. This could be due to a low memory situation" );

				// A null activity is returned as-is, and _activity is not tried then. Only an
				// exception falls through to _activity.
				return activity;
				
			} catch( Exception e) {
				Log.i( TAG, "error getting currentActivity: " + e.getMessage() );
			}
		}

		return _activity;
	}
	
	
	public void UnitySendMessage( String methodName, String message ) {
		// A null message is sent to Unity as an empty string.
		if( message == null )
			message = "";
			
		if( _unitySendMessageMethod != null ) {
			try {
				// The method is static, so it is invoked with a null receiver, and every message
				// is addressed to the FlurryAndroidManager object.
				_unitySendMessageMethod.invoke( null, MANAGER_NAME, methodName, message );
			} catch( IllegalArgumentException e ) {
				Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
			} catch( IllegalAccessException e ) {
				Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
			} catch( InvocationTargetException e ) {
				Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
			}
		} else {
			// Without Unity, the message is shown as a toast and logged instead.
			Toast.makeText( getActivity(), "UnitySendMessage:\n" + methodName + "\n" + message, Toast.LENGTH_SHORT).show();
			Log.i( TAG, "UnitySendMessage: " + MANAGER_NAME + ", " + methodName + ", " + message );
		}
	}
	
	
	/**
	 * parses the JSON string and returns a map full of the key/value data. If the string is null or empty or an
	 * error occurs during parsing null is returned, otherwise non-null is returned
	 * @param paramsJSON
	 * @return
	 */
	protected Map<String,String> fromJSON( String paramsJSON ) {
		// Null or empty input gives null, not an empty map.
		if( paramsJSON == null || paramsJSON.length() == 0 )
			return null;
		
		Map<String,String> map = new HashMap<String,String>();
		
		JSONObject jObject = null;
		try {
			jObject = new JSONObject( paramsJSON );
		} catch( JSONException e ) {
			Log.i( TAG, "failed to parse userInfoJSON: " + e.getMessage() );
			return null;
		}

		// A key whose value getString rejects is logged and skipped, and the other keys are kept.
		Iterator<String> iter = jObject.keys();
		while( iter.hasNext() ) {
			String key = iter.next();
			try {
				String value = jObject.getString( key );
				map.put( key, value );
			} catch( JSONException e ) {
				Log.i( TAG, "failed to extract userInfo paramter for key: " + key + ", error: " + e.getMessage() );
			}
		}
		
		return map;
	}
	
	
	/**
	 * Gets the layout that plugin views go in and ensures it is ready to use
	 * @param alignment
	 */
	protected void prepLayout( int alignment ) {
		// The first call creates the layout. Later calls detach it from its parent so that
		// addContentView can add it again on top.
		if( _layout == null ) {
			_layout = new RelativeLayout( getActivity() );
		} else {
			// if we already have a parent, we have to remove that or we cant be added as a subview of the Unity one!
			FrameLayout parentView = (FrameLayout) _layout.getParent();
			if( parentView != null )
				parentView.removeView( _layout );
		}
		
		// add the layout to the Unity activitys ViewHierarchy and put it at the top of the z-index
		getActivity().addContentView( _layout, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
		
		int gravity = 0;
		// 0 means bottom-centre, 1 means top-centre and 2 means centre. Any other value leaves the
		// gravity at 0.
		switch( alignment ) {
			case 0: gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; break;
			case 1: gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; break;
			case 2: gravity = Gravity.CENTER; break;
		}
		_layout.setGravity( gravity );
	}
	
	
	/**
	 * runs the callback on the UI thread, logging any exception it throws
	 * @param callback
	 */
	protected void runSafelyOnUiThread( final Runnable callback ) {
		// With no failure name, exceptions are only logged.
		runSafelyOnUiThread( callback, null );
	}
	

	/**
	 * runs the callback on the UI thread. If the callback throws it notifies Unity using
	 * the passed in notifyOnFailure string as the callback for Unity
	 * @param callback
	 * @param notifyOnFailure
	 */
	protected void runSafelyOnUiThread( final Runnable callback, final String notifyOnFailure ) {
		// wrap our delegate in a Runnable that we send to the UI thread
		getActivity().runOnUiThread( new Runnable() {
			public void run() {
				try {
					// Exceptions from the callback stop here. When notifyOnFailure is set, Unity
					// also receives the exception message under that method name.
					callback.run();
				} catch( Exception e ) {
					if( notifyOnFailure != null )
						UnitySendMessage( notifyOnFailure, e.getMessage() );
					Log.e( TAG, "Exception running command on UI thread: " + e.getMessage() );
				}
			}
		} );
	}

}
