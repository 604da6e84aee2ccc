/*
 * Per-network mediation events; SessionManager counts them using each constant's name.
 */
package com.app.pokktsdk.enums;

/**
 * Mediation events counted per network in the session data.
 */
public enum NetworkTrackerEvents {
    MEDIATION_NETWORK_CALLED, MEDIATION_NETWORK_DEFAULTED
}
