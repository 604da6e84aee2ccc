/*
 * Fills SESSION_ID and CAMPAIGN_ID from a private SharedPreferences file whose name the caller
 * supplies. A non-empty campaign id passed to the constructor takes precedence over the stored
 * one. Empty or missing values become the shared empty-string element.
 */
package com.greedygame.android.core.reporting.crash.collectors;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.greedygame.android.core.reporting.crash.ReportField;
import com.greedygame.android.core.reporting.crash.model.Element;
import com.greedygame.android.core.reporting.crash.model.StringElement;

final class SharedPreferencesCollector extends Collector {
	private final SharedPreferences mPrefs;
    private final String mCampaignId;

    SharedPreferencesCollector(Context context, String prefName, String campaignId) {
		super(ReportField.SESSION_ID, ReportField.CAMPAIGN_ID);
        mCampaignId = campaignId;
		// MODE_PRIVATE limits the file to this app; the same file is read on every collect call.
		mPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	@Override
	Element collect(ReportField reportField) {
		switch (reportField) {

			case CAMPAIGN_ID:
                String campaignId = null;
                // The constructor value wins when it is non-empty. Example: mCampaignId "" with
                // stored "c1" gives "c1"; mCampaignId "c2" gives "c2" whatever is stored.
                if (TextUtils.isEmpty(mCampaignId)) {
                    campaignId = mPrefs.getString("campaign_id", null);
                } else {
                    campaignId = mCampaignId;
                }

                if (TextUtils.isEmpty(campaignId)) {
                    return PackageManagerCollector.NOT_AVAILABLE;
                } else {
                    return new StringElement(campaignId);
                }

            case SESSION_ID:
                // The session id is whatever string is stored under the key "random".
                String randId = mPrefs.getString("random", null);
                if (TextUtils.isEmpty(randId)) {
                    return PackageManagerCollector.NOT_AVAILABLE;
                } else {
                    return new StringElement(randId);
                }
		}
		return PackageManagerCollector.NOT_AVAILABLE;
	}

}
