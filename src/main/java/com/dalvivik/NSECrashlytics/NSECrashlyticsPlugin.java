/*
 * Connects Unity scripts to Crashlytics: Init starts Crashlytics with the current activity, Log
 * forwards breadcrumb text, LogException reports an error built from a textual stack trace, and
 * Crash throws a test exception. It repeats the base plugin's reflective lookup of UnityPlayer, so
 * getActivity and UnitySendMessage behave the same way, with _activity as the fallback when
 * reflection fails. Init passes getActivity() to Crashlytics.start, so an activity must exist when
 * it runs. LogException parses each trace line into a StackTraceElement and attaches the list to a
 * new Throwable before reporting.
 */
package com.dalvivik.NSECrashlytics;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public class NSECrashlyticsPlugin 
{
	// Add our singleton references here
	private static NSECrashlyticsPlugin _instance = null;
	public static NSECrashlyticsPlugin instance()
	{
		if( _instance == null )
			_instance = new NSECrashlyticsPlugin();
		
		return _instance;
	}
	
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;
	/**
	 * Unlike the base class, this fallback is an instance field, set on the singleton.
	 */
	public Activity _activity;

	public NSECrashlyticsPlugin()
	{
		try
		{
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
		}
		catch( ClassNotFoundException e )
		{
			Log.i( "NSE", "could not find UnityPlayer class: " + e.getMessage() );
		}
		catch( NoSuchFieldException e )
		{
			Log.i( "NSE", "could not find currentActivity field: " + e.getMessage() );
		}
		catch( Exception e )
		{
			Log.i( "NSE", "unkown exception occurred locating getActivity(): " + e.getMessage() );
		}
	}
	
	/**
	 * this method should be the only one in here that needs to get modified in order to take care of context issues
	 */
	protected Activity getActivity()
	{
		Activity activity = _activity;
		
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
	
	/**
	 * wrapper for UnitySendMessage that allows mocking with some simple testing
	 */
	public void UnitySendMessage( String methodName, String parameter )
	{
		if( parameter == null )
			parameter = "";
		
		if( _unitySendMessageMethod != null )
		{
			try
			{
				// Callbacks from this plugin target the "CrashlyticsManager" object.
				_unitySendMessageMethod.invoke( null, "CrashlyticsManager", methodName, parameter );
			}
			catch( IllegalArgumentException e )
			{
				Log.i( "NSE", "could not find UnitySendMessage method: " + e.getMessage() );
			}
			catch( IllegalAccessException e )
			{
				Log.i( "NSE", "could not find UnitySendMessage method: " + e.getMessage() );
			}
			catch( InvocationTargetException e )
			{
				Log.i( "NSE", "could not find UnitySendMessage method: " + e.getMessage() );
			}
		}
		else
		{
			Toast.makeText(getActivity(), "UnitySendMessage:\n" + methodName + "\n" + parameter, Toast.LENGTH_LONG ).show();
			Log.i( "NSE", "UnitySendMessage: GPGManager, " + methodName + ", " + parameter );
		}
	}
	

	public void Init()
	{
		Crashlytics.start(this.getActivity());
	}
	
	public void Log(final String inToLog)
	{
		Crashlytics.log(inToLog);
	}
	
	// Builds a Throwable from a textual stack trace and reports it to Crashlytics.
	public void LogException(final String inMessage, final String inStackTrace)
	{
		try
		{
			Log.i("NSE", "about to log exception: '" + inMessage + "' with stack trace:\n" + "'" + inStackTrace + "'");
			Throwable t = new Throwable(inMessage);
			// Each line is parsed on its own; a line with no '(', no '.' before it, or no ')' is
			// dropped.
			String[] stackTraceSplit = inStackTrace.split("\n");

			Vector<StackTraceElement> elements = new Vector<StackTraceElement>();
			for( int i = 0; i < stackTraceSplit.length; i++ ) 
			{
				String s = stackTraceSplit[i];
				if( s != null )
				{
					int parenStartIndex = s.indexOf('(');
					
					if( parenStartIndex != -1 )
					{
						String firstSegment = s.substring(0, parenStartIndex);
						int lastDotIndex = firstSegment.lastIndexOf('.');
						if( lastDotIndex != -1 )
						{
							String className = firstSegment.substring(0, lastDotIndex);
							
							int parenEndIndex = s.indexOf(')');
							if( parenEndIndex != -1 )
							{
								// lastDotIndex was found in a prefix of s, so it is also a valid
								// index into s; the method name keeps its parameter list through
								// the first ')'.
								String methodName = s.substring(lastDotIndex+1, parenEndIndex+1);
								s = s.substring(parenEndIndex+1);
								
								String fileName = "unknown file";
								// Defaults stay when there is no "at" part; a non-numeric line
								// number also leaves 0.
								int lineNumber = 0;
								
								int atIndex = s.indexOf( "at" );
								if( atIndex != -1 )
								{
									s = s.substring( atIndex+2 ).trim();
									parenEndIndex = s.indexOf( ")" );
									int colonIndex = s.lastIndexOf(':');
									if( parenEndIndex != -1 )
									{
										if( colonIndex != -1 )
										{
											fileName = s.substring( 0, colonIndex );
											String lineNumberText = s.substring( colonIndex+1, parenEndIndex );
											
											try
											{
												lineNumber = Integer.parseInt( lineNumberText );
											}
											catch( NumberFormatException e )
											{}
										}
										else
											fileName = s.substring(0, parenEndIndex);
									}
									
								}
								
								StackTraceElement element = new StackTraceElement(className, methodName, fileName, lineNumber);
								elements.add(element);
							}

						}
					}
				
				}
			}

			// Replaces the Throwable's own frames, which would point here, with the parsed ones;
			// if no line parsed, the array is empty.
			t.setStackTrace(elements.toArray(new StackTraceElement[0]));

			Log.i("NSE", "manufactured stacktrace: ");
			t.printStackTrace();

			Crashlytics.logException(t);
		}
		catch( Exception ex )
		{
			Log.i("NSE", "Error reporting exception: " + ex.toString());
			ex.printStackTrace();
		}
	}
	
	public void Crash()
	{
		// Throws on every call; if nothing catches it, the app crashes and Crashlytics records a
		// crash.
		throw new RuntimeException("Crashlytics Test Crash");
	}
}
