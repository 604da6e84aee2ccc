/*
 * Fluent builder that stores an activity and ad options and passes them to the package-private
 * GreedyConfiguration constructor; with() must be called before create(), because the constructor
 * reads the activity's application context.
 */
package com.greedygame.android.agent;

import android.app.Activity;

public class GreedyConfigurationFactory {

    static final boolean DEFAULT_CRASH_VALUE = true;

    private Activity mActivity;
    private AdOptions mAdOptions;

    public GreedyConfigurationFactory with(Activity activity) {
        mActivity = activity;
        return this;

    }

    public GreedyConfigurationFactory adOptions(AdOptions adOptions) {
        mAdOptions = adOptions;
        return this;
    }

    public GreedyConfiguration create() {
        return new GreedyConfiguration(mActivity, mAdOptions);
    }
}
