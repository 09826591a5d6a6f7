package com.alvedex.androidantivirusapp;

/**
 * String constant for the app's custom permission, for use in permission checks.
 */
public final class Manifest {
    // Inner class that defines the permission.
    public static final class permission {
        // The fully-qualified name of the permission.
        public static final String ANTI_VIRUS = "com.alvedex.androidantivirusapp.permission.ANTI_VIRUS";
    }
}
