/*
 * Contract for fetching float units by placement name, with an optional bypass flag, and for
 * removing all of them.
 */
package com.greedygame.android.adhead;

import com.greedygame.android.exceptions.AgentInitNotCalledException;

public interface IFloatUnit {
    void fetchFloatUnit(String placementName) throws AgentInitNotCalledException;

    void fetchFloatUnit(String placementName, boolean bypass) throws AgentInitNotCalledException;

    void removeAllFloatUnits();
}
