/*
 * Calls for fetching a float unit by id, showing it and removing it.
 */
package com.greedygame.android.core.campaign.units.floatunit;

public interface IFloatUnit {
    void fetchFloatUnit(String unitId);

    void show();

    void removeCurrentFloatUnit();

    void remove();
}
