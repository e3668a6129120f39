/*
 * Gives Unity plugins a lazily built singleton, reflective access to Unity's player class, and
 * helpers for layout and UI-thread work. The constructor looks up UnityPlayer's currentActivity
 * field and UnitySendMessage method by reflection. When a lookup fails the fields stay null:
 * getActivity then falls back to the static _activity, and UnitySendMessage shows a toast and logs
 * instead of calling into Unity. prepLayout, runSafelyOnUiThread and the toast path all go through
 * getActivity, so some activity must exist before they are called.
 */
package com.dalvivik.NSEAndroidUtils;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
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

public class NSEAndroidUtilsPluginBase
{
	// Add our singleton references here
	private static NSEAndroidUtilsPlugin _instance = null;
	/**
	 * Creates the NSEAndroidUtilsPlugin subclass on the first call; every later call returns that
	 * same object.
	 */
	public static NSEAndroidUtilsPlugin instance()
	{
		if( _instance == null )
			_instance = new NSEAndroidUtilsPlugin();
		
		return _instance;
	}
	
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;
	/**
	 * Fallback activity, used only when the reflected currentActivity field could not be found or
	 * reading it throws.
	 */
	public static Activity _activity;	
	protected RelativeLayout _layout;
	
	
	public NSEAndroidUtilsPluginBase()
	{
		try
		{
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			// If this lookup throws, the getMethod line below is skipped, so
			// _unitySendMessageMethod also stays null.
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
		}
		catch( ClassNotFoundException e )
		{
			Log.i( "Prime31", "could not find UnityPlayer class: " + e.getMessage() );
		}
		catch( NoSuchFieldException e )
		{
			Log.i( "Prime31", "could not find currentActivity field: " + e.getMessage() );
		}
		catch( Exception e )
		{
			Log.i( "Prime31", "unkown exception occurred locating getActivity(): " + e.getMessage() );
		}
	}
	

	
	
	/**
	 * wrapper for UnitySendMessage that allows mocking with some simple testing
	 */
	protected void UnitySendMessage( String methodName, String parameter )
	{
		// A null parameter is sent as an empty string.
		if( parameter == null )
			parameter = "";
		
		if( _unitySendMessageMethod != null )
		{
			try
			{
				// UnitySendMessage is static, so the receiver is null; every message goes to the
				// "FlurryAndroidManager" object, and reflection errors are logged, not rethrown.
				_unitySendMessageMethod.invoke( null, "FlurryAndroidManager", methodName, parameter );
			}
			catch( IllegalArgumentException e )
			{
				Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
			}
			catch( IllegalAccessException e )
			{
				Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
			}
			catch( InvocationTargetException e )
			{
				Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
			}
		}
		else
		{
			Toast.makeText(getActivity(), "UnitySendMessage:\n" + methodName + "\n" + parameter, Toast.LENGTH_SHORT ).show();
			Log.i( "Prime31", "UnitySendMessage: FlurryAndroidManager, " + methodName + ", " + parameter );
		}
	}

	
	/**
	 * this method should be the only one in here that needs to get modified in order to take care of context issues
	 */
	protected Activity getActivity()
	{
		Activity activity = _activity;
		
		// When the field exists, its value replaces _activity even if that value is null;
		// _activity is kept only if reading the field throws.
		if( _unityPlayerActivityField != null )
		{
			try
			{
				activity = (Activity)_unityPlayerActivityField.get( _unityPlayerClass );
				
				if( activity == null )
				{
					Log.e( "Prime31", "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation" );
				}
			}
			catch( Exception e )
			{
				Log.i( "Prime31", "error getting currentActivity: " + e.getMessage() );
			}
		}
		
		return activity;
	}
	
	protected Map<String,String> fromJSON( String userInfoJSON )
	{
		Map<String,String> userInfoMap = null;
		// Null or empty input, or JSON that fails to parse, yields null rather than an empty map;
		// for example '{"a":"x"}' yields {a=x}.
		if( userInfoJSON != null && userInfoJSON.length() != 0 )
		{
			JSONObject jObject;
			userInfoMap = new HashMap<String,String>();
			
			try
			{
				jObject = new JSONObject( userInfoJSON );
			}
			catch( JSONException e )
			{
				Log.i( "Prime31", "failed to parse userInfoJSON: " + e.getMessage() );
				return null;
			}

			Iterator<String> iter = jObject.keys();
			while( iter.hasNext() )
			{
				String key = iter.next();

				try
				{
					String info = jObject.getString( key );
					userInfoMap.put( key, info );
				}
				catch( JSONException e )
				{
				    // A key whose value getString rejects is logged and left out; the other keys
				    // are still copied.
				    Log.i( "Prime31", "failed to extract userInfo paramter for key: " + key + ", error: " + e.getMessage() );
				}
			}
		}
		
		return userInfoMap;
	}

	protected void prepLayout( int gravity )
	{
	    // A view that already has a parent cannot be added again, so a reused layout is detached
	    // first; the cast assumes that parent is a FrameLayout.
	    if( _layout == null )
	    {
	        _layout = new RelativeLayout( getActivity() );
	    }
	    else
	    {
	        // remove the layout from any existing parent it may have currently
	        FrameLayout parentView = (FrameLayout)_layout.getParent();
	        if( parentView != null )
	            parentView.removeView( _layout );
	    }
	    
        getActivity().addContentView( _layout, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );
	    
        // set the gravity of the layout to the desired position
        int androidGravity = 0;
        // 0 gives bottom-center, 1 top-center, 2 center; any other value leaves 0, which sets no
        // gravity.
        switch( gravity )
        {
        	case 0:
        		androidGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        		break;
        		
    		case 1:
    			androidGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    			break;
    			
    		case 2:
    			androidGravity = Gravity.CENTER;
    			break;
        }
        
        _layout.setGravity( androidGravity );
	}
	
	
    protected void runSafelyOnUiThread( final Runnable runnable )
    {
        runSafelyOnUiThread( runnable, null );
    }
	
	/**
	 * Exceptions from the runnable are caught on the UI thread; when a callback name is given, the
	 * exception message is sent to Unity under that method name, and it is always logged.
	 */
	protected void runSafelyOnUiThread(final Runnable runnable, final String unitySendMessageOnException)
	{
		getActivity().runOnUiThread(
				new Runnable()
				{
					public void run()
					{
						try
						{
							runnable.run();
						}
						catch( Exception e )
						{
						    if( unitySendMessageOnException != null )
						        UnitySendMessage( unitySendMessageOnException, e.getMessage() );
							Log.e( "Prime31", "Exception running command on UI thread: " + e.getMessage() );
						}
					} 
				}
		);
	}
}
