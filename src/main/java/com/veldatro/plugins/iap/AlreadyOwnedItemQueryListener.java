/*
 * One-method callback, so callers may pass a lambda; it receives at most one purchase.
 */
package com.veldatro.plugins.iap;

import com.android.billingclient.api.Purchase;

/**
 * Answer of an ownership check for one product: its purchase, or null when it is not owned.
 */
public interface AlreadyOwnedItemQueryListener {

    void onComplete(Purchase purchase);
}
