/*
 * Holds one permission name as a compile-time constant nested in a permission class.
 */
package com.veldatro.plugins.pushnotification;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zapak.worldcup.t20.cricket.permission.C2D_MESSAGE";
    }
}
