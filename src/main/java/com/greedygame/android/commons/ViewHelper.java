/*
 * Detaches a view from its parent and gives a view a generated id.
 */
package com.greedygame.android.commons;

import android.view.View;
import android.view.ViewGroup;

public class ViewHelper {

    public static void removeFromParent(View view) {
        // A view with no parent, or a parent that is not a ViewGroup, is left as is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void generateViewId(View view) {
        view.setId(View.generateViewId());
    }
}
