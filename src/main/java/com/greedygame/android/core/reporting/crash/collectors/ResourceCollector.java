/*
 * Fills GAME_ID by looking up a string resource named by GAME_PROFILE_ID_RESOURCE_NAME in the
 * app's own package and returning its text. It returns an empty string when there is no context or
 * no such resource.
 */
package com.greedygame.android.core.reporting.crash.collectors;

import android.content.Context;
import android.content.res.Resources;

import com.greedygame.android.core.reporting.crash.ReportField;
import com.greedygame.android.core.reporting.crash.model.Element;
import com.greedygame.android.core.reporting.crash.model.StringElement;

public class ResourceCollector extends Collector {

    private Context mContext;

    private static final String GAME_PROFILE_ID_RESOURCE_NAME = "greedygame_profile";
    private static final String RESOURCE_TYPE_STRING = "string";

    ResourceCollector(Context appContext) {
        super(ReportField.GAME_ID);
        mContext = appContext;
    }

    @Override
    Element collect(ReportField reportField) {
        // The field argument is ignored; every call yields the game id.
        return new StringElement(getGameId());
    }

    private String getGameId() {
        if (mContext != null) {
            String packageName = mContext.getPackageName();
            Resources resources = mContext.getResources();
            // getIdentifier returns 0 when no resource has that name and type.
            int gameProfileId = resources.getIdentifier(GAME_PROFILE_ID_RESOURCE_NAME,
                    RESOURCE_TYPE_STRING, packageName);
            // Only an identifier above 1 is read. A missing resource gives 0 and falls through to
            // "".
            if (gameProfileId > 1) {
                return mContext.getString(gameProfileId);
            }
        }

        return "";
    }
}
