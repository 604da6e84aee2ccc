package com.greedygame.android.core.reporting.signals;

/**
 * Structure for passing properties and values to be added to the Request Params
 *
 */

public class SignalData {
  private String mProperty;
  private SignalValue mSignalValue;

  /**
   * Constructor for SignalData
   *
   * @param property    : Property Name
   * @param signalValue : Property Value
   */
  public SignalData(String property, SignalValue signalValue) {
    // Nulls are accepted here; SignalsManager.onSignal skips any entry whose property or value is
    // null.
    this.mProperty = property;
    this.mSignalValue = signalValue;
  }

  public String getProperty() {
    return this.mProperty;
  }

  public SignalValue getSignalValue() {
    return this.mSignalValue;
  }
}
