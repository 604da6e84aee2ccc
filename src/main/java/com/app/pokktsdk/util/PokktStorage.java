/*
 * Gives access to the shared Store instance for a context.
 */
package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.model.Store;

/**
 * The SDK's stored values.
 */
public class PokktStorage {

    public static Store getStore(Context context) {
        return Store.getInstance(context);
    }
}
