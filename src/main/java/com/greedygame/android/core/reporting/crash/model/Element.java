/*
 * Implementations each wrap one value and return it unchanged from value().
 */
package com.greedygame.android.core.reporting.crash.model;

/**
 * One value of a crash report.
 */
public interface Element {
    Object value();
}
