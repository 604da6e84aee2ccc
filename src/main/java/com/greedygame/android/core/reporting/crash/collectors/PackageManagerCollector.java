/*
 * Supplies the app's version name and version code from the PackageInfo that the wrapper returns.
 * It falls back to a shared empty-string element.
 */
package com.greedygame.android.core.reporting.crash.collectors;

import android.content.pm.PackageInfo;

import com.greedygame.android.core.reporting.crash.ReportField;
import com.greedygame.android.core.reporting.crash.model.Element;
import com.greedygame.android.core.reporting.crash.model.NumberElement;
import com.greedygame.android.core.reporting.crash.model.StringElement;
import com.greedygame.android.core.reporting.crash.util.PackageManagerWrapper;

final class PackageManagerCollector extends Collector {
	private final PackageManagerWrapper pm;
	/**
	 * Shared "no value" result, also returned by the other collectors in this package. It
	 * serializes as an empty string.
	 */
	static final Element NOT_AVAILABLE = new StringElement("");

	PackageManagerCollector(PackageManagerWrapper pm) {
		super(ReportField.APP_VERSION_NAME, ReportField.APP_VERSION_CODE);
		this.pm = pm;
	}

	@Override
	Element collect(ReportField reportField) {
		// Package info is fetched again on every call.
		PackageInfo pi = pm.getPackageInfo();
		if (null != pi) {
			switch (reportField) {

				case APP_VERSION_NAME:
					return new StringElement(pi.versionName);
				case APP_VERSION_CODE:
					return new NumberElement(pi.versionCode);
			}
		}
		// Reached when PackageInfo is null or when the field is neither of the two version fields.
		return NOT_AVAILABLE;
	}
}
