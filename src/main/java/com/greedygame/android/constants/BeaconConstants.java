/*
 * Holds the beacon verbosity levels with the numbers the init response uses for them.
 */
package com.greedygame.android.constants;

public final class BeaconConstants {

    private BeaconConstants() {
    }

    /**
     * How much a beacon sends; the init response gives it as 0 to 2.
     */
    public enum Verbosity {
        LOW(0), HIGH(2);

        private final int mValue;

        Verbosity(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
