/*
 * Static hooks named after the Activity lifecycle callbacks. Each one only writes an info log line
 * naming itself, so the class holds no state, changes nothing and does not depend on the order of
 * calls.
 */
package com.dalvivik.MaxAxeChina;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

class NSEChinaServicesActivityProxy {

    public static void onCreate(Bundle savedInstanceState) {
        Log.i("NSEChinaServicesActivityProxy", "onCreate");
    }

    /**
     * The request code, result code and intent are ignored; only the callback name reaches the
     * log.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i("NSEChinaServicesActivityProxy", "onActivityResult");
    }

    public static void onNewIntent(Intent intent) {
        Log.i("NSEChinaServicesActivityProxy", "onNewIntent");
    }

    public static void onStart() {
        Log.i("NSEChinaServicesActivityProxy", "onStart");
    }

    public static void onStop() {
        Log.i("NSEChinaServicesActivityProxy", "onStop");
    }

    public static void onDestroy() {
        Log.i("NSEChinaServicesActivityProxy", "onDestroy");
    }

    public static void onRestart() {
        Log.i("NSEChinaServicesActivityProxy", "onRestart");
    }

    public static void onPause() {
        Log.i("NSEChinaServicesActivityProxy", "onPause");
    }

    public static void onResume() {
        Log.i("NSEChinaServicesActivityProxy", "onResume");
    }

    public static void onBackPressed() {
        Log.i("NSEChinaServicesActivityProxy", "onBackPressed");
    }
}
