/*
 * Holds the package's custom push-message permission name as a string constant.
 */
package com.solravik.activity;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.solravik.activity.permission.JPUSH_MESSAGE";
    }
}
