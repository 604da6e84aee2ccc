/*
 * Wraps a String as a crash report value; value() returns it unchanged, null included.
 */
package com.greedygame.android.core.reporting.crash.model;

public class StringElement implements Element {
    private final String mValue;

    public StringElement(String value) {
        mValue = value;
    }

    @Override
    public Object value() {
        return mValue;
    }
}
