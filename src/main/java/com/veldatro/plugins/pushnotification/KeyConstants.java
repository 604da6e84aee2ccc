package com.veldatro.plugins.pushnotification;

/**
 * Keys shared by the push-notification classes.
 */
public interface KeyConstants {
}
