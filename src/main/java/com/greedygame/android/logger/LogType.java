/*
 * Log entry severities; a Log built from a message alone gets INFO.
 */
package com.greedygame.android.logger;

public enum LogType {
    ERROR, INFO, DEBUG
}
