/*
 * Application subclass whose onCreate passes the application context to AVLEngine.Init before any
 * activity starts.
 */
package com.alvedex.androidantivirusapp;

import android.app.Application;

import com.cyroza.engine.AVLEngine;

public class AVLApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // initialize avl engine
        AVLEngine.Init(this);
    }
}
