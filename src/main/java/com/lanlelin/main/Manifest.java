/*
 * Holds the app's own push-message permission name as a string constant.
 */
package com.lanlelin.main;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanlelin.main.permission.C2D_MESSAGE";
    }
}
