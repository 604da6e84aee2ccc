/*
 * Single-method callback usable as a lambda; a null argument is not an empty list and must be
 * checked before iterating.
 */
package com.veldatro.plugins.iap;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Answer of an owned-purchases query: the purchases, or null when billing could not be asked.
 */
public interface AlreadyOwnedItemsQueryListener {

    void onComplete(List<Purchase> purchaseList);
}
