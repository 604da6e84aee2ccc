package com.greedygame.android.core.reporting.signals;

/**
 * Class to handle various Data Types of values to be added to Signal
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class SignalValue {

  String mValue;

  /**
   * Package-private constructor to avoid direct init
   */
  SignalValue() {

  }

  @Override
  public String toString() {
    return mValue;
  }

  public static SignalValue create(long value) {
    return (new LongSignalValue(value));

  }

  public static SignalValue create(String value) {
    // A null string gives no value at all, so addProperty rejects it rather than storing an empty
    // one.
    return value == null ? null : (new StringSignalValue(value));
  }

  long toLong() {
    // Only long-backed values convert; a string-backed value reads as 0 instead of being parsed.
    return this instanceof LongSignalValue ? Long.valueOf(mValue) : 0;
  }

}
