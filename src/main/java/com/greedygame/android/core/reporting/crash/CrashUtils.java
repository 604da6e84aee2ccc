/*
 * Flattens a CrashReportData into a JSONObject. Each field is keyed by its ReportField's toString,
 * and the value is the Element's value(). A null report yields null, not an empty object.
 */
package com.greedygame.android.core.reporting.crash;

import com.greedygame.android.core.reporting.crash.model.CrashReportData;
import com.greedygame.android.core.reporting.crash.model.Element;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CrashUtils {
	public static JSONObject toJson(CrashReportData report) {
		if (report == null) {
			return null;
		}

		Map<String, Object> result = new HashMap<String, Object>();
		for (Map.Entry<ReportField, Element> e : report.entrySet()) {
			Element element = e.getValue();
			result.put(e.getKey().toString(), element.value());
		}

		return new JSONObject(result);
	}
}
