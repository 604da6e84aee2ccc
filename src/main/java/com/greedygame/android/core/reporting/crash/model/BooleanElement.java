/*
 * Wraps a Boolean as a crash report value; value() returns it as is, null included.
 */
package com.greedygame.android.core.reporting.crash.model;

public class BooleanElement implements Element {
    private final Boolean mValue;

    public BooleanElement(Boolean value) {
        mValue = value;
    }

    @Override
    public Object value() {
        return mValue;
    }
}
