/*
 * Holds a long signal value as its decimal string form.
 */
package com.greedygame.android.core.reporting.signals;

/**
 * SignalValue for Long
 *
 */

class LongSignalValue extends SignalValue {

  LongSignalValue(long value) {
    this.mValue = Long.toString(value);
  }
}
