/*
 * Takes a signal with any number of SignalData items and answers with a boolean, and stores a
 * SignalValue per SignalsManager.Property.
 */
package com.greedygame.android.core.reporting.signals;

import com.greedygame.android.core.network.RequestConstants;

public interface ISignalManager {
    boolean onSignal(RequestConstants.Signals signal, SignalData... datas);

    void addProperty(SignalsManager.Property property, SignalValue value);
}
