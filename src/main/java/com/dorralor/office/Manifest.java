/*
 * Custom permission name constant, nested like Android's Manifest.permission.
 */
package com.dorralor.office;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dorralor.office.permission.JPUSH_MESSAGE";
    }
}
