/*
 * Fills CRASH_TIMESTAMP with wall-clock milliseconds since the epoch. The time is taken when
 * collect runs, not when the collector is built.
 */
package com.greedygame.android.core.reporting.crash.collectors;

import com.greedygame.android.core.reporting.crash.ReportField;
import com.greedygame.android.core.reporting.crash.model.Element;
import com.greedygame.android.core.reporting.crash.model.NumberElement;

final class TimeCollector extends Collector {


	TimeCollector() {
		super(ReportField.CRASH_TIMESTAMP);
	}

	@Override
	Element collect(ReportField reportField) {
		switch (reportField) {
			case CRASH_TIMESTAMP:
				return new NumberElement(System.currentTimeMillis());
		}
		// Any other field yields the shared empty element.
		return PackageManagerCollector.NOT_AVAILABLE;
	}
}
