/*
 * Fills seven report fields. The device model and OS release come from Build, and the AI5 value is
 * a hash of the Android ID. Two SDK strings come from app string resources, and the non-fatal flag
 * and tag are passed in by the caller. Each call recomputes its value, and any other field yields
 * the shared empty element.
 */
package com.greedygame.android.core.reporting.crash.collectors;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.utilities.StringUtils;
import com.greedygame.android.core.reporting.crash.ReportField;
import com.greedygame.android.core.reporting.crash.model.BooleanElement;
import com.greedygame.android.core.reporting.crash.model.Element;
import com.greedygame.android.core.reporting.crash.model.StringElement;

// Collects simple device, SDK and crash values.
final class SimpleValuesCollector extends Collector {

    private static final String TAG = "SimpleValuesCollector";

    private final Context mContext;
    /**
     * Boxed, and passed unchanged to BooleanElement.
     */
    private final Boolean isNonFatal;
    private final String mTag;

    SimpleValuesCollector(Context context,
                          Boolean nonFatal,
                          String tag) {
        super(ReportField.PHONE_MODEL, ReportField.ANDROID_VERSION, ReportField.AI5, ReportField.SDK_N,
                ReportField.SDK_V, ReportField.IS_NON_FATAL, ReportField.TAG);
        mContext = context;
        isNonFatal = nonFatal;
        mTag = tag;
	}

	@Override
	Element collect(ReportField reportField) {
		switch (reportField) {
			case PHONE_MODEL:
				return new StringElement(Build.MODEL);
			case ANDROID_VERSION:
				return new StringElement(Build.VERSION.RELEASE);
			case AI5:
				return new StringElement(getAI5());
            case SDK_N:
                return new StringElement(getSdkNumber());
            case SDK_V:
                return new StringElement(getSdkVersion());
            case IS_NON_FATAL:
                return new BooleanElement(isNonFatal);
            case TAG:
                return new StringElement(mTag);
		}
		return PackageManagerCollector.NOT_AVAILABLE;
	}

    private String getAndroidId() {
        // Settings.Secure.getString returns null when the setting is absent.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Passes a non-empty ANDROID_ID to StringUtils.getMd5Hash. A null or empty id is returned as
     * is, so AI5 can hold null or "".
     */
    private String getAI5() {
        String androidId = getAndroidId();
        if (!TextUtils.isEmpty(androidId)) {
            return StringUtils.getMd5Hash(androidId);
        }
        return androidId;
    }

    private String getSdkVersion() {
        // A null context yields "" without any lookup.
        if (mContext != null) {
            String packageName = mContext.getPackageName();
            Resources resources = mContext.getResources();
            // Looks up the resource by name in the app's own package; 0 means it is missing, which
            // logs an error and returns "".
            int sdkVersion = resources.getIdentifier("greedygame_sdk_version", "string", packageName);
            if (sdkVersion > 0) {
                resources = mContext.getResources();
                return resources.getString(sdkVersion);
            } else {
                Logger.e(TAG, "SDK version not available");
            }
        }
        return "";
    }

    private String getSdkNumber() {
        if (mContext != null) {
            String packageName = mContext.getPackageName();
            Resources resources = mContext.getResources();
            // Same lookup as getSdkVersion, for the build-number resource; a missing resource only
            // logs at debug level.
            int buildNumber = resources.getIdentifier("greedygame_jenkins_build", "string", packageName);
            if (buildNumber > 0) {
                resources = mContext.getResources();
                return resources.getString(buildNumber);
            } else {
                Logger.d(TAG, "[ERROR] Build number not available");
            }
        }
        return "";
    }
}
