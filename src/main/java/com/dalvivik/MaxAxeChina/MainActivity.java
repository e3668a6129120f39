/*
 * Launcher activity of the Unity game. On creation it takes the purchase SDK's shared instance,
 * initialises it with an IAPListener, and keeps it in a public static field that the China
 * services plug-in reads. After the Unity activity's own handling, it then passes each lifecycle
 * callback, the back press, new intents and activity results to NSEChinaServicesActivityProxy.
 * Start and stop also go to FlurryNoAdsPlugin.
 */
package com.dalvivik.MaxAxeChina;

import android.content.Intent;
import android.os.Bundle;

import com.ixsafen.FlurryNoAdsPlugin;
import com.unity3d.player.UnityPlayerActivity;

import mm.purchasesdk.Purchase;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate and read by the China services plug-in when it orders; tests assign their
     * own Purchase subclass here to change how orders are answered.
     */
    public static Purchase purchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so the Unity activity is set up before billing and the proxy start; the Unity
        // stub makes this activity UnityPlayer.currentActivity here.
        super.onCreate(savedInstanceState);
        purchase = Purchase.getInstance();
        // The listener reports the init status; MainActivityTest expects its first IAPListener log
        // line to begin with the init-finish message.
        purchase.init(this, new IAPListener(this, null));
        NSEChinaServicesActivityProxy.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        NSEChinaServicesActivityProxy.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NSEChinaServicesActivityProxy.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NSEChinaServicesActivityProxy.onStart();
        // FlurryNoAdsPluginTest shows that these start and stop calls record nothing until a
        // session has been started through the plug-in.
        FlurryNoAdsPlugin.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NSEChinaServicesActivityProxy.onStop();
        FlurryNoAdsPlugin.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NSEChinaServicesActivityProxy.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NSEChinaServicesActivityProxy.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NSEChinaServicesActivityProxy.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NSEChinaServicesActivityProxy.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NSEChinaServicesActivityProxy.onBackPressed();
    }
}
