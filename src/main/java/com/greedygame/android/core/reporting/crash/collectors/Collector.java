/*
 * Base type for crash-data collectors. Each subclass declares at construction the ReportFields it
 * can fill, and produces an Element for one field at a time through collect.
 */
package com.greedygame.android.core.reporting.crash.collectors;

import com.greedygame.android.core.reporting.crash.ReportField;
import com.greedygame.android.core.reporting.crash.model.Element;

import java.util.Set;

public abstract class Collector {
	private final ReportField[] mReportFields;

	Collector(ReportField... reportFields) {
		mReportFields = reportFields;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	final ReportField[] canCollect() {
		return mReportFields;
	}
	abstract Element collect(ReportField reportField);

	/**
	 * True only when the requested set contains the field.
	 */
	boolean shouldCollect(Set<ReportField> fields, ReportField field) {
		return fields.contains(field);
	}
}
