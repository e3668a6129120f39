/*
 * Bridges plugin code to the Unity player without a compile-time dependency on it. The constructor
 * resolves the UnityPlayer class, its currentActivity field and its static three-argument
 * UnitySendMessage method by reflection. getActivity and UnitySendMessage use those handles and
 * fall back to the static _activity, or to a Toast and a log line, when a lookup failed. The
 * singleton accessor, JSON-to-map parsing, a reusable overlay layout and a UI-thread runner with
 * error reporting are shared by subclasses.
 */
package com.dalvivik.MaxAxeChina;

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

public class NSEChinaServicesPluginBase {
    /**
     * Fallback activity, used only when the currentActivity field is missing or cannot be read.
     */
    public static Activity _activity;
    private static NSEChinaServicesPlugin _instance;
    protected RelativeLayout _layout;
    private Class<?> _unityPlayerClass;
    private Field _unityPlayerActivityField;
    private Method _unitySendMessageMethod;

    /**
     * Created lazily on first call and reused afterwards; IAPListener obtains it this way when it
     * is constructed.
     */
    public static NSEChinaServicesPlugin instance() {
        if (_instance == null) {
            _instance = new NSEChinaServicesPlugin();
            Log.i("NSE", "getting instance: " + _instance);
        }
        return _instance;
    }

    /**
     * The three lookups share one try block, so the first failure skips the rest. If
     * currentActivity is missing, for example, the send method also stays null and messages go to
     * the Toast path.
     */
    public NSEChinaServicesPluginBase() {
        try {
            this._unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            this._unityPlayerActivityField = this._unityPlayerClass.getField("currentActivity");
            this._unitySendMessageMethod = this._unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (ClassNotFoundException e) {
            Log.i("NSE", "could not find UnityPlayer class: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.i("NSE", "could not find currentActivity field: " + e.getMessage());
        } catch (Exception e) {
            Log.i("NSE", "unkown exception occurred locating getActivity(): " + e.getMessage());
        }
    }

    /**
     * Reads the static field, so the object passed to get is ignored. A null activity is only
     * logged and still returned; _activity is used only when reading the field throws or the field
     * was never found.
     */
    protected Activity getActivity() {
        if (this._unityPlayerActivityField != null) {
            try {
                Activity activity = (Activity) this._unityPlayerActivityField.get(this._unityPlayerClass);
                if (activity == null) {
                    Log.e("NSE", "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
                }
                return activity;
            } catch (Exception e) {
                Log.i("NSE", "error getting currentActivity: " + e.getMessage());
                return _activity;
            }
        }
        return _activity;
    }

    /**
     * A null parameter becomes "". The static method is invoked with a null receiver and the fixed
     * Unity object name, and invocation errors are logged and dropped.
     */
    protected void UnitySendMessage(String method, String parameter) {
        if (parameter == null) {
            parameter = "";
        }
        if (this._unitySendMessageMethod != null) {
            try {
                this._unitySendMessageMethod.invoke(null, "NSEChinaServicesListener", method, parameter);
            } catch (IllegalArgumentException e) {
                Log.i("NSE", "could not find UnitySendMessage method: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.i("NSE", "could not find UnitySendMessage method: " + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.i("Prime31", "could not find UnitySendMessage method: " + e.getMessage());
            }
        } else {
            Toast.makeText(getActivity(), "UnitySendMessage:\n" + method + "\n" + parameter, Toast.LENGTH_SHORT).show();
            Log.i("NSE", "UnitySendMessage: NSEChinaServicesListener, " + method + ", " + parameter);
        }
    }

    /**
     * Returns null for null, empty or unparsable input. Otherwise each key maps to its value as a
     * string, and keys whose value getString rejects are left out; {"a":"x"} yields a→x.
     */
    protected Map<String, String> fromJSON(String userInfoJSON) {
        if (userInfoJSON == null || userInfoJSON.length() == 0) {
            return null;
        }
        Map<String, String> userInfo = new HashMap<>();
        JSONObject jObject;
        try {
            jObject = new JSONObject(userInfoJSON);
        } catch (JSONException e) {
            Log.i("NSE", "failed to parse userInfoJSON: " + e.getMessage());
            return null;
        }
        Iterator<String> iter = jObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                String value = jObject.getString(key);
                userInfo.put(key, value);
            } catch (JSONException e) {
                Log.i("NSE", "failed to extract userInfo paramter for key: " + key + ", error: " + e.getMessage());
            }
        }
        return userInfo;
    }

    /**
     * One RelativeLayout is reused. On later calls it is removed from its parent first, because
     * addContentView rejects a view that already has a parent. Alignment 0 is bottom-center, 1 is
     * top-center, 2 is center, and any other value gives gravity 0.
     */
    protected void prepLayout(int alignment) {
        if (this._layout == null) {
            this._layout = new RelativeLayout(getActivity());
        } else {
            FrameLayout parentView = (FrameLayout) this._layout.getParent();
            if (parentView != null) {
                parentView.removeView(this._layout);
            }
        }
        getActivity().addContentView(this._layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        int gravity = 0;
        switch (alignment) {
            case 0:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case 1:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                gravity = Gravity.CENTER;
                break;
        }
        this._layout.setGravity(gravity);
    }

    protected void runSafelyOnUiThread(final Runnable runnable) {
        runSafelyOnUiThread(runnable, null);
    }

    /**
     * Exceptions thrown by the runnable are caught on the UI thread. When methodName is given, the
     * message is also sent to Unity under that name; the one-argument form passes null, so the
     * error is only logged.
     */
    protected void runSafelyOnUiThread(final Runnable runnable, final String methodName) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    if (methodName != null) {
                        UnitySendMessage(methodName, e.getMessage());
                    }
                    Log.e("NSE", "Exception running command on UI thread: " + e.getMessage());
                }
            }
        });
    }
}
