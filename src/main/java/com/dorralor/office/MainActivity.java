package com.dorralor.office;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: Cordova reads res/xml/config.xml, which registers BdMapLocation, and loads the
 * launch page.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate reads config.xml and sets launchUrl, so it must come first.
        loadUrl(launchUrl);
    }
}
