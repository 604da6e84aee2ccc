package com.app.pokktsdk.enums;

/**
 * The analytics service chosen in TellalinConfig.
 */
public enum AnalyticsType {
}
