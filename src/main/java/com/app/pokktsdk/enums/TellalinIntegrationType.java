/*
 * The scope of integration the game chooses: all ad kinds, or the offerwall alone.
 */
package com.app.pokktsdk.enums;

/**
 * What the game integrates: every ad kind, or only the offerwall.
 */
public enum TellalinIntegrationType {
    INTEGRATION_TYPE_ALL, INTEGRATION_TYPE_OFFERWALL_ONLY
}
