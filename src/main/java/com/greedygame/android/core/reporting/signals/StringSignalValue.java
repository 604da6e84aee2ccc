/*
 * Holds a string signal value exactly as it was given.
 */
package com.greedygame.android.core.reporting.signals;

/**
 * SignalValue for String
 *
 */

public class StringSignalValue extends SignalValue {

  public StringSignalValue(String value) {
    this.mValue = value;
  }
}
