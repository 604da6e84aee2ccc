/*
 * Wraps a Number as a crash report value; value() hands back the same object.
 */
package com.greedygame.android.core.reporting.crash.model;

public class NumberElement implements Element {
    private final Number mValue;

    public NumberElement(Number value) {
        mValue = value;
    }

    @Override
    public Object value() {
        return mValue;
    }
}
